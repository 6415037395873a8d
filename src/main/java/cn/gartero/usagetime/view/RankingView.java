/*
 * Draws a ranking histogram of 19 filled bars whose heights come from consecutive percentages in a
 * fixed table. Each bar has a slanted cap joining its height to the previous one, so the bars form
 * a descending staircase. One bar index is painted as the average and one as the viewer's own,
 * each labelled above, and fixed percentage labels sit along the bottom. onLayout derives the bar
 * width from the view width, and the setters change the highlighted indices and redraw.
 */
package cn.gartero.usagetime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;

public class RankingView extends View {

    /**
     * Heights as percentages of the view height; bar i uses nodes[i + 1], and its cap rises to
     * nodes[i].
     */
    private int[] nodes = new int[]{100, 80, 72, 70, 69, 65, 63, 60, 55, 50, 46, 43, 40, 33, 30, 25, 20, 10, 8, 0};
    private Paint rectPaint, averagePaint, myPaint, textPaint, myTextPaint;
    /**
     * Gap in pixels between neighbouring bars.
     */
    private int spanSize = 5;
    private int rectWidth;
    private int mWidth, mHeight;
    private int paddingLeft = UIUtils.dip2px(10);
    /**
     * Bar index drawn with averagePaint and labelled as the average.
     */
    private int averageIndex = 10;
    /**
     * Bar index drawn with myPaint and labelled as the viewer's own.
     */
    private int myIndex = 3;

    public RankingView(Context context) {
        super(context);

        initView(context);
    }

    public RankingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public RankingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private int getLeft(int index) {
        // The x of a bar is the padding plus index bar widths plus (index - 1) gaps; with padding
        // 30 and bar width 45, index 2 gives 30 + 90 + 5 = 125 and index 0 gives 30 - 5 = 25.
        return paddingLeft + rectWidth * index + (index - 1) * spanSize;
    }

    private int getTop(int i) {
        // Converts a percentage to pixels, multiplying before dividing to keep integer precision;
        // e.g. height 200 and 72 give 144.
        return mHeight * i / 100;
    }

    private void initView(Context context) {
        rectPaint = new Paint();
        rectPaint.setColor(context.getResources().getColor(R.color.mainColor7));
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        averagePaint = new Paint();
        averagePaint.setColor(context.getResources().getColor(R.color.mainColor3));
        averagePaint.setAntiAlias(true);
        averagePaint.setStyle(Paint.Style.FILL);

        myPaint = new Paint();
        myPaint.setColor(context.getResources().getColor(R.color.mainColor6));
        myPaint.setAntiAlias(true);
        myPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.textColor2));
        textPaint.setTextSize(UIUtils.sp2px(10));
        textPaint.setAntiAlias(true);

        myTextPaint = new Paint();
        myTextPaint.setColor(context.getResources().getColor(R.color.primaryTextColor));
        myTextPaint.setTextSize(UIUtils.sp2px(10));
        myTextPaint.setAntiAlias(true);
    }

    public int getAverageIndex() {
        return averageIndex;
    }

    public int getMyIndex() {
        return myIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int length = nodes.length;
        // Stops one short of the table length because each bar reads the next entry.
        for (int i = 0; i < length - 1; i++) {
            int startX = getLeft(i);
            // Measured up from the bottom, since canvas y grows downward.
            int startY = mHeight - getTop(nodes[i + 1]);
            int endX = startX + rectWidth;
            int endY = mHeight;

            Paint paint = this.rectPaint;
            if (i == averageIndex) {
                paint = this.averagePaint;
            }
            // Checked after the average, so when both indices are equal the viewer's colour wins.
            if (i == myIndex) {
                paint = this.myPaint;
            }

            canvas.drawRect(startX, startY, endX, endY, paint);

            // A filled triangle from the previous height down to this bar's top and across its
            // width forms the slanted cap.
            Path path = new Path();
            path.moveTo(startX, mHeight - getTop(nodes[i]));
            path.lineTo(startX, startY);
            path.lineTo(endX, startY);

            canvas.drawPath(path, paint);

            if (i == averageIndex) {
                // The label's baseline sits 9 px above the bar top, left-aligned with the bar.
                canvas.drawText("平均", startX, startY - 9, textPaint);
            }
            if (i == myIndex) {
                canvas.drawText("我", startX, startY - 9, myTextPaint);
            }
        }


        canvas.drawText("5%", getLeft(0), mHeight - 5, textPaint);

        // Placed 39 px left of where a twentieth bar would start.
        canvas.drawText("100%", getLeft(nodes.length - 1) - 39, mHeight - 5, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mWidth = getWidth();
        mHeight = getHeight();

        // Divides by all 20 table entries although 19 bars are drawn; e.g. width 1000 gives (1000
        // - 95) / 20 = 45.
        rectWidth = (mWidth - (spanSize) * (nodes.length - 1)) / nodes.length;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Indices outside 0 to 18 highlight no bar.
     */
    public void setAllAverageIndex(int index) {
        averageIndex = index;
        invalidate();
    }

    public void setMyAverageIndex(int index) {
        myIndex = index;
        invalidate();
    }
}
