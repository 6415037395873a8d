/*
 * A dialog that asks for one encouragement line and hands the trimmed text to a listener. Confirm
 * rejects blank input with a toast and keeps the dialog open. Otherwise confirm and cancel each
 * notify the listener, if one is set, and then close the dialog.
 */
package cn.gartero.usagetime.lock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;
import cn.gartero.wxhlib.utils.StringUtils;

public class LockDescDialog extends Dialog {

    private EditText descEt;
    private TextView confirmTv;
    private TextView cancelTv;
    private Listener listener;

    public LockDescDialog(@NonNull  Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lock_desc_input);
        // The views must be looked up before initEvent attaches click handlers to them.
        initView();
        initEvent();
    }

    private void initEvent() {
        confirmTv.setOnClickListener(view -> {
            String desc = descEt.getText().toString().trim();
            // Trimming first means input made only of spaces counts as empty.
            if (StringUtils.isEmpty(desc)) {
                Toast.makeText(getContext(), "请输入鼓励语", Toast.LENGTH_LONG).show();
                return;
            }
            if (listener != null) {
                listener.onConfirmClick(desc);
            }
            dismiss();
        });

        cancelTv.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCancelClick();
            }
            dismiss();
        });

    }

    private void initView() {
        // The width is 80% of the screen: on a screen 1080 wide this gives 864. The height follows
        // the content.
        getWindow().setLayout((int) (UIUtils.getScreenWidth() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        descEt = findViewById(R.id.descEt);
        descEt.setCursorVisible(false);
        confirmTv = findViewById(R.id.confirmTv);
        cancelTv = findViewById(R.id.cancelTv);
    }

    /**
     * onCreate runs on the first show, so the listener may be set any time before the user taps a
     * button.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onConfirmClick(String desc);

        void onCancelClick();
    }
}
