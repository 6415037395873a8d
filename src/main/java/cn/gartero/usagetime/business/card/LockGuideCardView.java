/*
 * Card that invites the user to the lock screen and can dismiss itself. Tapping the card opens
 * LockActivity. Tapping the close text marks the lock-guide entry in the shared application card
 * list as closed, saves the whole list as JSON to preferences, posts a CardEvent on the default
 * EventBus and shows a toast.
 */
package cn.gartero.usagetime.business.card;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.lock.LockActivity;
import cn.gartero.usagetime.model.CardModel;
import cn.gartero.usagetime.model.message.CardEvent;
import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;

public class LockGuideCardView extends UCardView {
    /**
     * This field shadows the protected cardView of UCardView; after init both refer to the same
     * view, and setTheme uses the parent's copy.
     */
    private CardView cardView;
    private TextView closeGuideTv;
    public LockGuideCardView(Context context) {
        super(context);
    }

    public LockGuideCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockGuideCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void gotoLockPage(){
        Intent intent = new Intent(getContext(), LockActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_lock_guide;
    }

    @Override
    protected void initViews() {
        cardView = findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> gotoLockPage());

        closeGuideTv = findViewById(R.id.closeGuideTv);
        closeGuideTv.setOnClickListener(v -> {
            // Every entry carrying the lock-guide tag is closed, not only the first match; all
            // other cards keep their open state.
            for (CardModel cardModel: UsageTimeApplication.cardsOrder) {
                if(Configs.CARD_LOCK_GUIDE.equals(cardModel.getCardTag())){
                    cardModel.setCardOpen(false);
                }
            }
            // The entire list is serialized, so the saved JSON also keeps every other card's order
            // and state. It is written after the in-memory change and before the event is posted.
            PreferenceUtils.putString(Configs.KEY_CARD_ORDER, JSON.toJSONString(UsageTimeApplication.cardsOrder));
            EventBus.getDefault().post(new CardEvent());
            WxhLib.toast("已关闭当前卡片");
        });
    }

    @Override
    protected int getThemeBackgroundRes() {
        return R.drawable.bg_card_lock_guide_theme;
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.bg_card_lock_guide;
    }
}
