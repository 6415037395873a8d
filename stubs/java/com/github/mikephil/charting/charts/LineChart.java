package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart (not served here): straight lines through the entries, with their
 * circles and the fill down to the y value the app's fill formatter gives.
 */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    @Override
    protected void drawValues(Canvas canvas, RectF c) {
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            LineDataSet line = set instanceof LineDataSet ? (LineDataSet) set : null;
            // Every set is drawn as straight segments whatever its Mode or cubic intensity, unlike
            // MPAndroidChart, which curves CUBIC_BEZIER and HORIZONTAL_BEZIER sets and steps
            // STEPPED ones.
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) path.moveTo(xPixel(c, e.getX()), yPixel(c, e.getY()));
                else path.lineTo(xPixel(c, e.getX()), yPixel(c, e.getY()));
            }
            if (line != null && line.isDrawFilledEnabled()) {
                float fillTo = line.getFillFormatter() == null ? yMin() : line.getFillFormatter().getFillLinePosition(set, this);
                float fillY = Math.min(c.bottom, Math.max(c.top, yPixel(c, fillTo)));
                Path fill = new Path(path);
                fill.lineTo(xPixel(c, set.getEntryForIndex(set.getEntryCount() - 1).getX()), fillY);
                fill.lineTo(xPixel(c, set.getEntryForIndex(0).getX()), fillY);
                fill.close();
                // The fill always uses the set's first colour at a fixed alpha of 60 and ignores
                // any fill drawable, whereas MPAndroidChart draws the set's fill drawable when one
                // is given.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(0));
                paint.setAlpha(60);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((line == null ? 1 : line.getLineWidth()) * density);
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            if (line != null && line.isDrawCirclesEnabled()) {
                paint.setColor(line.getCircleColor());
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    canvas.drawCircle(xPixel(c, e.getX()), yPixel(c, e.getY()), line.getCircleRadius() * density, paint);
                }
            }
        }
    }
}
