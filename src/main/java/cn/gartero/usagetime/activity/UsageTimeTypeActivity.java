/*
 * Shows today's per-app usage for one app type, which arrives in the intent as a Parcelable
 * UsageTypeModel. initContent reads the type; if it is missing, it shows a toast and finishes.
 * Otherwise it sets the title to the type name and starts GetTypeUsageTask. The task asks
 * UsageStateDAO for usage by the type's id and today's date string, then hides loading and either
 * shows an error toast or installs a new card adapter. typeModel is written on the main thread in
 * initContent and read later by the background query.
 */
package cn.gartero.usagetime.activity;

import android.os.AsyncTask;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.adapter.CardUsagetimeAdapter;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.model.UsageTypeModel;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UsageTimeTypeActivity extends BaseActivity{

    public static final String KEY_TYPE="key_type";

    private RecyclerView appRv;
    private ArrayList<UsageStatsModel> models;
    /**
     * Volatile so that the write in initContent is seen by the read in loadTypeUsage on the
     * background thread.
     */
    private volatile UsageTypeModel typeModel;
    private long totalMin;

    private GetTypeUsageTask getTypeUsageTask;

    @Override
    protected void initView() {
        setTitleBarColor(R.color.historyMainColor);
        appRv =findViewById(R.id.app_rv);
        appRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        appRv.addItemDecoration(new RecycleViewDivider(context,LinearLayoutManager.HORIZONTAL,1,getResources().getColor(R.color.lineColor),15,0));
    }

    @Override
    protected void initContent() {
        // Uses the key defined by UsageTimeActivity and falls back to 0 when the extra is absent.
        totalMin=getIntent().getLongExtra(UsageTimeActivity.KEY_TOTAL_MINUTES,0);
        typeModel= getIntent().getParcelableExtra(KEY_TYPE);

        // The return is needed because finish does not stop this method; without it, getTypeName
        // would be called on null and the task would start.
        if(null==typeModel){
            showToast("发生错误，请稍后再试...");
            finish();
            return;
        }
        // The title shows the type's name in place of the generic title.
        setTitleText(typeModel.getTypeName());
        getTypeUsageTask=new GetTypeUsageTask();
        getTypeUsageTask.execute();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_time;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.historyMainColor);
    }

    @Override
    protected String showTitleBar() {
        return getString(R.string.screenTime);
    }


    /**
     * Created and executed once in initContent, only after typeModel has been checked as non-null.
     */
    class GetTypeUsageTask extends AsyncTask<Void,Void,List<UsageStatsModel>>{
        @Override
        protected List<UsageStatsModel> doInBackground(Void... params) {
            return loadTypeUsage(params);
        }
        protected List<UsageStatsModel> loadTypeUsage(Void... params) {
            // The date is always today's, whatever day it was when the screen was opened.
            return UsageStateDAO.getInstance().getAppUsagetimeByType(typeModel.getTypeId(),UsageStateDAO.getTodayDateStr());
        }


        @Override
        protected void onPostExecute(List<UsageStatsModel> models) {
            showTypeUsage(models);
        }

        protected void showTypeUsage(List<UsageStatsModel> list) {
            super.onPostExecute(list);
            hideLoading();
            // On a null or empty result the list is left without an adapter and only the error
            // toast is shown.
            if(null==list||list.size()==0){
                showToast(getString(R.string.errorMsg));
                return;
            }
            // The cast requires the DAO to return an ArrayList; any other List type throws
            // ClassCastException here.
            models= (ArrayList<UsageStatsModel>) list;
            CardUsagetimeAdapter usageAdapter=new CardUsagetimeAdapter(context,models);
            // A tap opens the app info screen for the tapped entry's package name.
            usageAdapter.setAdapterListener(entry -> AppInfoActivity.startAppInfo(context,entry.getPackageName()));
            appRv.setAdapter(usageAdapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }

}
