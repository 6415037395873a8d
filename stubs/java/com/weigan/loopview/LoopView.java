/*
 * The library's wheel follows the finger, flings and settles with an animation; this one draws
 * nothing while dragging and jumps straight to the new item when the finger lifts.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LoopView (not served here): a plain wheel picker. The selected item is drawn in
 * the middle with its neighbours above and below; dragging moves the selection by one item per
 * row dragged, and a tap on a neighbour selects it. The list wraps around at both ends.
 */
public class LoopView extends View {
    private static final int VISIBLE_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private int selected;
    private float downY;
    private OnItemSelectedListener listener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().density);
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<>() : items;
        selected = this.items.isEmpty() ? 0 : Math.min(selected, this.items.size() - 1);
        invalidate();
    }

    public void setInitPosition(int position) {
        if (position >= 0 && position < items.size()) selected = position;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItem() {
        return selected;
    }

    private float rowHeight() {
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (paint.getTextSize() * 2 * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) return;
        float row = rowHeight();
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = Math.floorMod(selected + offset, items.size());
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            float baseline = getHeight() / 2f + offset * row + paint.getTextSize() / 3;
            canvas.drawText(items.get(index), getWidth() / 2f, baseline, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, getHeight() / 2f - row / 2, getWidth(), getHeight() / 2f - row / 2, paint);
        canvas.drawLine(0, getHeight() / 2f + row / 2, getWidth(), getHeight() / 2f + row / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float moved = event.getY() - downY;
            int steps = Math.abs(moved) >= rowHeight() / 2 ? -Math.round(moved / rowHeight())
                    : Math.round((event.getY() - getHeight() / 2f) / rowHeight());
            if (steps != 0) {
                selected = Math.floorMod(selected + steps, items.size());
                invalidate();
                if (listener != null) listener.onItemSelected(selected);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
