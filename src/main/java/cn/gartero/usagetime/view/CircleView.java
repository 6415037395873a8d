/*
 * Ring-shaped progress view that draws a white inner disc, a full background ring, a round-capped
 * arc and an optional centred label. The arc starts at 12 o'clock and sweeps clockwise by progress
 * times 360 degrees. Geometry is fixed in onLayout from the view size and the stroke width, and
 * setProgress stores the value and text and then redraws. setProgressWithAnim starts a worker
 * thread after 100 ms; the thread posts stepped values to a main-looper handler, which applies
 * each one through setProgress and forwards it to the listener.
 */
package cn.gartero.usagetime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;
import cn.gartero.wxhlib.utils.StringUtils;

public class CircleView extends View {

    //环的宽度
    private int strokeWidth = 39;
    //环的半径
    private int mRingRadius;

    //圆心x坐标
    private int mCenterX;
    //圆心y坐标
    private int mCenterY;

    //画笔
    private Paint mRingPaint;
    private Paint mBgRingPaint;
    private Paint textPaint;
    private Paint innerCirclePaint;

    //刻度
    private float progress=0.6f;
    //文字
    private String text="剩余20分钟";
    /**
     * Receives every value the handler applies, both animation steps and the value sent on
     * interruption.
     */
    private CircleViewProgressListener progressListener;

    /**
     * The running animation worker, if any; each setProgressWithAnim call interrupts it and
     * replaces it.
     */
    private AnimThread animThread;

    public CircleView(Context context) {
        super(context);

        init(context);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.primaryTextColor));
        textPaint.setTextSize(UIUtils.sp2px(12));
        textPaint.setAntiAlias(true);


        mBgRingPaint = new Paint();
        mBgRingPaint.setColor(context.getResources().getColor(R.color.mainBgColor));
        mBgRingPaint.setStrokeWidth(strokeWidth);
        mBgRingPaint.setStyle(Paint.Style.STROKE);

        mRingPaint = new Paint();
        mRingPaint.setColor(context.getResources().getColor(R.color.mainColor));
        mRingPaint.setStrokeWidth(strokeWidth);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingPaint.setAntiAlias(true);

        innerCirclePaint = new Paint();
        innerCirclePaint.setColor(context.getResources().getColor(R.color.white));
        innerCirclePaint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //内部白色
        canvas.drawCircle(mCenterX, mCenterY, mRingRadius - strokeWidth / 20, innerCirclePaint);

        //背景圆环
        RectF oval = new RectF();
        // Bounding square of the ring path, with side 2 * mRingRadius around the centre; the right
        // and bottom lines reduce to centre plus radius.
        oval.left = mCenterX - mRingRadius;
        oval.top = mCenterY - mRingRadius;
        oval.right = mCenterX - mRingRadius + 2 * mRingRadius;
        oval.bottom = mCenterY - mRingRadius + 2 * mRingRadius;
        // Full 360-degree background ring; the progress arc below reuses the same oval, so both
        // rings coincide.
        canvas.drawArc(oval, 0, 360, false, mBgRingPaint);

        //刻度
        canvas.drawArc(oval, -90, 360 * progress, false, mRingPaint);

        //数值
        if (!StringUtils.isEmpty(text)) {
            float textWidth = textPaint.measureText(text, 0, text.length());
            // The left edge is the centre minus half the measured width, and adding a third of the
            // text size to the baseline lowers the text to sit roughly on the vertical centre.
            canvas.drawText(text, mCenterX - textWidth / 2, mCenterY + textPaint.getTextSize() / 3, textPaint);
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The radius leaves room for half the stroke inside the width; e.g. width 400 gives 200 -
        // 19 = 181. The centre uses the height separately, so only the width limits the ring's
        // size.
        mRingRadius = getWidth() / 2 - strokeWidth / 2;
        mCenterX = getWidth() / 2;
        mCenterY = getHeight() /2 ;
    }

    public interface CircleViewProgressListener {
        void onProgress(float r);
    }

    /**
     * @param progress 0-1
     */
    public void setProgress(float progress) {
        // Clears the label: the text becomes empty, so onDraw skips it, and the text size is set
        // from 0 sp.
        setProgress(progress, "", 0);
    }
     /**
     * @param progress 0-1
     * @param text     下方的文本
     * @param textSize 单位sp
     */
    public void setProgress(float progress, String text, int textSize) {
        // Negative values are ignored and the previous state is kept; values above 1 are not
        // clamped.
        if (progress < 0) {
            return;
        }
        this.progress = progress;
        this.text = text;
        textPaint.setTextSize(UIUtils.sp2px(textSize));
        invalidate();
    }

    public void setProgressListener(CircleViewProgressListener progressListener) {
        this.progressListener = progressListener;
    }
    /**
     * Bound to the main looper, so setProgress and its invalidate run on the UI thread even when
     * messages come from the worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_PROGRESS:
                case SET_PROGRESS:
                    // Uses the one-argument setProgress, so each animated step also clears the
                    // label.
                    setProgress((float) msg.obj);
                    if (progressListener != null) {
                        progressListener.onProgress((float) msg.obj);
                    }
                    break;
            }
        }
    };


    /**
     * Both codes are handled the same way by the handler.
     */
    private static final int UPDATE_PROGRESS = 12;
    private static final int SET_PROGRESS = 13;

    public void setProgressWithAnim(final float targetProgress) {

        // Interrupting makes the old worker's sleep throw, so that worker posts its own target as
        // a SET_PROGRESS before it stops.
        if (animThread != null) {
            animThread.interrupt();
            animThread = null;
        }

        // The new worker is started on the main thread 100 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A call made within the delay has started its own thread by now.
                if (animThread != null) {
                    animThread.interrupt();
                }
                animThread = new AnimThread(targetProgress);
                animThread.start();
            }
        }, 100);
    }

    class AnimThread extends Thread {
        private float flagProgress;

        public AnimThread(float targetProgress) {
            flagProgress = targetProgress;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Starts from a full ring and counts down by 0.001 per step, sleeping about 1 ms
                // each time, while the value is above the target; e.g. a target of 0.3 takes about
                // 700 steps. A target of 1 or more sends nothing.
                float keper = 1.0f;
                while (keper > flagProgress) {
                    Thread.currentThread().sleep(1);
                    Message message = Message.obtain();
                    message.what = UPDATE_PROGRESS;
                    // Boxed as a Float, which the handler casts back.
                    message.obj = keper;
                    handler.sendMessage(message);
                    keper -= 0.001f;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message message = Message.obtain();
                message.what = SET_PROGRESS;
                message.obj = flagProgress;
                handler.sendMessage(message);
            }


        }
    }

}
