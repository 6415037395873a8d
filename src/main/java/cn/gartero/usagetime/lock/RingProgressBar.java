/*
 * Draws a circular progress ring: a full background circle plus an arc whose sweep is progress
 * divided by max, times 360 degrees. Colors, text size, ring width, max and the text flag come
 * from the RingProgressBar styleable attributes, with defaults when they are unset. onSizeChanged
 * computes the center, radius and arc bounds that onDraw reads. setProgress clamps its value to
 * max and triggers a redraw.
 */
package cn.gartero.usagetime.lock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.gartero.usagetime.R;

public class RingProgressBar extends View {

    private Paint ringPaint;//圆环画笔
    private Paint ringProgressPaint;//进度条画笔
    private Paint txtPaint;//文字画笔

    private Context mContext;
    private int mXCenter;//中心点
    private int mYCenter;
    private int radius;//半径

    private int ringColor;//圆环的颜色
    private int ringProgressColor;//圆环进度的颜色
    private int textColor;//文字的颜色

    private float textSize;//文字的大小
    private float ringWidth;//设置圆环宽度
    /**
     * Upper bound for progress; setProgress clamps to it and onDraw divides by it.
     */
    private long max;//最大进度
    private long progress;//当前进度
    private boolean textIsDisplayable;//是否显示中间的进度

    private RectF oval;
    private SweepGradient sweepGradient;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RingProgressBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.mContext = context;
        initAttrs(context, attributeSet);
        initPaint();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingProgressBar);
        ringColor = typedArray.getColor(R.styleable.RingProgressBar_ringColor, Color.GRAY);
        ringProgressColor = typedArray.getColor(R.styleable.RingProgressBar_ringProgressColor, Color.GREEN);
        textIsDisplayable = typedArray.getBoolean(R.styleable.RingProgressBar_textIsDisplayable, true);
        textColor = typedArray.getColor(R.styleable.RingProgressBar_textColor, Color.GREEN);
        // When an attribute is absent, the defaults 16 and 5 are used directly as pixel values.
        textSize = typedArray.getDimension(R.styleable.RingProgressBar_textSize, 16);
        ringWidth = typedArray.getDimension(R.styleable.RingProgressBar_ringWidth, 5);
        max = typedArray.getInteger(R.styleable.RingProgressBar_max, 100);
        typedArray.recycle();
    }

    private void initPaint() {
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAntiAlias(true);

        ringProgressPaint = new Paint();
        ringProgressPaint.setColor(ringProgressColor);
        ringProgressPaint.setStrokeWidth(ringWidth);
        ringProgressPaint.setAntiAlias(true);
        // Round caps give the progress arc rounded ends.
        ringProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        ringProgressPaint.setStyle(Paint.Style.STROKE);

        txtPaint = new Paint();
        txtPaint.setColor(textColor);
        txtPaint.setTextSize(textSize);
        txtPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public long getMax() {
        return max;
    }

    public long getProgress() {
        return progress;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 画最外层的大圆环
         */
        canvas.drawCircle(mXCenter, mYCenter, radius, ringPaint);
        /**
         * 画圆环的进度
         */
        ringProgressPaint.setShader(sweepGradient);
        ringProgressPaint.setColor(ringProgressColor);
        // For example, progress 25 of max 100 gives 90 degrees; the float math keeps the division
        // from truncating before the multiply.
        int sweep = (int) (progress * 360.0F / max);//根据进度计算旋转角度
        // The arc starts at 95 degrees, measured clockwise from the 3 o'clock direction. Its sweep
        // is capped at 350, so a full bar of 360 still draws as 350 degrees and leaves a gap.
        canvas.drawArc(oval, 95, Math.min(sweep, 350), false, ringProgressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //初始化一些东西
        mXCenter = getWidth() / 2; //获取圆心的x坐标
        mYCenter = getHeight() / 2; //圆心的y坐标
        // The radius comes from the width alone, minus half the stroke, so the stroke's outer edge
        // meets the left and right sides. With width 200 and ringWidth 10, the center x is 100,
        // the radius is 95 and the oval spans 5 to 195.
        radius = (int) (mXCenter - ringWidth / 2); //半径
        oval = new RectF(mXCenter - radius, mYCenter - radius, mXCenter + radius, mYCenter + radius);
    }

    public void setMax(long max) {
        // Negative values are rejected with IllegalArgumentException.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public void setProgress(long progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are stored as max, so getProgress never exceeds the max in force when
        // this call was made.
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        // Redraws so the new sweep appears.
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
