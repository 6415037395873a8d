/*
 * Lets the user reorder cards by long-press dragging rows in a vertical list, then saves that
 * order. initView builds the adapter and attaches an ItemTouchHelper driven by touchCallback, and
 * it fetches the vibrator that callback uses. initContent copies the shared
 * UsageTimeApplication.cardsOrder into the adapter, or closes the screen when there is nothing to
 * order. While a row is dragged it is scaled to 1.05 and swapped through the adapter's list, and
 * on release it is scaled back to 1.0. The title-bar confirm writes the new order to the shared
 * field, stores it as JSON, posts a CardEvent and closes.
 */
package cn.gartero.usagetime.activity;

import android.content.Context;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.adapter.CardOrderAdapter;
import cn.gartero.usagetime.model.message.CardEvent;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import com.alibaba.fastjson.JSON;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class CardManagerActivity extends BaseActivity {

    private RecyclerView cardRv;

    private CardOrderAdapter cardOrderAdapter;

    private Vibrator vibrator;

    /**
     * Allows vertical drag only and no swipe, starting on long press; it reads cardOrderAdapter
     * and vibrator, so initView must have set both before any gesture.
     */
    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder != null) {
                CardOrderAdapter.ViewHolder holder = (CardOrderAdapter.ViewHolder) viewHolder;
                // Restores normal size when the row is released, undoing the 1.05 scale applied in
                // onMove and onSelectedChanged.
                holder.cardLayout.setScaleX(1.0f);
                holder.cardLayout.setScaleY(1.0f);
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // With no swipe directions, a row can't be swiped away, so onSwiped is left empty.
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Reorders the adapter's backing list to match the drag: moving from position 0 onto 1
            // turns [A, B, C] into [B, A, C].
            cardOrderAdapter.notifyItemMoved(viewHolder.getAdapterPosition(),target.getAdapterPosition());
            Collections.swap(cardOrderAdapter.getItems(),viewHolder.getAdapterPosition(),target.getAdapterPosition());
            CardOrderAdapter.ViewHolder holder = (CardOrderAdapter.ViewHolder) viewHolder;
            holder.cardLayout.setScaleX(1.05f);
            holder.cardLayout.setScaleY(1.05f);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (viewHolder != null) {
                CardOrderAdapter.ViewHolder holder = (CardOrderAdapter.ViewHolder) viewHolder;
                // 2 is ItemTouchHelper.ACTION_STATE_DRAG: a drag has just begun, so a 30 ms
                // vibration and a 1.05 scale mark the picked-up row.
                if(actionState == 2) {
                    vibrator.vibrate(30);
                    holder.cardLayout.setScaleX(1.05f);
                    holder.cardLayout.setScaleY(1.05f);
                }
                // 0 is ItemTouchHelper.ACTION_STATE_IDLE: the row goes back to its normal size.
                if(actionState == 0) {
                    holder.cardLayout.setScaleX(1.0f);
                    holder.cardLayout.setScaleY(1.0f);
                }
            }
        }
    };


    @Override
    protected void initView() {
        cardRv = findViewById(R.id.cardRv);
        cardRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        cardRv.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.lineColor), 15, 0));
        cardOrderAdapter = new CardOrderAdapter(this);
        cardRv.setAdapter(cardOrderAdapter);
        // Without this attachment, long press would not start a drag and the callback above would
        // never run.
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(cardRv);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void initContent() {
        // An empty or null shared order leaves nothing to arrange, so the screen closes at once.
        if(UsageTimeApplication.cardsOrder != null && UsageTimeApplication.cardsOrder.size() > 0) {
            cardOrderAdapter.addAllItems(UsageTimeApplication.cardsOrder);
            // Labels the title-bar action that onTitleRightClick handles; showRightTxt returns
            // true so it is visible.
            rightTxt.setText("确定");
        } else {
            finish();
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_manager;
    }

    @Override
    protected boolean showRightTxt() {
        return true;
    }

    @Override
    protected String showTitleBar() {
        return "卡片设置";
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        if(cardOrderAdapter == null) {
            showToast("发生错误，请稍后再试");
            return;
        }
        // Updates the in-memory order first, so code reading cardsOrder sees the new order right
        // away.
        UsageTimeApplication.cardsOrder = cardOrderAdapter.getItems();
        // Persists the same list as JSON under KEY_CARD_ORDER so the order can be restored later.
        PreferenceUtils.putString(Configs.KEY_CARD_ORDER,JSON.toJSONString(cardOrderAdapter.getItems()));
        // Tells EventBus subscribers that the card order changed.
        EventBus.getDefault().post(new CardEvent());
        showToast("设置成功");
        finish();
    }
}
