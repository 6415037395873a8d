/*
 * Base class for the home cards. Every constructor inflates the subclass layout into this frame,
 * finds the shared cardView and calls initViews. setTheme later switches the card background
 * between the subclass's dark and normal drawables.
 */
package cn.gartero.usagetime.business.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import cn.gartero.usagetime.R;

public abstract class UCardView extends FrameLayout {
    protected View rootView;
    protected CardView cardView;
    protected boolean themeDark;
    public UCardView(Context context) {
        super(context);
        init();
    }

    public UCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract int getThemeBackgroundRes();
    protected abstract int getBackgroundRes();

    protected void init(){
        // inflate with this as root attaches the layout and returns this frame, so rootView is the
        // card itself.
        rootView = inflate(getContext(), getLayoutId(), this);
        cardView = rootView.findViewById(R.id.cardView);

        // This runs inside the superclass constructor, before subclass field initializers, so a
        // subclass field given an initializer would overwrite what initViews assigned.
        initViews();
    }


    public void setTheme(boolean themeDark){
        this.themeDark = themeDark;
        // For a layout without a cardView id this stops here, though themeDark has already been
        // recorded.
        if(cardView == null){
            return;
        }
        cardView.setBackgroundResource(themeDark?getThemeBackgroundRes():getBackgroundRes());
    }
}
