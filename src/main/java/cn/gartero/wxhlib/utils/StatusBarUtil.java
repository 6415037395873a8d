/*
 * Two status bar helpers; each first sets the window flag that lets the window draw its own bar
 * background.
 */
package cn.gartero.wxhlib.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Dark status bar icons on a light status bar.
     */
    public static void setLightMode(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = activity.getWindow().getDecorView();
        // OR-ing keeps the other UI visibility flags that are already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The color shows only because the flag above is set.
        activity.getWindow().setStatusBarColor(color);
    }
}
