/*
 * Pop-up with three actions for a limit entry: cancel only closes it, while the remove and
 * choose-category buttons first call the matching DialogListener method, if one is set, and then
 * close it. onCreate sets the content view, then initView sizes the window and finds the buttons,
 * then initEvent attaches the click handlers. That order is required because the handlers are
 * attached to the fields that initView fills. setPosition can place the window at given
 * coordinates.
 */
package cn.gartero.usagetime.business.limit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;

public class IgnoreLimitDialog extends Dialog {
    private TextView cancelTv;
    private TextView removeTv;
    private TextView chooseCategoryTv;

    public IgnoreLimitDialog(@NonNull Context context) {
        super(context, R.style.HistoryDateStyle);
    }

    public IgnoreLimitDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private void initEvent() {

        cancelTv.setOnClickListener((v) -> {
            this.dismiss();
        });

        removeTv.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onRemoveClick();
            }
            this.dismiss();
        });

        chooseCategoryTv.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onChooseCategoryClick();
            }
            this.dismiss();
        });
    }

    private void initView() {
        int screenWidth = UIUtils.getScreenWidth();
        Window window = getWindow();
        // The width is 80% of the screen, e.g. 864 px on a 1080 px wide screen, and the height
        // follows the content.
        window.setLayout((int) (screenWidth * 0.8F), WindowManager.LayoutParams.WRAP_CONTENT);

        cancelTv = findViewById(R.id.cancelTv);
        removeTv = findViewById(R.id.removeTv);
        chooseCategoryTv = findViewById(R.id.chooseCategoryTv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_limit_ignore);
        this.initView();
        this.initEvent();
    }

    public void setPosition(int xPos, int yPos) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // With TOP|LEFT gravity, x and y act as offsets from the top-left corner, so callers pass
        // absolute screen coordinates.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = xPos;
        layoutParams.y = yPos;
        window.setAttributes(layoutParams);
    }

    /**
     * The listener is read at click time, so it may be set before or after the dialog is shown.
     */
    private DialogListener dialogListener;

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface DialogListener {
        // 删除提醒
        void onRemoveClick();

        // 选择新的APP
        void onChooseCategoryClick();
    }
}
