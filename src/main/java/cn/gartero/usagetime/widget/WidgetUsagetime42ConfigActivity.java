/*
 * Background picker for the 4*2 widget, built like the 2*2 one and sharing its layout and adapter.
 * It shows a two-column grid of Configs.WidgetBgs with the saved index marked on open. A tap moves
 * the mark, stores the index under KEY_WIDGET42_BG_CHOOSE and broadcasts an update to all 4*2
 * instances. initView must come before initContent and initListeners, which use bgAdapter.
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
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.UIUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WidgetUsagetime42ConfigActivity extends BaseActivity {

    private RecyclerView bgRv;
    private Widget42BgAdapter bgAdapter;
    /**
     * This tracks the marked item so the next tap can clear it; after each tap it matches the
     * stored preference.
     */
    private int curPos;//当前选中位置



    @Override
    protected void initView() {
        bgRv = findViewById(R.id.bgRv);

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

        // With no saved value, the first background is marked.
        curPos = PreferenceUtils.getIntValue(Configs.KEY_WIDGET42_BG_CHOOSE, 0);
        bgAdapter.getItems().get(curPos).setChoose(true);
        bgAdapter.notifyItemChanged(curPos);
    }

    @Override
    protected void initListeners() {
        bgAdapter.setListener((pos,item) -> {
            // Clearing before marking keeps exactly one item chosen, even when the same item is
            // tapped again.
            bgAdapter.getItems().get(curPos).setChoose(false);
            bgAdapter.notifyItemChanged(curPos);

            bgAdapter.getItems().get(pos).setChoose(true);
            bgAdapter.notifyItemChanged(pos);
            curPos = pos;

            PreferenceUtils.putInt(Configs.KEY_WIDGET42_BG_CHOOSE, curPos);

            // Every 4*2 instance is redrawn whole, with the background just saved, as the 2*2
            // picker does.
            Intent update = new Intent(context, WidgetUsagetime42.class);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, WidgetUsagetime42.class)));
            sendBroadcast(update);//更新所有4*2小组件

            showToast("设置成功");
        });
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
