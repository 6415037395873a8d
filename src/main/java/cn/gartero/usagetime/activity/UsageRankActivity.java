/*
 * Shows a paged usage ranking fetched through UsageTimeApi, loading more rows as the user scrolls,
 * with pull refresh turned off. initContent asks for page 0, and each load-more asks for the page
 * after the last one that arrived. The success callback appends the rows to the adapter's list and
 * notifies only the inserted range. The page field is shared by the listener and the callback and
 * changes only on success. An empty first page shows the empty label, and an empty later page
 * marks the list as having no more rows.
 */
package cn.gartero.usagetime.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.adapter.UsageRankAdapter;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.model.api.response.TopRankingRes;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.xrecyclerview.XRecyclerView;

import java.util.Calendar;
import java.util.Date;

public class UsageRankActivity extends BaseActivity {

    private XRecyclerView rankRv;
    private TextView emptyTv;

    private UsageRankAdapter rankAdapter;
    /**
     * Number of the last page received; it is also 0 before page 0 arrives, so a load-more fired
     * that early asks for page 1.
     */
    private int page=0;

    @Override
    protected void initView() {

        setTitleBarColor(R.color.historyMainColor);

        emptyTv=findViewById(R.id.emptyTv);
        rankRv=findViewById(R.id.rankRv);
        rankRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        rankRv.setPullRefreshEnabled(false);
        rankRv.setLoadingMoreEnabled(true);
        // Footer texts for "loading" and "all loaded".
        rankRv.setFootViewText("正在加载中...", "已加载全部");
        rankRv.setLoadingMoreProgressStyle(21);

        rankRv.addItemDecoration(new RecycleViewDivider(context,LinearLayoutManager.HORIZONTAL,1,getResources().getColor(R.color.lineColor),20,0));

        rankAdapter=new UsageRankAdapter(this);
        rankRv.setAdapter(rankAdapter);
    }

    @Override
    protected void initContent() {
        Calendar c=Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE,0);
        c.add(Calendar.DAY_OF_MONTH,-1);
        // The first request always asks for page 0.
        loadData(page);
    }


    @Override
    protected void initListeners() {
        rankRv.setLoadingListener(new XRecyclerView.LoadingListener(){

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The field advances only when the page arrives, so a failed page is asked again.
                loadData(page + 1);
            }

        });
    }

    private void loadData(int page){
        // Inside the callback, page is this method's parameter (the page requested), not the
        // field.
        UsageTimeApi.getInstance().getUsageTimeRank(page,new CallBack<TopRankingRes>(){
            @Override
            public void onFail(int code, String msg) {
                // Ending the load-more state lets the user scroll to retry; the error label is
                // shown after any failed page, not just the first.
                rankRv.loadMoreComplete();
                emptyTv.setText("发生错误，请稍后再试");
                emptyTv.setVisibility(View.VISIBLE);
                showToast("发生错误，请稍后再试");
            }

            @Override
            public void onSuccess(TopRankingRes response) {
                UsageRankActivity.this.page = page;
                rankRv.loadMoreComplete();
                // A null or empty row list is treated as "no data".
                if(null!=response.getRankModels()&&response.getRankModels().size()>0){
                    emptyTv.setVisibility(View.GONE);
                    rankRv.setVisibility(View.VISIBLE);
                    // For example, with 20 rows shown and a page of 10, rows 20 through 29 are
                    // inserted and only that range is notified.
                    int insertStart=rankAdapter.getItems().size();
                    rankAdapter.getItems().addAll(response.getRankModels());
                    rankRv.notifyItemRangeInserted(insertStart,response.getRankModels().size());
                }else{
                    // Only an empty first page replaces the list with the empty label; an empty
                    // later page keeps the rows already shown.
                    if(page==0){
                        emptyTv.setText("暂无数据，请稍后再试");
                        emptyTv.setVisibility(View.VISIBLE);
                        rankRv.setVisibility(View.GONE);
                    }else{
                        // Marks the end of the data so no further load-more is triggered.
                        rankRv.setNoMore(true);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usage_rank;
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
        return "全网排名";
    }
}
