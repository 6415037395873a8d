/*
 * Chart marker that shows a highlighted entry's value as a usage duration. It prefixes the
 * matching date when the entry's x falls inside the optional list of history models. The
 * two-argument constructor passes no list, so only durations appear.
 */
package cn.gartero.usagetime.view;

import android.content.Context;
import android.widget.TextView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.HistoryDataModel;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.PackageUtils;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    private List<HistoryDataModel> dataModels;

    public MyMarkerView(Context context, int layoutResource) {
        this(context, layoutResource, null);
    }

    public MyMarkerView(Context context, int layoutResource, List<HistoryDataModel> dataModels) {
        super(context, layoutResource);

        tvContent = findViewById(R.id.tvContent);
        this.dataModels = dataModels;
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height, so it sits centred
        // above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String content;
        // x, truncated to int, indexes dataModels. The date is prepended for indices 0 to size-1;
        // otherwise only the duration is shown.
        if (dataModels != null && dataModels.size() > 0 && (int) e.getX() >= 0 && (int) e.getX() < dataModels.size()) {
            // y is in minutes; multiplying by 60 * 1000 gives milliseconds, e.g. 1.5 becomes
            // 90000.
            content = DateFormatUtils.formatOnlyDateByLocal(dataModels.get((int) e.getX()).getDate().getTime()) + " " + PackageUtils.getAppUsageTime((long) (e.getY() * 60 * 1000));
        } else {
            content = PackageUtils.getAppUsageTime((long) (e.getY() * 60 * 1000));
        }

        tvContent.setText(content);

        // super measures and lays out the marker, so the text is set first to size it to the new
        // content.
        super.refreshContent(e, highlight);
    }
}
