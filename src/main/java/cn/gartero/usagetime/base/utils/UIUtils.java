/*
 * Converts between dp, sp and pixels and reads the screen width, all through the application
 * singleton's resources and window service, so that singleton must exist before any method here is
 * called.
 */
package cn.gartero.usagetime.base.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import cn.gartero.usagetime.UsageTimeApplication;

public class UIUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(float dpValue) {
        final float scale = UsageTimeApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: at density 2.75, 10dp
        // gives 27.5 + 0.5 = 28 px. Negative inputs truncate toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        final float scale = UsageTimeApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * sp转px的方法。
     */
    public static int sp2px( float spVal) {
        // scaledDensity includes the user's font-size setting, so the same sp value maps to more
        // pixels when larger text is chosen.
        final float scale = UsageTimeApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spVal * scale + 0.5f);
    }

    /**
     * px转sp的方法。
     */
    public static int px2sp( float pxVal) {
        final float scale = UsageTimeApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxVal / scale + 0.5f);
    }
    /**
     * dp跟px转换
     */
    public static int getPx(float dpVal){
        // Unlike dip2px, this truncates without rounding: 10dp at density 2.75 gives 27, not 28.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, UsageTimeApplication.getInstance().getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) UsageTimeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // The width is in pixels of the default display in its current orientation.
        display.getSize(size);
        return size.x;
    }
}
