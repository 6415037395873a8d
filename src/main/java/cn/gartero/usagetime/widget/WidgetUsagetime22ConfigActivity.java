/*
 * Lets the user pick the 2*2 widget's background from a two-column grid built from
 * Configs.WidgetBgs. initView must run before initContent and initListeners, since both use
 * bgAdapter. initContent marks the saved choice. A tap moves the mark, stores the new index under
 * KEY_WIDGET22_BG_CHOOSE and broadcasts an update so every 2*2 instance redraws with it.
 */
package cn.gartero.usagetime.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.adapter.Widget42BgAdapter;
import cn.gartero.usagetime.model.Widget42BgModel;
import cn.gartero.usagetime.view.decoration.GridSpacingItemDecoration;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.UIUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WidgetUsagetime22ConfigActivity extends BaseActivity {
    private static final String TAG = "WidgetUsagetime22ConfigActivity";

    private RecyclerView bgRv;
    private Widget42BgAdapter bgAdapter;
    /**
     * This indexes both Configs.WidgetBgs and the adapter list, which are built in the same order,
     * so one number serves for both display and storage.
     */
    private int curPos;//当前选中位置



    @Override
    protected void initView() {
        bgRv = findViewById(R.id.bgRv);

        //纵向网格，2列
        bgRv.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        bgRv.addItemDecoration(new GridSpacingItemDecoration(2, UIUtils.getPx(15), true));

        bgAdapter = new Widget42BgAdapter(this);
        bgRv.setAdapter(bgAdapter);
    }

    @Override
    protected void initContent() {
        List<Widget42BgModel> bgList = new ArrayList<>();
        for (int i = 0; i < Configs.WidgetBgs.length; i++) {
            bgList.add(new Widget42BgModel(Configs.WidgetBgs[i],false));
        }
        bgAdapter.addAllItems(bgList);

        // With nothing saved, this defaults to 0, the first background.
        curPos = PreferenceUtils.getIntValue(Configs.KEY_WIDGET22_BG_CHOOSE, 0);
        bgAdapter.getItems().get(curPos).setChoose(true);
        bgAdapter.notifyItemChanged(curPos);
    }

    @Override
    protected void initListeners() {
        bgAdapter.setListener((pos,item) -> {
            //取消原选中，选中新位置
            bgAdapter.getItems().get(curPos).setChoose(false);
            bgAdapter.notifyItemChanged(curPos);

            bgAdapter.getItems().get(pos).setChoose(true);
            bgAdapter.notifyItemChanged(pos);
            curPos = pos;

            PreferenceUtils.putInt(Configs.KEY_WIDGET22_BG_CHOOSE, curPos);

            updateWidget22();

            showToast("设置成功");
        });
    }

    //更新2*2
    private void updateWidget22() {
        MyLogger.i(TAG, "updateWidget22 is called");

        // An explicit intent to the 2*2 provider, carrying the standard update action and all of
        // its current ids, makes its onUpdate redraw each instance.
        Intent update42 = new Intent(this, WidgetUsagetime22.class);
        update42.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        ComponentName componentName = new ComponentName(getApplication(), WidgetUsagetime22.class);
        int[] ids = appWidgetManager.getAppWidgetIds(componentName);
        update42.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        WidgetUsagetime22ConfigActivity.this.sendBroadcast(update42);

    }

    @Override
    protected String showTitleBar() {
        return "小组件设置";
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget42_config;
    }



}
