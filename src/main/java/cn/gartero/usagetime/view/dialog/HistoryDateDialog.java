/*
 * Dropdown-style dialog that lists either the 12 months or a range of years in a RecyclerView. The
 * caller fills dateModels with setMonthType or setYearType, and may call setPosition, before
 * showing it. onCreate builds the list from dateModels when the dialog is first created. Tapping a
 * row moves the selected flag from curPos to that row, reports the row to the listener and
 * dismisses. Every dismiss also calls onDismiss.
 */
package cn.gartero.usagetime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.activity.SettingActivity;
import cn.gartero.usagetime.adapter.HistoryDateAdapter;
import cn.gartero.usagetime.model.HistoryDateModel;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.LocaleUtils;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class HistoryDateDialog extends Dialog implements View.OnClickListener {
    private DateDialogListener dialogListener;

    private RecyclerView dateRv;
    private HistoryDateAdapter dateAdapter;

    private List<HistoryDateModel> dateModels;
    /**
     * Index in dateModels of the row currently flagged as selected; the tap handler uses it to
     * clear the old flag.
     */
    private int curPos;

    public HistoryDateDialog(@NonNull Context context) {
        super(context, R.style.HistoryDateStyle);
    }

    public HistoryDateDialog(@NonNull Context context, @StyleRes int styleRes) {
        super(context, styleRes);
    }

    private void initEvent() {
        dateAdapter.setAdapterListener((position, item) -> {
            // The old row is cleared before the new one is set, and each gets its own
            // notifyItemChanged so only those two rows rebind. Tapping the already selected row
            // clears it and then sets it again, so it stays selected.
            dateAdapter.getItems().get(curPos).setSel(false);
            dateAdapter.notifyItemChanged(curPos);
            dateAdapter.getItems().get(position).setSel(true);
            dateAdapter.notifyItemChanged(position);

            curPos = position;

            if (dialogListener != null) {
                dialogListener.onItemChoose(item);
            }
            HistoryDateDialog.this.dismiss();
        });
    }

    private void initView() {
        dateRv = findViewById(R.id.dateRv);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        dateRv.setLayoutManager(manager);
        // HORIZONTAL places a 1 dp line in the resource colour under each row, with no side insets
        // and none under the last visible row.
        dateRv.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, 1,
                getContext().getResources().getColor(R.color.history_date_dialog_line), 0, 0));
        dateAdapter = new HistoryDateAdapter(getContext());
        dateRv.setAdapter(dateAdapter);
        // dateModels must already be filled by setMonthType or setYearType when this runs during
        // onCreate.
        dateAdapter.addAllItems(this.dateModels);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // onDismiss fires on every dismiss, including the one that follows a row choice.
        if (dialogListener != null) {
            dialogListener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click closes the dialog first; only the view with id settting then opens
        // SettingActivity.
        HistoryDateDialog.this.dismiss();
        if (v.getId() == R.id.settting) {
            Intent intent = new Intent(getContext(), SettingActivity.class);
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_history_date);

        initView();
        initEvent();
    }

    public void setDialogListener(DateDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * Month rows store a zero-based value from 0 to 11. The label is the number plus 月 in Chinese
     * locales, and DateFormatUtils.Months[i] otherwise. curPos is taken as given.
     */
    public void setMonthType(int curPos) {
        this.curPos = curPos;
        dateModels = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            HistoryDateModel model = new HistoryDateModel();
            model.setValue(i);
            model.setDesc(LocaleUtils.isZH() ? (i + 1) + "月" : DateFormatUtils.Months[i]);
            if (i == curPos) {
                model.setSel(true);
            } else {
                model.setSel(false);
            }
            dateModels.add(model);
        }
    }

    public void setPosition(int x, int y) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // LEFT | TOP gravity makes x and y offsets from the top-left corner of the screen.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    /**
     * The range is inclusive; for example, start 2015, end 2018 and curYear 2017 give 4 rows with
     * curPos 2. If curYear lies outside the range, no row is flagged and curPos keeps its previous
     * value.
     */
    public void setYearType(int start, int end, int curYear) {
        dateModels = new ArrayList<>();
        for (int year = start; year <= end; year++) {
            HistoryDateModel model = new HistoryDateModel();
            model.setSel(year == curYear);
            if (year == curYear) {
                curPos = year - start;
            }
            model.setValue(year);
            model.setDesc(year + "");
            dateModels.add(model);
        }
    }

    public interface DateDialogListener {
        void onItemChoose(HistoryDateModel dateModel);

        void onDismiss();
    }
}
