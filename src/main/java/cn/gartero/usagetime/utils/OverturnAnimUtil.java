package cn.gartero.usagetime.utils;

import android.view.View;

/**
 * @Description: Overturn animation
 **/

public class OverturnAnimUtil {

    /**
     * Switches instantly between two views by alpha: the next view becomes fully opaque and the
     * previous one fully transparent.
     */
    public static void rotationY(final View preView, final View nextView, long duration) {
       nextView.setAlpha(1.0f);
       preView.setAlpha(0);
    }

}
