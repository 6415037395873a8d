/*
 * Lists today's per-app usage as cards that open the app info screen when tapped. initContent
 * reads the total-minutes extra and starts GetAllUsageTask. onPreExecute shows loading, and
 * doInBackground asks UsageStateDAO for today's usage. onPostExecute hides loading and then either
 * shows an error toast or installs a new adapter over the result.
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
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class UsageTimeActivity extends BaseActivity{

    /**
     * Intent extra key for the total minutes, also read by UsageTimeTypeActivity.
     */
    public static final String KEY_TOTAL_MINUTES="key_total_minutes";

    private RecyclerView appRv;
    private ArrayList<UsageStatsModel> models;
    private long totalMin;

    private GetAllUsageTask getAllUsageTask;

    @Override
    protected void initView() {

        appRv =findViewById(R.id.app_rv);
        appRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        appRv.addItemDecoration(new RecycleViewDivider(context,LinearLayoutManager.HORIZONTAL,1,getResources().getColor(R.color.lineColor),15,0));
    }

    @Override
    protected void initContent() {
        // Falls back to 0 when the extra is absent.
        totalMin=getIntent().getLongExtra(KEY_TOTAL_MINUTES,0);

        // A new task is created for each start, since an AsyncTask instance can execute only once.
        getAllUsageTask=new GetAllUsageTask();
        getAllUsageTask.execute();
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

    /**
     * As an inner class the task holds the activity and sets its models field and list adapter
     * directly.
     */
    class GetAllUsageTask extends AsyncTask<Void,Void,List<UsageStatsModel>>{
        @Override
        protected List<UsageStatsModel> doInBackground(Void... params) {
            return loadTodayUsage(params);
        }
        protected List<UsageStatsModel> loadTodayUsage(Void... params) {
            return UsageStateDAO.getInstance().getAllTodayUsageState();
        }


        @Override
        protected void onPostExecute(List<UsageStatsModel> models) {
            showUsageList(models);
        }

        protected void showUsageList(List<UsageStatsModel> list) {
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

    @Override
    protected String showTitleBar() {
        return getString(R.string.screenTime);
    }
}
