/*
 * Keeps a RecyclerView adapter's rows in one ArrayList that it owns, and pairs each change with
 * the matching notify call. A full replace, clear or removal uses notifyDataSetChanged, while an
 * append uses notifyItemRangeInserted. Subclasses supply view-holder creation and binding.
 */
package cn.gartero.wxhlib.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类<br/>
 */
public abstract class BaseAdapter<T, M extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<M> {

    protected Context context;
    /**
     * 分装的LIst
     */
    protected ArrayList<T> items;
    public BaseAdapter(Context context) {
        this.context = context;
        items = new ArrayList<T>();
    }

    /**
     * 添加新的集合，会先清除之前的集合
     *
     * @param items 新的集合
     */
    public void addAllItems(List<T> items) {
        // The old rows are cleared even when the argument is null, which leaves an empty list.
        this.items.clear();
        if (null != items) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }


    /**
     * 直接像集合中添加新的数据，不会做清除
     *
     * @param items 需要加进去的数据
     */
    public void addItems(List<T> items) {
        if (null == items || items.size() == 0)
            return;
        // Example: with 3 rows, adding 2 notifies an insert at position 3 with count 2.
        int oldSize = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(oldSize, items.size());
    }

    public ArrayList<T> getItems() {
        // Returns the live list, so edits made without a notify call leave the view out of sync.
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 清空整个集合
     */
    public void removeAllItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * 某一个position 移除
     * @param position 删除的位置
     */
    public void removeItem(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException.
        this.items.remove(position);
        notifyDataSetChanged();
    }
    /***
     * 屏蔽黑名单时，点击子列表item监听事件处理
     */
    public void setBlacklistAdapterListener() {
    }

    /**
     * Item 的监听事件
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Long Item的监听事件
     */
    public interface OnItemLongClickListener {
        void onLongClick(int position);
    }
}
