/*
 * Horizontal list that keeps the item nearest its middle centred on the display. When scrolling
 * settles, the scroll listener picks the middle visible position, scrolls by the distance between
 * that item's centre and the screen centre, and reports the position. scrollToCenter does the same
 * for a given position after jumping to it. Both measure against the display's width rather than
 * the view's, so the item lines up with the view's centre only when the view is centred on screen.
 */
package cn.gartero.usagetime.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HistoryDataRecyclerView extends RecyclerView {
    private LinearLayoutManager layoutManager;


    public HistoryDataRecyclerView(Context context) {
        super(context);

        init(context);
    }

    public HistoryDataRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public HistoryDataRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // Horizontal and not reversed; getCenterChildPosition and the centring code read positions
        // from this manager.
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);

        addOnScrollListener(new HistoryDateRvListener());
    }

    public int getCenterChildPosition() {
        // Midpoint of the visible range by position, not pixels; e.g. first 4 and last 10 give 3 +
        // 4 = 7, and an odd difference rounds toward the first.
        int position = (layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition()) / 2;
        position += layoutManager.findFirstVisibleItemPosition();

        return position;
    }

    public void scrollToCenter(final int position) {
        // Jumps without animation; the 50 ms delay lets layout place the target before its view is
        // read.
        scrollToPosition(position);

        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                // getChildAt indexes the attached children, so the position is made relative to
                // the first visible one.
                int p = position - firstPosition;

                View view = getChildAt(p);
                if (view == null) {
                    // If the target is not laid out, nothing scrolls and no selection is reported.
                    return;
                }
                int[] location = new int[2];
                view.getLocationInWindow(location);
                int x = location[0];

                int centerX = x + view.getWidth() / 2;

                Display display = getDisplay();
                Point outSize = new Point();
                display.getSize(outSize);
                int screenCenterX = outSize.x / 2;

                // Positive when the item lies right of the screen centre, and scrolling by that
                // amount moves it left onto the centre; e.g. an item centre at 700 on a 1080-wide
                // display gives 700 - 540 = 160.
                int offsetX = centerX - screenCenterX;

                smoothScrollBy(offsetX, 0);

                if (rvListener != null) {
                    rvListener.onSelectedItem(position);
                }
            }
        }, 50);
    }

    private HistoryDataRvListener rvListener;

    public void setRvListener(HistoryDataRvListener rvListener) {
        this.rvListener = rvListener;
    }

    public interface HistoryDataRvListener {
        void onSelectedItem(int position);
    }

    public class HistoryDateRvListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Runs only when scrolling settles, so the centring scroll itself ends in another idle
            // state that re-runs this.
            if (newState == SCROLL_STATE_IDLE) {
                int position = getCenterChildPosition();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                View view = getChildAt(position - firstPosition);
                if (view == null) {
                    return;
                }

                int[] location = new int[2];
                view.getLocationInWindow(location);
                int x = location[0];

                int centerX = x + view.getWidth() / 2;

                Display display = getDisplay();
                Point outSize = new Point();
                display.getSize(outSize);
                int screenCenterX = outSize.x / 2;

                int offsetX = centerX - screenCenterX;

                // At either end, or in a list narrower than the screen, no further scroll starts,
                // so the next idle does not recentre again.
                if (canScrollHorizontally(Integer.signum(offsetX))) {
                    smoothScrollBy(offsetX, 0);
                }

                // Reported on every idle state, including the one after the centring scroll.
                if (rvListener != null) {
                    rvListener.onSelectedItem(position);
                }
            }
        }

    }
}
