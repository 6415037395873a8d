/*
 * Shows one day of app usage entries as a timeline, with arrow buttons that move the shown day
 * back or forward. initView builds the list and its adapter, and initContent runs the first load.
 * Each arrow shifts curDate and calls loadTimeLines again, which updates the arrows and the date
 * label and then queues GetTimelineTask. The task reads curDate in doInBackground, and
 * onPostExecute replaces the adapter's items. curDate is the state shared by the listeners, the
 * task and getCurDate.
 */
package cn.gartero.usagetime.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.adapter.TimeLineAdapter;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.TimeLineModel;
import cn.gartero.usagetime.service.UsageTimeService;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TimeLineActivity extends BaseActivity {

    private RecyclerView timeLineRv;
    private TextView dateTv,emptyTv;
    private ImageView leftDateImg,rightDateImg;

    /**
     * Starts as the moment the activity is created; the arrows move it by whole days, so its time
     * of day stays the one from creation.
     */
    private Date curDate=new Date();

    private TimeLineAdapter lineAdapter;
    @Override
    protected void initView() {
        setTitleBarColor(R.color.timeLineColor);

        leftDateImg=findViewById(R.id.leftDateImg);
        rightDateImg=findViewById(R.id.rightDateImg);
        emptyTv=findViewById(R.id.emptyTv);
        dateTv=findViewById(R.id.dateTv);
        timeLineRv=findViewById(R.id.timeLineRv);

        timeLineRv.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
        lineAdapter=new TimeLineAdapter(this);
        timeLineRv.setAdapter(lineAdapter);
    }

    @Override
    protected void initContent() {
        loadTimeLines();
    }

    private void loadTimeLines(){

        // The left arrow is always recolored and never disabled, so there is no limit on how far
        // back the user can step.
        leftDateImg.setColorFilter(getResources().getColor(R.color.timeLineColor), PorterDuff.Mode.SRC_ATOP);

        // The next-day button is disabled while today is shown
        if(UsageStateDAO.recordDateFormat.format(new Date()).equals(UsageStateDAO.recordDateFormat.format(curDate))){
            // The dates are compared as formatted strings, so any time on a day that formats like
            // today counts as today; disabling the arrow keeps the user from stepping past that
            // day.
            rightDateImg.setEnabled(false);
            rightDateImg.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        }else{
            rightDateImg.setEnabled(true);
            rightDateImg.setColorFilter(getResources().getColor(R.color.timeLineColor), PorterDuff.Mode.SRC_ATOP);
        }
        dateTv.setText(DateFormatUtils.ChineseDateFormat2.format(curDate));

        // The label changes at once, but the list keeps the previous day's entries until the task
        // returns and clears them.
        UTTaskUtils.runTask(className,new GetTimelineTask());
    }

    @Override
    protected void initListeners() {
        // A null entry or an empty package name shows the error toast instead of opening the app
        // info screen.
        lineAdapter.setListener(entry -> {
            if(null!=entry&&!StringUtils.isEmpty(entry.getPkgName())){
                AppInfoActivity.startAppInfo(context,entry.getPkgName());
            }else{
                showToast(getString(R.string.errorMsg));
            }
        });
        leftDateImg.setOnClickListener(view -> {
            // Calendar.add carries across month and year boundaries, so stepping back from the
            // first of a month lands on the last day of the previous month.
            Calendar c=Calendar.getInstance();
            c.setTime(curDate);
            c.add(Calendar.DAY_OF_MONTH,-1);
            curDate=c.getTime();
            loadTimeLines();
        });

        // This only fires when the arrow is enabled, which loadTimeLines allows only when curDate
        // is not today.
        rightDateImg.setOnClickListener(v->{
            Calendar c=Calendar.getInstance();
            c.setTime(curDate);
            c.add(Calendar.DAY_OF_MONTH,+1);
            curDate=c.getTime();
            loadTimeLines();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_line;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.timeLineColor);
    }

    @Override
    protected String showTitleBar() {
        return getResources().getString(R.string.timeline);
    }

    public Date getCurDate() {
        return curDate;
    }

    /**
     * As an inner class the task holds the activity and uses its curDate and views directly; the
     * annotation silences the lint warning about that reference.
     */
    @SuppressLint("StaticFieldLeak")
    class GetTimelineTask extends UTTaskUtils.Task {
        protected List<TimeLineModel> queryTimeLines(Object... params) {
            // curDate is read when the task runs, not when it is queued, so a click in between
            // changes which day is loaded.
            return UsageTimeService.getInstance().getTimeLines(curDate);
        }

        protected void showTimeLines(List<TimeLineModel> models) {
            super.onPostExecute(models);
            // The list is reversed in place, so the adapter shows the entries in the opposite
            // order to the one getTimeLines returns.
            Collections.reverse(models);
            lineAdapter.removeAllItems();
            lineAdapter.addAllItems(models);
            // The empty label appears only when the day has no entries, and hides again once a
            // later day has some.
            emptyTv.setVisibility(models.isEmpty()?View.VISIBLE:View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryTimeLines(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showTimeLines((List<TimeLineModel>) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
