/*
 * Builds the time-line rows. Each row shows a start time, a strip of app icons that fit in the
 * space beside the text, and the summed usage of the row's entries. LONG_TYPE rows carry a single
 * entry and other types a list; both are handled as a list while binding. Each icon opens the
 * app-info screen for its package on the date currently shown by the hosting TimeLineActivity, so
 * the adapter needs that activity as its context.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.activity.TimeLineActivity;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.TimeLineModel;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.utils.UIUtils;
import cn.gartero.wxhlib.view.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimeLineAdapter extends BaseAdapter<TimeLineModel, RecyclerView.ViewHolder> {

    private Listener listener;

    private int appIconLayoutWidth;

    private static final int ICON_SIZE = 45; // dp

    public TimeLineAdapter(Context context) {
        super(context);
        // The icon strip gets the screen width less UIUtils.dip2px(150), measured once when the
        // adapter is built.
        appIconLayoutWidth = UIUtils.getScreenWidth() - UIUtils.dip2px(150); // dip
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the model's type, but every type inflates the same layout and holder.
        // The type only stops RecyclerView from reusing a holder across types.
        TimeLineModel timeLineModel = getItems().get(position);
        return timeLineModel.getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimeLineModel model = getItems().get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.startTimeText.setText(DateFormatUtils.formatTime(model.getStartTime()));
        List<TimeLineModel.Entry> entries = model.getEntries();

        // A LONG_TYPE model keeps its app in getEntry, so it is wrapped in a one-element list to
        // go through the same loop.
        if (model.getType() == TimeLineModel.LONG_TYPE) {
            entries = new ArrayList<>();
            entries.add(model.getEntry());
        }

        // Old icons must be removed first because holders are recycled. Without this step, icons
        // from earlier rows would pile up in the strip.
        viewHolder.appIconLayout.removeAllViews();
        long totalTime = 0;
        int tempWidth = appIconLayoutWidth;
        int px = UIUtils.getPx(ICON_SIZE);
        int pxFive = UIUtils.getPx(5);
        for (int i = 0; i < entries.size(); i++) {
            // Time is added for every entry, including those that get no icon, so the total covers
            // the whole row.
            totalTime += entries.get(i).getUsagetime();
            ImageView imageView = new ImageView(context);
            // An icon is added only while the remaining width is larger than one icon plus its
            // gap. For example, with 630 px left, 135 px icons and 15 px gaps, the space goes 630,
            // 480, 330, 180, 30. Four icons are shown, and later entries only add to the total.
            if (tempWidth > px + pxFive) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
                // The first icon has no leading gap; each later icon gets the small left margin.
                if (i != 0) {
                    params.setMargins(pxFive, 0, 0, 0);
                }
                imageView.setImageDrawable(PackageUtils.getAppIcon(entries.get(i).getPkgName()));
                imageView.setLayoutParams(params);
                String pkgName = entries.get(i).getPkgName();
                // The date is read from the activity when the row is bound, so a row's click
                // handler keeps that date until the row is bound again.
                String curDate = UsageStateDAO.recordDateFormat.format(((TimeLineActivity) context).getCurDate());
                imageView.setOnClickListener(v -> {
                    AppInfoActivity.startAppInfo(context, pkgName, curDate);
                });
                viewHolder.appIconLayout.addView(imageView);
                tempWidth = tempWidth - px - pxFive;
            }
        }
        viewHolder.appTotalTimeText.setText(PackageUtils.getAppUsageTime(totalTime));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline_more_app, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView startTimeText;
        TextView appTotalTimeText;
        LinearLayout appIconLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            startTimeText = itemView.findViewById(R.id.startTimeTv);
            appTotalTimeText = itemView.findViewById(R.id.appTotalTimeTv);
            appIconLayout = itemView.findViewById(R.id.appIconLayout);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        public void onItemClick(TimeLineModel.Entry entry);
    }
}
