/*
 * Shows a full-width sheet at the bottom of the screen with a cancel control, a timeline button, a
 * session button and a QQ button. The constructor sets the layout and binds the views at once, so
 * a listener given to setListener at any time before a tap is the one that gets called. Each tap
 * first notifies the listener, if one is set, and then dismisses the dialog. show() adjusts the
 * window attributes just before displaying.
 */
package cn.gartero.usagetime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;

public class ShareDialog extends Dialog {

    private TextView shareCancelTv;
    private ImageView shareQQImg;
    private Listener listener;
    private ImageView shareSessionImg;
    private ImageView shareTimeLineImg;

    public ShareDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
        initView(context);
        initEvent();
    }

    private void initEvent() {
        // A null listener is allowed; the tap then only closes the dialog.
        shareCancelTv.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onCancelClick();
            }
            dismiss();
        });
        // The timeline button reports share type 1 and the session button reports type 2;
        // UsageTimeShareWebActivity passes this number straight to WeChatUtils.shareImg.
        shareTimeLineImg.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onShareClick(1);
            }
            dismiss();
        });
        shareSessionImg.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onShareClick(2);
            }
            dismiss();
        });
        shareQQImg.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onShareQQClick();
            }
            dismiss();
        });
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_share);
        // Width is the full screen width and height follows the content, so the sheet spans edge
        // to edge.
        this.getWindow().setLayout(UIUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        shareCancelTv = findViewById(R.id.cancelTv);
        shareSessionImg = findViewById(R.id.shareSessionImg);
        shareTimeLineImg = findViewById(R.id.shareTimeLineImg);
        shareQQImg = findViewById(R.id.shareQQImg);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Clearing the dim flag keeps the screen behind the sheet at full brightness, and the
        // attributes are applied before super.show() so the window opens already anchored to the
        // bottom.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setAttributes(lp);
        super.show();
    }

    public interface Listener {
        void onCancelClick();
        /**
         * shareType is 1 from the timeline button and 2 from the session button.
         */
        void onShareClick(int shareType);
        void onShareQQClick();
    }
    
}
