/*
 * Bottom-anchored picker with three LoopView wheels for year, month and day. Wheel listeners keep
 * curYear, curMonth and curDay up to date, and any year or month change rebuilds the day wheel to
 * the length of that month. The constructor must run initView, then initEvent, then loadData,
 * because listeners can only be attached to views that have been found. Confirm reports a 1-based
 * month and day to the DatePickerListener.
 */
package cn.gartero.usagetime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;

import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePickerDialog extends Dialog {
    private LoopView yearLoopView, monthLoopView, dayLoopView;
    private TextView confirmTv, cancelTv;
    private static final int YEAR_START = 1980;
    /**
     * curYear holds the real year, while curMonth and curDay are zero-based wheel indexes.
     */
    private int curYear = YEAR_START, curMonth = 0, curDay = 0;

    private DatePickerListener pickerListener;

    public DatePickerDialog(@NonNull Context context) {
        super(context, R.style.DatePickerDialogStyle);

        initView(context);
        initEvent();
        loadData();
    }

    private void initEvent() {
        yearLoopView.setListener(index -> {
            // Wheel index 0 maps to 1980, and index 36 maps to 2016.
            curYear = index + YEAR_START;

            Calendar calendar = Calendar.getInstance();
            // 避免当前日期超出目标月份天数时月份被进位
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, curYear);
            calendar.set(Calendar.MONTH, curMonth);
            // Example: year 2000 with month index 1 (February) gives 29, so the day wheel shows 1
            // to 29.
            final int maxDays = calendar.getActualMaximum(Calendar.DATE);
            updateDayLoopView(maxDays);
        });

        monthLoopView.setListener(index -> {
            curMonth = index;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, curYear);
            calendar.set(Calendar.MONTH, curMonth);
            final int maxDays = calendar.getActualMaximum(Calendar.DATE);
            updateDayLoopView(maxDays);
        });

        // The day is stored as a zero-based index and converted to a day number only on confirm.
        dayLoopView.setListener(index -> curDay = index);

        confirmTv.setOnClickListener(v -> {
            if (pickerListener != null) {
                // Example: curMonth 3 and curDay 9 are reported as month 4, day 10. The dialog
                // closes only when a listener is set.
                pickerListener.onConfirm(curYear, curMonth + 1, curDay + 1);
                DatePickerDialog.this.dismiss();
            }
        });

        cancelTv.setOnClickListener(v -> {
            if (pickerListener != null) {
                pickerListener.onCancel();
                DatePickerDialog.this.dismiss();
            }
        });
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_date_picker);
        final Window window = getWindow();
        // The window fills the screen width, and its height wraps the wheels.
        window.setLayout(UIUtils.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

        yearLoopView = findViewById(R.id.yearLoopView);
        monthLoopView = findViewById(R.id.monthLoopView);
        dayLoopView = findViewById(R.id.dayLoopView);
        confirmTv = findViewById(R.id.confirmTv);
        cancelTv = findViewById(R.id.cancelTv);
    }

    private void loadData() {
        final ArrayList<String> yearList = new ArrayList<>();
        // Builds 37 year entries, 1980 through 2016, which line up with the index-to-year mapping
        // in the year listener.
        for (int i = 0; i < 37; i++) {
            yearList.add((i + YEAR_START) + "");
        }
        yearLoopView.setItems(yearList);

        final ArrayList<String> monthList = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            monthList.add((i + 1) + "");
        }
        monthLoopView.setItems(monthList);

        // Starts the day wheel at January 1980, which has 31 days, so the current day of the month
        // cannot roll the month over here.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, YEAR_START);
        calendar.set(Calendar.MONTH, 0);
        final int maxDays = calendar.getActualMaximum(Calendar.DATE);
        updateDayLoopView(maxDays);
    }

    private void updateDayLoopView(int maxDays) {
        final ArrayList<String> dayList = new ArrayList<>();
        // Labels run from 1 to maxDays, so wheel index i is day i + 1.
        for (int i = 0; i < maxDays; i++) {
            dayList.add((i + 1) + "");
        }
        dayLoopView.setItems(dayList);
        // A day past the new month's end falls back to its last day.
        curDay = Math.min(curDay, maxDays - 1);
    }

    public void setPickerListener(DatePickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    @Override
    public void show() {
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // The dialog is pinned to the bottom, and FLAG_DIM_BEHIND is cleared so the screen behind
        // it is not dimmed. The attributes are applied before super.show().
        lp.gravity = Gravity.BOTTOM;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(lp);
        super.show();
    }

    public interface DatePickerListener {

        void onConfirm(int year, int month, int day);

        void onCancel();
    }

}
