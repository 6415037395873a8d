/*
 * Dialog that asks for a new category name and hands the trimmed text to a listener. onCreate
 * inflates the layout, initView sizes the window, finds the views and requests the soft keyboard
 * when the input gains focus, and initEvent wires confirm and cancel. Confirm refuses an empty or
 * all-whitespace name with a toast and keeps the dialog open. Only a non-empty name reaches the
 * listener, and the dialog closes after that.
 */
package cn.gartero.usagetime.business.category.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;
import cn.gartero.wxhlib.utils.StringUtils;

/**
 * <pre>
 *     desc   : 新建分类
 * </pre>
 */
public class CategoryAddDialog extends Dialog {

    /**
     * These views are found in initView and are null until the dialog has been created.
     */
    private EditText categoryEt;
    private TextView confirmTv;
    private TextView cancelTv;

    private CategoryDialogListener dialogListener;

    public CategoryAddDialog(@NonNull Context context) {
        super(context, R.style.HistoryDateStyle);
    }

    public CategoryAddDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private void initEvent() {
        // The text is trimmed before the check, so input such as three spaces becomes an empty
        // string, shows the toast and returns without calling the listener or dismissing.
        confirmTv.setOnClickListener(v -> {
            if(StringUtils.isEmpty(categoryEt.getText().toString().trim())) {
                Toast.makeText(getContext(),"分类名称不能为空",Toast.LENGTH_SHORT).show();
                return;
            }

            if(dialogListener != null) {
                // The trimmed text is passed on, so "  Games " arrives as "Games".
                dialogListener.onConfirmClick(categoryEt.getText().toString().trim());
            }
            dismiss();
        });
        cancelTv.setOnClickListener(v -> dismiss());
    }

    private void initView() {
        Window window = getWindow();
        // Window width is 80% of the screen width; a 720px screen gives 576px.
        window.setLayout((int) (UIUtils.getScreenWidth() * 0.80f), ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryEt = findViewById(R.id.categoryEt);
        confirmTv = findViewById(R.id.confirmTv);
        cancelTv = findViewById(R.id.cancelTv);
        // Once the input has focus, the window asks for the soft keyboard to be shown and kept
        // visible.
        categoryEt.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
    }


    /**
     * initView has to come before initEvent, because the click handlers are attached to views
     * found in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_category_add);
        initView();
        initEvent();
    }

    public void setDialogListener(CategoryDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * 指定dialog坐标
     */
    public void setPosition(int x, int y) {
        // LEFT|TOP gravity makes x and y offsets from the top-left corner rather than from the
        // centre.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    /**
     * Receives the trimmed, non-empty category name.
     */
    public interface CategoryDialogListener{
        void onConfirmClick(String categoryName);
    }
}
