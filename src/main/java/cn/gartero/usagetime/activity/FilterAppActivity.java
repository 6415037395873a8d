/*
 * Lists the packages currently in FilterUtils' filter list and lets the user take each one out
 * again or put it back. The screen also holds a switch for filtering system apps, stored under
 * KEY_FILTER_SYS_APP. Every change is written at once through FilterUtils or PreferenceUtils, with
 * a toast saying a restart is needed. appAdapter is created in initContent and used in
 * initListeners, so initContent must run first. The question icon in the title bar opens a help
 * dialog.
 */
package cn.gartero.usagetime.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.adapter.FilterAppAdapter;
import cn.gartero.usagetime.model.FilterModel;
import cn.gartero.usagetime.utils.FilterUtils;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class FilterAppActivity extends BaseActivity {

    private RecyclerView appFilterRv;

    private FilterAppAdapter appAdapter;

    private TextView emptyTv;

    ImageView sysAppSwitchImg;

    /**
     * Mirrors KEY_FILTER_SYS_APP and decides whether a tap on the switch asks for confirmation or
     * applies right away.
     */
    boolean isFilter;

    @Override
    protected void initView() {
        emptyTv = findViewById(R.id.emptyTv);
        appFilterRv = findViewById(R.id.appFilterRv);
        sysAppSwitchImg = findViewById(R.id.sysAppSwitchImg);
        setRightImage(R.drawable.icon_question);
    }

    @Override
    protected void initContent() {

        List<String> list = FilterUtils.getInstance().getFilterList();

        List<FilterModel> filterList = new ArrayList<>();
        // Every listed package starts marked as filtered. If a row is un-filtered it stays on
        // screen with the flag false until the screen is opened again. For example, the list [a,
        // b] gives two rows, both true.
        for (String pkg : list) {
            filterList.add(new FilterModel(pkg, true));
        }

        appAdapter = new FilterAppAdapter(this, filterList);
        appFilterRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        appFilterRv.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.lineColor), 15, 0));
        appFilterRv.setAdapter(appAdapter);

        // With nothing filtered, an empty-state text replaces the list, though the adapter is
        // still attached.
        if (filterList.size() == 0) {
            emptyTv.setVisibility(View.VISIBLE);
            appFilterRv.setVisibility(View.GONE);
        }

        // Defaults to false, so system apps are not filtered unless the user enabled it.
        boolean filterSysApp = PreferenceUtils.getBooleanValue(Configs.KEY_FILTER_SYS_APP, false);
        if (filterSysApp) {
            sysAppSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
            isFilter = true;
        } else {
            sysAppSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
            isFilter = false;
        }
    }

    @Override
    protected void initListeners() {
        appAdapter.setAdapterListener(new FilterAppAdapter.AdapterListener() {
            @Override
            public void onItemClick(FilterModel model) {

            }

            @Override
            public void onFilterClick(int pos, FilterModel model) {
                // The row's current flag picks remove or add, and the flag is then flipped, so two
                // taps restore the original state.
                if (model.isFilter()) {
                    FilterUtils.getInstance().removeFilterInList(model.getPkgName());
                } else {
                    FilterUtils.getInstance().addFilterToList(model.getPkgName());
                }
                model.setFilter(!model.isFilter());
                // Redraws only the tapped row so its switch icon matches the flipped flag.
                appAdapter.notifyItemChanged(pos);
                showToast(getString(R.string.restartEffect));
            }
        });

        sysAppSwitchImg.setOnClickListener(v -> {
            // Turning system-app filtering off needs confirmation in a dialog, and cancel changes
            // nothing; turning it on below applies immediately.
            if (isFilter) {
                CommonDialog.showDialog(context, getString(R.string.dialogTip), getString(R.string.sysIgnoreTipDesc), new CommonDialog.Listener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick() {
                        isFilter = false;
                        PreferenceUtils.putBoolean(Configs.KEY_FILTER_SYS_APP, false);
                        sysAppSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
                        showToast(getString(R.string.restartEffect));
                    }
                });
            } else {
                isFilter = true;
                PreferenceUtils.putBoolean(Configs.KEY_FILTER_SYS_APP, true);
                sysAppSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
                showToast(getString(R.string.restartEffect));
            }
        });

        // The title-bar question icon shows a dialog explaining app filtering.
        setRightImgClickListener(v -> CommonDialog.showConfirmDialog(context,
                getString(R.string.appFilter), getString(R.string.ignoreAppDesc)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_app;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected String showTitleBar() {
        return getString(R.string.appFilter);
    }
}
