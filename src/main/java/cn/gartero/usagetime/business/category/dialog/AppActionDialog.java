/*
 * Small action dialog for an app, offering remove, choose-category and cancel. onCreate inflates
 * the layout, then initView sizes the window and finds the buttons, then initEvent wires them.
 * That order matters because the click handlers need the views already found. Remove and
 * choose-category notify the optional listener before closing; cancel only closes.
 */
package cn.gartero.usagetime.business.category.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;

public class AppActionDialog extends Dialog {

    /**
     * These views exist only after onCreate; they are null before the dialog is first shown.
     */
    private TextView cancelTv;
    private TextView removeTv;
    private TextView chooseCategoryTv;

    private DialogListener dialogListener;
    public AppActionDialog(@NonNull Context context) {
        super(context, R.style.HistoryDateStyle);
    }

    public AppActionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each action calls the listener first and then dismisses, so the listener runs while the
     * dialog is still showing.
     */
    private void initEvent() {
        cancelTv.setOnClickListener(v -> dismiss());
        removeTv.setOnClickListener(v -> {
            if(dialogListener != null) {
                dialogListener.onRemoveClick();
            }
            dismiss();
        });
        chooseCategoryTv.setOnClickListener(v -> {
            if(dialogListener != null) {
                dialogListener.onChooseCategoryClick();
            }
            dismiss();
        });
    }

    /**
     * Window width is 80% of the screen width, truncated to int; on a 1080px-wide screen that is
     * 864px. Height wraps the content.
     */
    private void initView() {
        Window window = getWindow();
        window.setLayout((int) (UIUtils.getScreenWidth() * 0.80f), ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelTv = findViewById(R.id.cancelTv);
        removeTv = findViewById(R.id.removeTv);
        chooseCategoryTv = findViewById(R.id.chooseCategoryTv);
    }

    /**
     * initView must run before initEvent, since initEvent sets listeners on views that initView
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_category_app_action);
        initView();
        initEvent();
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * 指定dialog坐标
     */
    public void setPosition(int x, int y) {
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner of the screen
        // area instead of from the centre.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    /**
     * onRemoveClick and onChooseCategoryClick each fire once per button tap, before the dialog
     * closes.
     */
    public interface DialogListener {
       void onRemoveClick();
       void onChooseCategoryClick();
    }

}
