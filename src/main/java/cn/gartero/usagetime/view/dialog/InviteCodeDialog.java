/*
 * Dialog where the user enters an invite code. Confirm rejects an empty entry, tells the listener,
 * then submits the code through UsageTimeApi. An accepted response stores a flag in preferences,
 * notifies onSetInviteCodeSuccess and closes the dialog. The close icon notifies onCancelClick and
 * dismisses. Views are bound in onCreate, so they exist only once the dialog is first shown.
 */
package cn.gartero.usagetime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.base.utils.UIUtils;
import cn.gartero.usagetime.model.api.response.SetInviteRes;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;

public class InviteCodeDialog extends Dialog {
    private EditText inviteEditTxt;
    private TextView confirmTv;
    private ImageView closeImg;

    Listener listener;


    public InviteCodeDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_code);

        initView();
        initEvent();
    }

    private void initEvent() {
        confirmTv.setOnClickListener(v -> {
            // The text is trimmed, so an entry of only spaces counts as empty and shows a toast
            // without any request.
            final String code = inviteEditTxt.getText().toString().trim();
            if (StringUtils.isEmpty(code)) {
                Toast.makeText(getContext(), "请填写邀请码", Toast.LENGTH_LONG).show();
                return;
            }
            if (InviteCodeDialog.this.listener != null) {
                // The listener hears about the code before the request is sent and whatever its
                // result turns out to be.
                InviteCodeDialog.this.listener.onConfirmClick(code);
            }

            //设置邀请码
            UsageTimeApi.getInstance().setInviteCode(code, new CallBack<SetInviteRes>() {
                @Override
                public void onSuccess(SetInviteRes response) {
                    // Only errorCode 2003 leads to the preference flag, the success callback and
                    // the dismiss. For any other code the dialog stays open. The server's message
                    // is shown as a toast in every case.
                    if (response.getErrorCode() == 2003) {
                        PreferenceUtils.putBoolean(Configs.KEY_SET_INVITE_CODE, true);
                        if (InviteCodeDialog.this.listener != null) {
                            InviteCodeDialog.this.listener.onSetInviteCodeSuccess();
                        }
                        InviteCodeDialog.this.dismiss();
                    }
                    Toast.makeText(getContext(), response.getErrorMsg(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    // On failure only a generic toast appears and the dialog stays open, so the
                    // user can submit again.
                    Toast.makeText(getContext(), "发生错误，请稍后再试", Toast.LENGTH_LONG).show();
                }
            });
        });

        closeImg.setOnClickListener(v -> {
            if (InviteCodeDialog.this.listener != null) {
                InviteCodeDialog.this.listener.onCancelClick();
            }
            InviteCodeDialog.this.dismiss();
        });
    }

    private void initView() {
        final Window window = getWindow();
        // The window is 80% of the screen width, for example 864 px on a 1080 px screen, and its
        // height wraps the content.
        window.setLayout((int) (UIUtils.getScreenWidth() * 0.8f), LinearLayout.LayoutParams.WRAP_CONTENT);

        inviteEditTxt = findViewById(R.id.inviteEditTxt);
        // The text cursor is hidden in the input field.
        inviteEditTxt.setCursorVisible(false);

        confirmTv = findViewById(R.id.confirmTv);
        closeImg = findViewById(R.id.closeImg);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onConfirmClick(String inviteCode);

        void onCancelClick();

        void onSetInviteCodeSuccess();
    }
}
