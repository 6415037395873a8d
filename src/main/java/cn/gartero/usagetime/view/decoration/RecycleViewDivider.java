/*
 * Reserves space after each item of a linear list in getItemOffsets and draws a line into that
 * space in onDraw. The line is below the child for HORIZONTAL and to its right for VERTICAL. It
 * comes from a drawable (the theme's listDivider or a given resource), from a filled rectangle
 * drawn with a Paint when the colour constructors are used, or from both when both are set.
 * mDividerHeight sets both the reserved offset and the line thickness, so the two stay matched.
 */
package cn.gartero.usagetime.view.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.base.utils.UIUtils;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Single-entry attribute array, so index 0 of the obtained TypedArray is the theme's
     * listDivider.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * 分割线的方向：LinearLayoutManager.HORIZONTAL 绘制横线，LinearLayoutManager.VERTICAL 绘制竖线
     */
    private int mOrientation;

    private Drawable mDivider;    // 用系统主题的listDivider属性作为分隔线


    private Paint mPaint;    // 需要自绘Divider时使用画笔


    private int mDividerHeight = 2; // 分割线高度，默认为2px

    /**
     * 左边和右边的间距
     */
    private int horPaddingLeft, horPaddingRight;

    private boolean isDrawLastDivider = false; // 是否绘制最后一条分割线

    public RecycleViewDivider(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager constants throws here, so onDraw only
        // ever has to choose between two branches.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;

        // Every constructor chains here, so mDivider starts as the theme drawable. The TypedArray
        // is recycled right after the drawable is read.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    public RecycleViewDivider(Context context, int orientation, @DrawableRes int drawableId) {
        this(context, orientation);
        mDivider = ContextCompat.getDrawable(context, drawableId);
        // The thickness becomes the resource's intrinsic height in place of the 2 px default, so
        // the reserved offset matches the drawn drawable.
        mDividerHeight = mDivider.getIntrinsicHeight();
    }

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, @ColorInt int dividerColor, int horPaddingLeft, int horPaddingRight) {
        // Same as the next constructor, but the line is skipped under the last visible child.
        this(context, orientation, dividerHeight, dividerColor, horPaddingLeft, horPaddingRight, false);
    }

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, @ColorInt int dividerColor, int horPaddingLeft, int horPaddingRight, boolean isDrawLastDivider) {
        this(context, orientation);
        // dividerHeight and both paddings arrive in dp and are stored in px; for example,
        // HistoryDateDialog passes 1 dp. The theme mDivider set by the chained constructor is
        // kept, so it is drawn as well when it is non-null.
        mDividerHeight = UIUtils.dip2px(dividerHeight);
        // mPaint is created only here, so the painted rectangle appears only with the colour
        // constructors.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
        this.horPaddingLeft = UIUtils.dip2px(horPaddingLeft);
        this.horPaddingRight = UIUtils.dip2px(horPaddingRight);
        this.isDrawLastDivider = isDrawLastDivider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // The line spans the list's inner width, shrunk further by the two extra horizontal
        // insets.
        final int left = parent.getPaddingLeft() + horPaddingLeft;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight() - horPaddingRight;
        final int childCount = parent.getChildCount();
        // The loop walks the currently attached child views, not every adapter item, so "last"
        // means the last visible child.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts at the child's bottom edge plus its bottom margin, inside the space
            // getItemOffsets reserved below the child.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            int left2 = left;
            // At the last child the method either stops, leaving no line, or draws a line that
            // starts at the list's left padding without horPaddingLeft.
            if (i == childCount - 1) {
                if (!isDrawLastDivider) {
                    // This runs on the final iteration, so returning here skips only the last
                    // line.
                    return;
                }
                // 最后一条分割线不留左侧间距
                left2 = parent.getPaddingLeft();
            }
            if (mDivider != null) {
                mDivider.setBounds(left2, top, right, bottom);
                mDivider.draw(c);
            }

            if (mPaint != null) {
                // When both the drawable and the Paint exist, the rectangle is painted over the
                // drawable in the same bounds.
                c.drawRect(left2, top, right, bottom, mPaint);
            }
        }

    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        // Vertical lines span the full inner height, with no extra insets, and are drawn after
        // every child, the last one included.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts at the child's right edge plus its right margin, in the space
            // reserved to its right.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Every item, the last included, reserves mDividerHeight px where its line is drawn: right
        // of it for VERTICAL, below it otherwise, whatever isDrawLastDivider.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, mDividerHeight, 0);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }
}
