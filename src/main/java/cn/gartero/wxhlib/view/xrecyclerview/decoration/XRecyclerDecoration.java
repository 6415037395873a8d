/*
 * Reserves the same spacing as RecyclerDecoration: the height above every item and below the last
 * adapter item. onDraw never paints for the first or last visible child. It paints the band above
 * the second child only after setFirstLineShow(true), and it adds a band below the second-to-last
 * child. The height goes through UIUtils.getPx in the constructors, and the Paint is created on
 * first draw and reused.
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

public class XRecyclerDecoration extends RecyclerView.ItemDecoration
{
    private Paint mPaint;

    private int mColor = R.color.white;
    private float mDividerHeight;
    /**
     * Defaults to false, so the band above child 1 stays hidden until setFirstLineShow(true);
     * onDraw reads it on every pass.
     */
    private boolean isFirstLineShow;


    public XRecyclerDecoration() {
        init();
    }

    public XRecyclerDecoration(int _color, float _divideHeight) {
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

        // A bottom gap is reserved only for the final adapter position, where the closing band
        // below the content is drawn.
        if(_parent.getChildAdapterPosition(_view) == _state.getItemCount() - 1)
        {
            _outRect.bottom = (int)mDividerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas _c, @NonNull RecyclerView _parent, @NonNull RecyclerView.State _state)
    {
        super.onDraw(_c, _parent, _state);

        int lastView   = _parent.getChildCount();
        for (int i = 0; i < lastView; i++)
        {
            // Children 0 and lastView - 1 never get a band, so with two or fewer children nothing
            // is drawn.
            if(i == 0 || i == lastView - 1) continue;

            // 获取条目对象
            View childView  = _parent.getChildAt(i);

            // 计算出 目标的矩形范围
            float left      = _parent.getPaddingLeft();
            float right     = _parent.getWidth() - _parent.getPaddingRight();
            float top       = childView.getTop() - mDividerHeight;
            float bottom    = childView.getTop();

            // Reads as (i == 1 && isFirstLineShow) || i != 1, so every other kept child always
            // gets its top band.
            if(i == 1 && isFirstLineShow || i != 1)
            {
                // 调用方法绘制
                _c.drawRect(left, top, right, bottom, getPaint(_parent.getContext()));
            }

            // With 5 children, child 3 also gets a band from its bottom down by the height. With 3
            // children, child 1 is both first and last drawn, so its bottom band appears even when
            // its top band is hidden.
            if(i == lastView - 2)
            {
                top         = childView.getBottom();
                bottom      = top + mDividerHeight;
                // 调用方法绘制
                _c.drawRect(left, top, right, bottom, getPaint(_parent.getContext()));
            }
        }
    }



    public void setFirstLineShow(boolean _show) {
        isFirstLineShow = _show;
    }
}
