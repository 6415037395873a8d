/*
 * Static helpers each build a dialog, set its listener and type, and then call show(...). show
 * calls super.show first, which runs onCreate to inflate the layout and find the views, and only
 * then fills in the texts. The alert type shows a button row whose confirm and cancel buttons
 * report to the listener. The confirm type shows a single confirmLayout view that only dismisses.
 */
package cn.gartero.wxhlib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.gartero.wxhlib.R;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UIUtils;

public class CommonDialog extends Dialog {
    private static final int TYPE_ALERT = 1;
    private static final int TYPE_CONFIRM = 2;
    private TextView titleTv;
    private TextView contentTv;
    private TextView confirmTv;
    private TextView cancelTv;
    private LinearLayout alertLayout;
    private TextView confirmLayout;
    private Listener listener;
    /**
     * Alert is the default type when setType is not called.
     */
    private int type = TYPE_ALERT;

    private CommonDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    private void initEvent() {
        // The listener runs before dismiss, and both happen only when a listener is set.
        confirmTv.setOnClickListener(v -> {
            if (null != listener) {
                listener.onConfirmClick();
                dismiss();
            }
        });
        cancelTv.setOnClickListener(v -> {
            if (null != listener) {
                listener.onCancelClick();
                dismiss();
            }
        });
    }

    private void initView() {
        // Width is 80% of the screen; for example, a 1080 px screen gives int(0.8 × 1080) = 864
        // px. Height wraps the content.
        getWindow().setLayout((int) (0.8F * UIUtils.getScreenWidth()), RadioGroup.LayoutParams.WRAP_CONTENT);
        titleTv = findViewById(R.id.tilteTV);
        contentTv = findViewById(R.id.contentTv);
        confirmTv = findViewById(R.id.confirmTv);
        cancelTv = findViewById(R.id.cancelTv);
        alertLayout = findViewById(R.id.alertLayout);
        confirmLayout = findViewById(R.id.confitmLayout);
    }

    public static void showConfirmDialog(Context context, String title, String content) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setType(TYPE_CONFIRM);
        // No listener is needed, because the confirm layout dismisses by itself.
        dialog.show(title, content, null, null);
    }

    public static void showDialog(Context context, String title, String content, Listener listener) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setListener(listener);
        dialog.setType(TYPE_ALERT);
        // Null button texts keep the labels from the layout.
        dialog.show(title, content, null, null);
    }

    public static void showDialog(Context context, String title, String content, String confirmTxt, String cancelTxt, Listener listener) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setListener(listener);
        dialog.setType(TYPE_ALERT);
        dialog.show(title, content, confirmTxt, cancelTxt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        initView();
        initEvent();
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void show(String title, String content, String confirmTxt, String cancelTxt) {
        // Must run first: the views are found in onCreate, which runs during the first show, so
        // setting text earlier would hit null fields.
        super.show();
        titleTv.setText(title);
        contentTv.setText(content);
        if (type == TYPE_ALERT) {
            confirmLayout.setVisibility(View.GONE);
            alertLayout.setVisibility(View.VISIBLE);
            // A null or empty text keeps the default label.
            if (!StringUtils.isEmpty(confirmTxt)) {
                confirmTv.setText(confirmTxt);
            }
            if (!StringUtils.isEmpty(cancelTxt)) {
                cancelTv.setText(cancelTxt);
            }
        } else {
            confirmLayout.setVisibility(View.VISIBLE);
            alertLayout.setVisibility(View.GONE);
            // In confirm mode, tapping this view only closes the dialog; no listener is called.
            confirmLayout.setOnClickListener(v -> dismiss());
        }
    }

    public interface Listener {
        void onConfirmClick();

        void onCancelClick();
    }
}
