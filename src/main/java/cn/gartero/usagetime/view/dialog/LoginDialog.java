/*
 * Bottom sheet offering three choices: cancel, phone login and WeChat login. Each tap forwards the
 * choice to the listener, if one is set, and then dismisses. The login itself is left entirely to
 * the listener. Views are bound in the constructor, so setListener can be called at any time
 * before a tap.
 */
package cn.gartero.usagetime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;

public class LoginDialog extends Dialog {
    private TextView cancelTv;
    private ImageView weChatLoginImg, phoneLoginImg;
    private Listener listener;

    public LoginDialog(@NonNull Context context) {
        super(context, R.style.LoginDialogStyle);
        initView(context);
        initEvent();
    }

    private void initEvent() {
        // All three handlers follow the same order: notify the listener first, then dismiss, even
        // when no listener is set.
        cancelTv.setOnClickListener(v -> {
            if (LoginDialog.this.listener != null) {
                LoginDialog.this.listener.onCancelClick();
            }
            LoginDialog.this.dismiss();
        });
        phoneLoginImg.setOnClickListener(v -> {
            if (LoginDialog.this.listener != null) {
                LoginDialog.this.listener.onPhoneClick();
            }
            LoginDialog.this.dismiss();
        });
        weChatLoginImg.setOnClickListener(v -> {
            if (LoginDialog.this.listener != null) {
                LoginDialog.this.listener.onWeChatClick();
            }
            LoginDialog.this.dismiss();
        });
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_login);
        final Window window = getWindow();
        // The window fills the screen width, and its height wraps the content.
        window.setLayout(UIUtils.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

        cancelTv = findViewById(R.id.cancelTv);
        weChatLoginImg = findViewById(R.id.weChatLoginImg);
        phoneLoginImg = findViewById(R.id.phoneLoginImg);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // The sheet is pinned to the bottom, and FLAG_DIM_BEHIND is cleared so the screen behind
        // it stays undimmed.
        lp.gravity = Gravity.BOTTOM;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(lp);
        super.show();
    }

    public interface Listener {
        void onCancelClick();

        void onPhoneClick();

        void onWeChatClick();
    }
}
