/*
 * Converts between dp, sp and pixels using the display metrics of the library-wide context
 * WxhLib.mContext, reads the screen width, and slides views in and out with two animation
 * resources while toggling their visibility. Every method depends on WxhLib.mContext being set
 * first. The slide methods skip views that are already in the target visibility state.
 */
package cn.gartero.wxhlib.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.gartero.wxhlib.R;
import cn.gartero.wxhlib.WxhLib;

public class UIUtils {
    /**
     * dp转px
     */
    public static int dip2px(float dpVal) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, returned as 5.
        return (int) (dpVal * WxhLib.mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px转dp
     */
    public static int px2dip(float pxVal) {
        return (int) (pxVal / WxhLib.mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp转px
     */
    public static int sp2px(float spVal) {
        // scaledDensity also follows the user's font-size setting, so text sizes scale with it.
        return (int) (spVal * WxhLib.mContext.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * px转sp
     */
    public static int px2sp(float pxVal) {
        return (int) (pxVal / WxhLib.mContext.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 获取px
     *
     * @param unitFloat dp值
     */
    public static int getPx(float unitFloat) {
        // Unlike dip2px, the cast truncates without rounding: 3 dp at density 1.5 gives 4.5,
        // returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, unitFloat, WxhLib.mContext.getResources().getDisplayMetrics());
    }

    /**
     * 获取屏幕宽度（px）
     */
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) WxhLib.mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // getSize may leave out system decorations such as the navigation bar, so the width can be
        // less than the physical width.
        display.getSize(point);
        return point.x;
    }

    public interface SlideAnimListener {
        void onAnimEnd();
    }

    public static void slideIn(final View view) {
        if (view.getVisibility() == View.VISIBLE) return;
        view.clearAnimation();
        Animation slideAnim = AnimationUtils.loadAnimation(WxhLib.mContext, R.anim.w_slide_in);
        view.startAnimation(slideAnim);
        // Visibility is set right after the animation starts, so the view is shown while it slides
        // in.
        view.setVisibility(View.VISIBLE);

    }

    public static void slideOut(final View view) {
        // The view stays visible while the animation runs and becomes GONE only in onAnimationEnd,
        // so a second call during the slide passes this check and starts the animation again.
        if (view.getVisibility() != View.VISIBLE) return;
        view.clearAnimation();
        Animation slideAnim = AnimationUtils.loadAnimation(WxhLib.mContext, R.anim.w_slide_out);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slideAnim);
    }

    public static void slideOut(final View view, final SlideAnimListener animListener) {
        if (view.getVisibility() != View.VISIBLE) return;
        view.clearAnimation();
        Animation slideAnim = AnimationUtils.loadAnimation(WxhLib.mContext, R.anim.w_slide_out);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener runs before the view is hidden, so it still sees the view as
                // visible.
                if (animListener != null) animListener.onAnimEnd();
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slideAnim);
    }


}
