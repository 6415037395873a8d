/*
 * Wraps any adapter so a single text footer row follows its items while loading more is enabled,
 * and turns the list settling at that footer into a load-more request. WrapAdapter shows the inner
 * adapter's rows at the same positions, forwards its change events, and adds the footer at the
 * position equal to the inner count. The outer view owns the isLoadingData and isNoMore flags,
 * which footerText reads whenever the footer binds. A request starts in onScrollStateChanged,
 * after which the caller must answer with loadMoreComplete or setNoMore to clear the loading flag.
 * refreshFooter rebinds only the last row to show the new text, and setAdapter must run before
 * either notify method.
 */
package cn.gartero.wxhlib.view.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with a footer row for loading more: scrolling to the footer asks the listener for
 * the next page until setNoMore(true).
 */
public class XRecyclerView extends RecyclerView {
    /**
     * getItemViewType returns this only for the footer row, so onCreateViewHolder can tell it
     * apart; an inner adapter that used the same type value would get a footer in its place.
     */
    private static final int TYPE_FOOTER = -10001;

    /**
     * This flag adds or removes the footer row itself: getItemCount and isFooter both read it, so
     * changing it shifts the count by one.
     */
    private boolean loadingMoreEnabled = true;
    /**
     * Set when a request is sent and cleared by loadMoreComplete or setNoMore; while it is set, no
     * further onLoadMore call is made.
     */
    private boolean isLoadingData;
    /**
     * Once true, the footer shows noMoreHint and scrolling no longer asks for pages until
     * setNoMore(false).
     */
    private boolean isNoMore;
    /**
     * Both hints start empty, and an empty footer text hides the footer, so without
     * setFootViewText the row only takes up space.
     */
    private String loadingHint = "";
    private String noMoreHint = "";
    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This list has no pull-to-refresh header, so it stays off whatever is asked.
     */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // The item count changes by one, so the whole set is rebound rather than a single row.
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    /**
     * Only stores the texts; they appear the next time the footer is bound, for example after the
     * next refreshFooter.
     */
    public void setFootViewText(String loading, String noMore) {
        loadingHint = loading;
        noMoreHint = noMore;
    }

    /**
     * The footer shows text only, so there is no progress style to choose.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Clears the loading flag so the footer goes blank (invisible) and the next idle scroll at the
     * footer can ask again.
     */
    public void loadMoreComplete() {
        isLoadingData = false;
        refreshFooter();
    }

    /**
     * Also clears the loading flag, so the footer switches straight from the loading hint to
     * noMoreHint, or back to blank when passed false.
     */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        refreshFooter();
    }

    /**
     * Goes through the wrapper, so setAdapter must have run first; inner positions match the
     * wrapper's because the footer sits after every item.
     */
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        wrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    public void notifyItemChanged(int position, Object payload) {
        wrapAdapter.notifyItemChanged(position, payload);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call wraps afresh and registers a new observer on the given adapter.
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checks only when scrolling settles to idle, and not while a page is pending, after the
        // end, without a listener or with loading disabled.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || isNoMore || !loadingMoreEnabled) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // The footer is the last position: with 20 items the count is 21, so the request fires
        // once position 20 is visible. Only LinearLayoutManager and its subclasses are checked;
        // other layout managers never trigger a request.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= wrapAdapter.getItemCount() - 1) {
            // The flag is set and the footer redrawn before the listener runs, so a listener that
            // answers at once with loadMoreComplete still ends in a consistent state.
            isLoadingData = true;
            refreshFooter();
            loadingListener.onLoadMore();
        }
    }

    private void refreshFooter() {
        if (wrapAdapter != null && loadingMoreEnabled) {
            // When enabled, the footer is always the last row; with loading disabled there is no
            // footer row to refresh.
            wrapAdapter.notifyItemChanged(wrapAdapter.getItemCount() - 1);
        }
    }

    /**
     * No-more wins over loading; an empty result makes onBindViewHolder hide the footer.
     */
    private String footerText() {
        if (isNoMore) return noMoreHint;
        return isLoadingData ? loadingHint : "";
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Presents the inner adapter's rows unchanged at the same positions and appends the footer;
     * inner view holders are created and bound by the inner adapter.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Forwards the inner adapter's changes at the same positions, which holds because the
            // footer comes after all inner rows.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            });
        }

        /**
         * The footer position equals the inner count: with 5 items it is position 5, one past the
         * last inner row.
         */
        private boolean isFooter(int position) {
            return loadingMoreEnabled && position == adapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : adapter.getItemViewType(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                TextView footer = new TextView(parent.getContext());
                footer.setGravity(Gravity.CENTER);
                // 12 dp at top and bottom; on an xhdpi screen (density 2) that is 24 px.
                int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
                footer.setPadding(0, padding, 0, padding);
                footer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ViewHolder(footer) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (isFooter(position)) {
                String text = footerText();
                ((TextView) holder.itemView).setText(text);
                // INVISIBLE rather than GONE keeps the row's height, so the list does not jump
                // when the text comes and goes.
                holder.itemView.setVisibility(text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            } else {
                adapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the footer, only while loading more is enabled.
            return adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }
    }
}
