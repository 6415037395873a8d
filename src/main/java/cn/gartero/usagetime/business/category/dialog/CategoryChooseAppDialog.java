/*
 * Bottom-sheet-style dialog that lets the user tick apps, by package name, for a category.
 * show(title, pkgNames, choosePkgNames) places the window at the bottom without dimming, shows it
 * so onCreate builds the list, and then fills the title, selection list and items. The adapter
 * toggles names inside the caller's choosePkgNames list. Confirm hands that same list to the
 * listener and closes; cancel closes, but toggles already made remain in the caller's list.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;
import cn.gartero.usagetime.business.category.adapter.CategoryChooseAppAdapter;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;

import java.util.List;

/**
 * <pre>
 *     desc   : 选择分类下的应用
 * </pre>
 */
public class CategoryChooseAppDialog extends Dialog {

    private RecyclerView appRv;
    private TextView confirmTv;
    private TextView cancelTv;
    /**
     * Created in initView, so it exists only after the dialog's onCreate has run.
     */
    private CategoryChooseAppAdapter chooseAppAdapter;
    private TextView dialogTitleTv;

    private CategoryDialogListener dialogListener;

    public CategoryChooseAppDialog(@NonNull Context context) {
        super(context, R.style.ChooseAppDialogStyle);
    }

    public CategoryChooseAppDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
    private void initEvent() {
        // Passes the adapter's selection list, the same object given to show, with every toggle
        // applied.
        confirmTv.setOnClickListener(v -> {
            if(dialogListener != null) {
                dialogListener.onConfirmClick(chooseAppAdapter.getChoosePkgNames());
            }
            dismiss();
        });
        cancelTv.setOnClickListener(v -> dismiss());
    }

    private void initView() {
        Window window = getWindow();
        // Unlike the other dialogs, this one spans the full screen width.
        window.setLayout(UIUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        appRv = findViewById(R.id.appRv);
        appRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Draws a 1px line in the dialog line colour between rows, with zero padding at both ends.
        appRv.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, 1, getContext().getResources().getColor(R.color.history_date_dialog_line), 0, 0));
        chooseAppAdapter = new CategoryChooseAppAdapter(getContext());
        appRv.setAdapter(chooseAppAdapter);
        confirmTv = findViewById(R.id.confirmTv);
        cancelTv = findViewById(R.id.cancelTv);
        dialogTitleTv = findViewById(R.id.dialogTitleTv);
    }

    /**
     * initView creates the adapter and views before initEvent uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_category_choose_app);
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
        // LEFT|TOP gravity makes x and y offsets from the top-left corner.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    /**
     * Order matters: show() triggers onCreate the first time, which creates dialogTitleTv and
     * chooseAppAdapter, so they are filled only after the dialog is shown. The selection list is
     * set before items are added because binding a row reads it.
     */
    public void show(String title,List<String> pkgNames,List<String> choosePkgNames) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Clears only the FLAG_DIM_BEHIND bit and keeps other window flags, so the screen behind
        // is not darkened.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        this.show();
        dialogTitleTv.setText(title);
        chooseAppAdapter.setChoosePkgNames(choosePkgNames);
        chooseAppAdapter.addAllItems(pkgNames);
    }

    /**
     * Receives the selection list object itself, not a copy made here.
     */
    public interface CategoryDialogListener {
       void onConfirmClick(List<String> pkgNames);
    }


}
