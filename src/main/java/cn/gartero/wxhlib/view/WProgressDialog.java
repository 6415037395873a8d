/*
 * Shows a spinning progress dialog. The constructor sets the layout and finds the views at once.
 * setContent only stores the text, and show applies it after centering the window, clearing the
 * dim flag and restarting the rotation. A dismiss listener cancels the animator, so the rotation
 * stops whenever the dialog closes.
 */
package cn.gartero.wxhlib.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.gartero.wxhlib.R;

public class WProgressDialog extends Dialog {
    private ImageView refreshImg;
    private TextView contentTv;
    private ObjectAnimator objectAnimator;
    private String content;

    public WProgressDialog(@NonNull Context context) {
        super(context, R.style.WProgressDialogStyle);
        // The layout is set in the constructor, so the views exist before the first show.
        initView(context);
        initEvent();
    }

    private void initEvent() {
        setOnDismissListener(dialog -> {
            // Stops the endless rotation once the dialog is gone.
            if (null != objectAnimator) objectAnimator.cancel();
        });
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_progress);
        contentTv = findViewById(R.id.contentTv);
        refreshImg = findViewById(R.id.refreshImg);
    }

    public void setContent(String content) {
        // A text set while the dialog is showing appears only on the next show.
        this.content = content;
    }


    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Clears the dim flag, so the screen behind is not darkened.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        // The window is shown before the animator starts on its image view.
        super.show();
        // A new animator is made on each show, in place of the last one. It turns one full circle
        // per second; ending at 359 avoids repeating the 0/360 frame.
        if (objectAnimator != null) objectAnimator.cancel();
        objectAnimator = ObjectAnimator.ofFloat(refreshImg, "rotation", 0, 359);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
        // The text is applied here on each show, from the value stored by setContent.
        contentTv.setText(content);
    }
}
