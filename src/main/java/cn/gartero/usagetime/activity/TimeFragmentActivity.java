/*
 * Draws one day of app usage as 24 hourly rows of twelve 5-minute cells, split over four panels of
 * six hours each. initView binds four parallel arrays indexed by panel, and those arrays must
 * exist before the background task draws and before initListeners attaches touch handlers.
 * initContent sizes cells from the screen width and runs GetTimeFragmentTask. The task loads the
 * grid from UsageTimeService, draws it with opacity scaled to usage, and shows the overall
 * fragment percentage. Each panel's touch listener finds the touched row and cell, then calls
 * showUsageDetails to update that panel's own detail row.
 */
package cn.gartero.usagetime.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.model.TimeFragmentModel;
import cn.gartero.usagetime.model.TimeLineModel;
import cn.gartero.usagetime.service.UsageTimeService;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.utils.UIUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimeFragmentActivity extends BaseActivity {
    private static final String TAG = "TimeFragmentActivity";

    private static final String RowTag = "rowTag";
    private static final String CellTag = "cellTag";
    /**
     * 12 cells of 5 minutes make one 60-minute row.
     */
    private static final int CELL_NUM = 12;     // 一行12个格子，每个格子5min
    private static final int ROW_NUM = 24;

    /**
     * Placeholder width; initContent replaces it with a size fitted to the screen.
     */
    private static int CellSize = UIUtils.dip2px(20);
    private static int CellMargin = UIUtils.dip2px(2);
    /**
     * 5 minutes in milliseconds, which is 300000.
     */
    private static final int CELL_TIME_SIZE = 5 * 60 * 1000;    // 5min;

    private static final int APP_ICON_SIZE = UIUtils.dip2px(25);

    /**
     * Panel k holds hours 6k through 6k+5.
     */
    private LinearLayout[] timeFragmentLayout;
    private int timeFragmentLayoutHeight;

    private TextView fragmentPercentTv;
    private LinearLayout[] usageLayout;
    private LinearLayout[] appIconLayout;
    private TextView[] usageTimeTv;

    /**
     * Highlighted cell per panel, so each panel keeps its own selection.
     */
    private View[] curSelCell;

    private static final int CELL_ANIMATION_DURATION = 1000;

    /**
     * Indexed [hour][cell]; a null entry means no usage in that 5-minute slot.
     */
    private TimeFragmentModel[][] timeFragmentModels;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_fragment;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.historyMainColor);
    }

    class GetTimeFragmentTask extends UTTaskUtils.Task<TimeFragmentModel[][]> {
        @Override
        protected TimeFragmentModel[][] doInBackground(Object[] params) {
            return loadTimeFragments(params);
        }

        protected TimeFragmentModel[][] loadTimeFragments(Object[] params) {
            return UsageTimeService.getInstance().getTimeFragments();
        }

        @Override
        protected void onPostExecute(TimeFragmentModel[][] result) {
            showResult(result);
        }

        @SuppressLint("SetTextI18n")
        protected void showResult(TimeFragmentModel[][] result) {
            super.onPostExecute(result);
            drawTimeFragment(result);

            // 显示碎片占比
            int curTotalMin = DateFormatUtils.getHourNumOfDay(new Date().getTime()) * 60 + DateFormatUtils.getMinNumOfDay(new Date().getTime());
            // Avoids dividing by zero at exactly 0:00.
            if (curTotalMin == 0) {
                fragmentPercentTv.setText("0%");
            } else {
                // Example: 126 fragment minutes at 10:30 gives 126 / 630 = 0.2, shown as "20%";
                // the int cast truncates.
                float percent = (float) UsageTimeApplication.curTotalMin / curTotalMin;
                fragmentPercentTv.setText((int) (percent * 100) + "%");
            }

            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.loading));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void drawTimeFragment(TimeFragmentModel[][] result) {
        // Kept so showUsageDetails can look up the model of a touched cell.
        timeFragmentModels = result;
        // Fixes each panel to the six-row height computed in initContent.
        for (LinearLayout llTmp : timeFragmentLayout) {
            ViewGroup.LayoutParams params = llTmp.getLayoutParams();
            ((LinearLayout.LayoutParams) params).height = timeFragmentLayoutHeight;
            llTmp.setLayoutParams(params);
        }
        for (int i = 0; i < ROW_NUM; i++) {     // 一天24小时
            LinearLayout llRow = new LinearLayout(context);
            llRow.setOrientation(LinearLayout.HORIZONTAL);
            llRow.setTag(RowTag);
            LinearLayout.LayoutParams layoutParamsRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                layoutParamsRow.setMargins(0, CellMargin, 0, 0);
            }
            llRow.setLayoutParams(layoutParamsRow);

            for (int j = 0; j < CELL_NUM; j++) {
                View viewCell = LayoutInflater.from(context).inflate(R.layout.view_time_fragment, null);
                // The selection overlay starts hidden; showUsageDetails toggles it.
                viewCell.findViewById(R.id.fragmentSelLayout).setVisibility(View.GONE);
                // CellTag lets the touch listener tell cells from other views. The hour and min
                // keys store the grid position, where min is the cell index 0–11, not minutes.
                viewCell.setTag(CellTag);
                viewCell.setTag(R.id.cell_key_hour, i);
                viewCell.setTag(R.id.cell_key_min, j);
                LinearLayout.LayoutParams layoutParamsCell = new LinearLayout.LayoutParams(CellSize, CellSize);
                // The last cell gets no right margin, so a row is 12 cells plus 11 margins, which
                // matches the CellSize formula.
                if (j != CELL_NUM - 1) {
                    layoutParamsCell.setMargins(0, 0, CellMargin, 0);
                }
                // Null cells keep the layout's default opacity.
                if (result[i][j] != null) {
                    TimeFragmentModel model = result[i][j];
                    // Partial cells get alpha 0.3 + 0.6 x share of 5 minutes. Example: 2.5 minutes
                    // gives 0.3 + 0.3 = 0.6. A full or over-full cell gets 0.9.
                    float percent = (float) model.getUsageTime() / CELL_TIME_SIZE;
                    if (model.getUsageTime() >= CELL_TIME_SIZE) {
                        viewCell.findViewById(R.id.fragmentLayout).setAlpha(0.9f);
                    } else {
                        viewCell.findViewById(R.id.fragmentLayout).setAlpha(0.3f + 0.6f * percent);
                    }
                }
                viewCell.setLayoutParams(layoutParamsCell);
                llRow.addView(viewCell);
                // Every cell grows from scale 0 to 1 over one second, and all of them start
                // together.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewCell, "scaleX", 0f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewCell, "scaleY", 0f, 1f);
                AnimatorSet animators = new AnimatorSet();
                animators.setDuration(CELL_ANIMATION_DURATION);
                animators.playTogether(scaleX, scaleY);
                animators.start();
            }
            // Integer division groups hours by six, e.g. hour 14 goes to panel 2.
            timeFragmentLayout[i / 6].addView(llRow);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showUsageDetails(int layoutIndex, View view, int hour, int min) {
        if (view == null) {
            return;
        }
        // Hides the panel's previous selection before marking the new one.
        if (curSelCell[layoutIndex] != null) {
            curSelCell[layoutIndex].findViewById(R.id.fragmentSelLayout).setVisibility(View.GONE);
        }
        view.findViewById(R.id.fragmentSelLayout).setVisibility(View.VISIBLE);
        curSelCell[layoutIndex] = view;

        TimeFragmentModel model = timeFragmentModels[hour][min];
        if (model != null) {
            appIconLayout[layoutIndex].removeAllViews();
            // Display time is capped at 5 minutes, e.g. 7 minutes is shown as 5.
            int totalUsageTime = model.getUsageTime() > CELL_TIME_SIZE ? CELL_TIME_SIZE : model.getUsageTime();
            // Start minute is cell index × 5, zero-padded below 10, e.g. hour 9, cell 1 gives
            // "9:05".
            String startTm = hour + ":" + (min * 5 < 10 ? "0" + (min * 5) : (min * 5));
            // The last cell rolls over to the next hour, e.g. hour 23, cell 11 ends at "24:00";
            // otherwise hour 9, cell 1 ends at "9:10".
            String endTm = (min + 1 >= CELL_NUM) ? (hour + 1) + ":00" : (hour + ":" + ((min + 1) * 5 < 10 ? "0" + ((min + 1) * 5) : (min + 1) * 5));
            usageTimeTv[layoutIndex].setText(startTm + " -- " + endTm + " 使用 " + PackageUtils.getAppUsageTime(totalUsageTime));

            List<TimeLineModel.Entry> entries = model.getEntries();
            // The set keeps one icon per package; HashSet iteration order is unspecified.
            Set<String> pkgSet = new HashSet<>();
            for (TimeLineModel.Entry entryTmp : entries) {
                pkgSet.add(entryTmp.getPkgName());
            }
            int curLeft = 0;
            int i = 0;
            for (String pkgName : pkgSet) {
                // Stops adding icons, and leaves the method, once the next icon would pass the
                // usage row's width.
                if (curLeft + APP_ICON_SIZE > usageLayout[layoutIndex].getWidth()) {
                    return;
                }

                ImageView iconIv = new ImageView(context);
                iconIv.setImageDrawable(PackageUtils.getAppIcon(pkgName));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(APP_ICON_SIZE, APP_ICON_SIZE);
                if (i > 0) {
                    params.setMargins(UIUtils.getPx(5), 0, 0, 0);
                }
                iconIv.setLayoutParams(params);
                appIconLayout[layoutIndex].addView(iconIv);
                curLeft += APP_ICON_SIZE;
                i++;
            }
        } else {
            appIconLayout[layoutIndex].removeAllViews();
            // With no model, only the start time and a no-record label are shown.
            usageTimeTv[layoutIndex].setText(hour+":"+(min*5 < 10 ? "0"+(min*5) : (min*5))+" "+ "无使用记录");
        }
    }

    @Override
    protected void initView() {
        setTitleBarColor(R.color.historyMainColor);

        timeFragmentLayout = new LinearLayout[4];
        timeFragmentLayout[0] = findViewById(R.id.timeFragmentLayout1);
        timeFragmentLayout[1] = findViewById(R.id.timeFragmentLayout2);
        timeFragmentLayout[2] = findViewById(R.id.timeFragmentLayout3);
        timeFragmentLayout[3] = findViewById(R.id.timeFragmentLayout4);

        fragmentPercentTv = findViewById(R.id.fragmentPercentTv);

        usageLayout = new LinearLayout[4];
        usageLayout[0] = findViewById(R.id.usageLayout1);
        usageLayout[1] = findViewById(R.id.usageLayout2);
        usageLayout[2] = findViewById(R.id.usageLayout3);
        usageLayout[3] = findViewById(R.id.usageLayout4);

        appIconLayout = new LinearLayout[4];
        appIconLayout[0] = findViewById(R.id.appIconLayout1);
        appIconLayout[1] = findViewById(R.id.appIconLayout2);
        appIconLayout[2] = findViewById(R.id.appIconLayout3);
        appIconLayout[3] = findViewById(R.id.appIconLayout4);

        usageTimeTv = new TextView[4];
        usageTimeTv[0] = findViewById(R.id.usagetimeTv1);
        usageTimeTv[1] = findViewById(R.id.usagetimeTv2);
        usageTimeTv[2] = findViewById(R.id.usagetimeTv3);
        usageTimeTv[3] = findViewById(R.id.usagetimeTv4);

        curSelCell = new View[4];
    }

    @Override
    protected void initContent() {
        // 16 dp plus 20 dp of margin on each side, doubled for left and right.
        int fragmentCardMargin = (UIUtils.dip2px(16) + UIUtils.dip2px(20)) * 2;
        int screenWidth = UIUtils.getScreenWidth() - fragmentCardMargin;
        // Example: 1000 px of width with 4 px margins gives (1000 − 44) / 12 = 79 px after integer
        // division.
        CellSize = (screenWidth - CellMargin * (CELL_NUM - 1)) / CELL_NUM;
        // Six cell heights plus six margins, one for each row.
        timeFragmentLayoutHeight = 6 * CellSize + 6 * CellMargin; // 每个布局显示6行

        UTTaskUtils.runTask(TAG, new GetTimeFragmentTask());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initListeners() {
        for (int i = 0; i < timeFragmentLayout.length; i++) {
            // Each listener carries its panel index so details appear in the matching panel.
            timeFragmentLayout[i].setOnTouchListener(new TimeFragmentViewClickListener(i, timeFragmentLayout[i]));
        }
    }

    @Override
    protected String showTitleBar() {
        return "时间碎片";
    }

    class TimeFragmentViewClickListener implements View.OnTouchListener {
        private int index;
        private LinearLayout parentView;

        public TimeFragmentViewClickListener(int index, LinearLayout parentView) {
            this.index = index;
            this.parentView = parentView;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Coordinates are relative to the panel, as are the hit rects of its rows.
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            for (int i = 0; i < parentView.getChildCount(); i++) {
                View v = parentView.getChildAt(i);
                Rect rectangle = new Rect();
                v.getHitRect(rectangle);
                if (rectangle.contains((int) x, (int) y)) {
                    // Converts y into the row's own coordinates for the cell hit test, while x is
                    // used unchanged.
                    float rowY = y - v.getY(); // 减去本身距离y的距离
                    // The literal matches RowTag.
                    if ("rowTag".equals(v.getTag())) {
                        LinearLayout llTmp = (LinearLayout) v;
                        for (int j = 0; j < llTmp.getChildCount(); j++) {
                            v = llTmp.getChildAt(j);
                            rectangle = new Rect();
                            v.getHitRect(rectangle);
                            if (rectangle.contains((int) x, (int) rowY)) {
                                if ("cellTag".equals(v.getTag())) {
                                    showUsageDetails(index, v, (int) v.getTag(R.id.cell_key_hour), (int) v.getTag(R.id.cell_key_min));
                                }
                            }
                        }
                    }
                }
            }
            // Returns true for every event, so moves and lifts also re-run the hit test and
            // reselect.
            return true;
        }
    }
}
