/*
 * Dialog that lists categories, marks the current one and reports the chosen one to a listener
 * before closing. setModels must be called before the first show, because initView, run from
 * onCreate, adds the stored models to the adapter. Choosing a row moves the selection from curPos
 * to the tapped row, tells the listener and dismisses. Every dismiss, including after a choice or
 * the settings tap, also calls the listener's onDismiss. The settings view closes the dialog and
 * opens SettingActivity.
 */
package cn.gartero.usagetime.business.category.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.activity.SettingActivity;
import cn.gartero.usagetime.base.utils.UIUtils;
import cn.gartero.usagetime.business.category.adapter.CategoryAdapter;
import cn.gartero.usagetime.model.CategoryModel;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;

import java.util.List;

/**
 * <pre>
 *     desc   : 选择分类
 * </pre>
 */
public class CategoryDialog extends Dialog implements View.OnClickListener {

    private RecyclerView categoryRv;
    private CategoryAdapter categoryAdapter;
    /**
     * Held from setModels until onCreate passes it to the adapter; the same list objects are then
     * shared with the adapter.
     */
    private List<CategoryModel> models;
    /**
     * Index of the currently selected row; it starts at 0 when no selected model was matched.
     */
    private int curPos;

    private CategoryDialogListener dialogListener;

    public CategoryDialog(@NonNull Context context) {
        super(context, R.style.HistoryDateStyle);
    }

    public CategoryDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private void initEvent() {
        findViewById(R.id.settting).setOnClickListener(this);
        // Clears the previous row's flag and sets the new one, then redraws just those two rows.
        // For example, with curPos 0 and a tap on row 2, row 0 is unset, row 2 is set and curPos
        // becomes 2. Then the listener is told and the dialog closes.
        categoryAdapter.setAdapterListener((pos, model) -> {
            categoryAdapter.getItems().get(curPos).setSel(false);
            categoryAdapter.notifyItemChanged(curPos);
            categoryAdapter.getItems().get(pos).setSel(true);
            categoryAdapter.notifyItemChanged(pos);
            curPos = pos;
            if (dialogListener != null) {
                dialogListener.onItemChoose(model);
            }
            dismiss();
        });
    }

    private void initView() {
        Window window = getWindow();
        window.setLayout((int) (UIUtils.getScreenWidth() * 0.80f), ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryRv = findViewById(R.id.categoryRv);
        categoryRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        categoryRv.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, 1, getContext().getResources().getColor(R.color.history_date_dialog_line), 0, 0));
        categoryAdapter = new CategoryAdapter(getContext());
        categoryRv.setAdapter(categoryAdapter);
        // Uses the models stored by setModels; calling setModels after the first show does not
        // change the adapter.
        categoryAdapter.addAllItems(models);
    }

    /**
     * onDismiss follows every dismissal, so after a choice the listener gets onItemChoose first
     * and then onDismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dialogListener != null) dialogListener.onDismiss();

    }

    /**
     * Any click routed here closes the dialog first; only the settings view also starts
     * SettingActivity.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.settting) {
            Intent intent = new Intent(getContext(), SettingActivity.class);
            getContext().startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_category_date);
        initView();
        initEvent();
    }

    public void setDialogListener(CategoryDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * A null list returns at once and leaves earlier models and curPos as they were. Otherwise the
     * first model whose categoryId equals selModel's is marked selected and its index stored. For
     * example, with ids [3, 7, 9] and selModel id 7, curPos becomes 1. If nothing matches, curPos
     * keeps its earlier value.
     */
    public void setModels(List<CategoryModel> models, CategoryModel selModel) {
        if (models == null) {
            return;
        }
        this.models = models;
        if (selModel != null) {
            int size = models.size();
            for (int i = 0; i < size; i++) {
                if (selModel.getCategoryId() == models.get(i).getCategoryId()) {
                    models.get(i).setSel(true);
                    curPos = i;
                    break;
                }
            }
        }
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
     * onItemChoose fires once per row tap; onDismiss fires on every dismiss, whatever caused it.
     */
    public interface CategoryDialogListener {
        void onItemChoose(CategoryModel model);

        void onDismiss();
    }
}
