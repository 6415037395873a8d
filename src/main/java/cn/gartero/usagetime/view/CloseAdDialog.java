/*
 * Dialog in the common dialog style that inflates the close-ad layout, sizes its window to 80% of
 * the screen width with wrapped height, and routes taps on its two text views to a Listener. The
 * views are looked up and wired in onCreate, after the content view is set.
 */
package cn.gartero.usagetime.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;

public class CloseAdDialog extends Dialog {
    public CloseAdDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    private TextView closeAdTv;
    private TextView supportUsTv;

    private void initView() {
        // Must run after setContentView so the window and views exist; the height follows the
        // content.
        getWindow().setLayout((int) (UIUtils.getScreenWidth() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);

        closeAdTv = findViewById(R.id.closeAdTv);
        supportUsTv = findViewById(R.id.supportUsTv);
    }

    private void initEvent() {
        // The handlers call listener without a null check, so setListener must be called before
        // the user can tap.
        closeAdTv.setOnClickListener((View v) -> {
            listener.onCloseAdClick();
        });
        supportUsTv.setOnClickListener((View v) -> {
            listener.onSupportUsClick();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_close_ad);

        initView();
        initEvent();
    }

    public interface Listener {
        void onCloseAdClick();

        void onSupportUsClick();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
