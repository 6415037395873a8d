/*
 * Spaces RecyclerView items with a band of one color and paints that band between the visible
 * items. Each constructor passes the height through UIUtils.getPx once. getItemOffsets then
 * reserves that height above every item and below the last adapter item. onDraw fills the gap
 * above each visible child after the first, using a Paint that is built once on first use.
 */
package cn.gartero.wxhlib.view.xrecyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.wxhlib.R;
import cn.gartero.wxhlib.utils.UIUtils;

public class RecyclerDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Built on the first draw and then reused, so its color is fixed at that point.
     */
    private Paint mPaint;

    /**
     * A color resource id, which getPaint resolves through the context's resources; it is not a
     * raw ARGB value.
     */
    private int mColor = R.color.white;
    private float mDividerHeight;


    public RecyclerDecoration() {
        init();
    }

    public RecyclerDecoration(int _color, float _divideHeight) {
        mColor = _color;
        mDividerHeight = _divideHeight;
        init();
    }

    private Paint getPaint(Context context)
    {
        if(mPaint == null && context != null)
        {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(context.getResources().getColor(mColor));
        }
        return mPaint;
    }

    private void init() {
        mDividerHeight = UIUtils.getPx(mDividerHeight);
    }

    @Override
    public void getItemOffsets(@NonNull Rect _outRect, @NonNull View _view, @NonNull RecyclerView _parent, @NonNull RecyclerView.State _state)
    {
        super.getItemOffsets(_outRect, _view, _parent, _state);
        _outRect.top = (int)mDividerHeight;

        // Only the last adapter item gets a bottom gap; for example, with 10 items only position 9
        // matches.
        if(_parent.getChildAdapterPosition(_view) == _state.getItemCount() - 1)
        {
            _outRect.bottom = (int)mDividerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas _c, @NonNull RecyclerView _parent, @NonNull RecyclerView.State _state)
    {
        super.onDraw(_c, _parent, _state);

        int lastChild   = _parent.getChildCount();
        // With fewer than two visible children there is no gap to paint.
        if(lastChild <= 1) return;

        // Indexes are visible children in layout order, not adapter positions; with 4 children,
        // bands are drawn above children 1, 2 and 3.
        for (int i = 1; i < lastChild; i++)
        {
            // 获取条目对象
            View childView  = _parent.getChildAt(i);

            // 计算出 目标的矩形范围
            float left      = _parent.getPaddingLeft();
            float right     = _parent.getWidth() - _parent.getPaddingRight();
            // The band runs from the child's top minus the height up to its top, which exactly
            // fills the reserved offset.
            float top       = childView.getTop() - mDividerHeight;
            float bottom    = childView.getTop();

            // 调用方法绘制
            _c.drawRect(left, top, right, bottom, getPaint(_parent.getContext()));
        }
    }
}
