/*
 * Lists cards by name, each with an open/closed icon. Tapping the icon flips the card model's open
 * flag in place and swaps the icon right away, without notifying the adapter. Items and context
 * come from the base class. Because the flags are changed on the models themselves, any code
 * holding the same list reads the new state from them.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.CardModel;
import cn.gartero.wxhlib.view.BaseAdapter;

/**
 * 卡片排序适配器
 */
public class CardOrderAdapter extends BaseAdapter<CardModel, CardOrderAdapter.ViewHolder> {

    public CardOrderAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        CardModel cardModel = getItems().get(i);
        viewHolder.cardNameTv.setText(cardModel.getCardName());

        // The icon is set from the flag on every bind, so a recycled holder never shows the
        // previous card's state.
        if (cardModel.isCardOpen()) {
            viewHolder.closeImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
        } else {
            viewHolder.closeImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
        }

        // The click reads the flag again instead of relying on the state at bind time, so repeated
        // taps keep alternating. Setting the image directly updates the row without a rebind.
        viewHolder.closeImg.setOnClickListener(v -> {
            if (cardModel.isCardOpen()) {
                cardModel.setCardOpen(false);
                viewHolder.closeImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
            } else {
                cardModel.setCardOpen(true);
                viewHolder.closeImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card_order, null);
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are public, so code outside the adapter can reach a row's views through its
         * holder.
         */
        public RelativeLayout cardLayout;
        public TextView cardNameTv;
        public ImageView closeImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.cardLayout);
            cardNameTv = itemView.findViewById(R.id.cardNameTv);
            closeImg = itemView.findViewById(R.id.closeImg);
        }
    }
}
