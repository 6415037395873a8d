/*
 * A dialog that shows a title and HTML content in one of two layouts. The static helpers build it,
 * set the type and listener, and call show(title, content, ...), which calls super.show first so
 * that onCreate binds the views before they are filled. In alert mode the confirm and cancel
 * buttons call the listener and then dismiss; in confirm mode a single view dismisses without
 * calling it. Links in the content open the web screen only when they exactly match the user or
 * privacy protocol URL.
 */
package cn.gartero.usagetime.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.web.UsageTimeWebActivity;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UIUtils;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * @Description: 双弹窗
 **/
public class ProtocolDialog extends Dialog {

    public interface Listener {
        void onConfirmClick();

        void onCancelClick();
    }

    private TextView titleTv;
    private HtmlTextView contentTv;
    private TextView cancelTv;
    private TextView confirmTv;
    private LinearLayout alertLayout;
    private TextView confirmLayout;

    private Listener listener;
    /**
     * Read only inside show, so setType must be called before show to pick the layout.
     */
    private int type = TYPE_ALERT;

    private static final int TYPE_ALERT = 1;
    private static final int TYPE_CONFIRM = 2;


    private ProtocolDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protocol);
        initView();
        initEvent();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    private void initEvent() {
        // Both buttons act only when a listener is set; with none, a tap neither notifies nor
        // dismisses.
        confirmTv.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirmClick();
                dismiss();
            }
        });

        cancelTv.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancelClick();
                dismiss();
            }
        });

        // Any other link, or a blank one, is ignored.
        contentTv.setOnClickATagListener((widget, href) -> {
            if (!StringUtils.isBlankOrNull(href)) {
                if (Configs.UserProtocolUrl.equals(href)) {
                    UsageTimeWebActivity.startWeb(getContext(), href, "用户协议");
                } else if (Configs.PrivacyProtocolUrl.equals(href)) {
                    UsageTimeWebActivity.startWeb(getContext(), href, "隐私政策");
                }
            }
        });

    }

    private void initView() {
        // Dialog width is 80% of the screen; height wraps the content.
        int width = (int) (UIUtils.getScreenWidth() * 0.8f);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(width, height);

        titleTv = findViewById(R.id.tilteTV);
        contentTv = findViewById(R.id.contentTv);
        confirmTv = findViewById(R.id.confirmTv);
        cancelTv = findViewById(R.id.cancelTv);
        alertLayout = findViewById(R.id.alertLayout);
        confirmLayout = findViewById(R.id.confitmLayout);
    }


    /**
     * No listener and default cancelability: the confirm view or the back key closes it.
     */
    public static void showConfirmDialog(Context context, String title, String content) {
        ProtocolDialog dialog = new ProtocolDialog(context);
        dialog.setType(TYPE_CONFIRM);
        dialog.show(title, content, null, null);
    }

    public static void showDialog(Context context, String title, String content, Listener listener) {
        ProtocolDialog dialog = new ProtocolDialog(context);
        dialog.setListener(listener);
        dialog.setType(TYPE_ALERT);
        // Not cancelable, so back and outside taps are ignored and the user must pick a button.
        dialog.setCancelable(false);
        dialog.show(title, content, null, null);
    }

    public static void showDialog(Context context, String title, String content, String confrimText, String cancelText, Listener listener) {
        ProtocolDialog dialog = new ProtocolDialog(context);
        dialog.setListener(listener);
        dialog.setType(TYPE_ALERT);
        dialog.setCancelable(false);
        dialog.show(title, content, confrimText, cancelText);
    }

    /**
     * Null or empty button texts keep the texts from the layout.
     */
    public void show(String title, String content, String confrimText, String cancelText) {
        super.show();
        titleTv.setText(title);
        contentTv.setHtml(content);
        if (type == TYPE_ALERT) {
            confirmLayout.setVisibility(View.GONE);
            alertLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(confrimText)) confirmTv.setText(confrimText);
            if (!StringUtils.isEmpty(cancelText)) cancelTv.setText(cancelText);
        } else {
            confirmLayout.setVisibility(View.VISIBLE);
            alertLayout.setVisibility(View.GONE);
            // In confirm mode this view only dismisses; the listener is never called.
            confirmLayout.setOnClickListener(v -> dismiss());
        }
    }


}
