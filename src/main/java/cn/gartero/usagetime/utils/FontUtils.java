/*
 * Loads two typefaces from the app's assets on first request and caches each in a process-wide
 * singleton, so later callers share the same Typeface object. The singleton uses double-checked
 * creation, while the typeface fields are filled without locking.
 */
package cn.gartero.usagetime.utils;

import android.graphics.Typeface;

import cn.gartero.wxhlib.WxhLib;

/**
 * @Description: 字体工具类
 **/
public class FontUtils {

    private static FontUtils instance;
    private Typeface avenirTypeFace;
    private Typeface miuiTypeFace;

    private FontUtils() {
    }

    public static FontUtils getInstance() {
        if (instance == null) {
            synchronized (FontUtils.class) {
                if (instance == null) {
                    instance = new FontUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Needs WxhLib.mContext to be set before the first call, since the font file is read through
     * its assets.
     */
    public Typeface getAvenirTypeFace() {
        if (avenirTypeFace == null) {
            avenirTypeFace = Typeface.createFromAsset(WxhLib.mContext.getAssets(), "fonts/avenir-lt-55-roman.ttf");
        }
        return avenirTypeFace;
    }

    public Typeface getMIUITypeFace() {
        if (miuiTypeFace == null) {
            miuiTypeFace = Typeface.createFromAsset(WxhLib.mContext.getAssets(), "fonts/mibi_miui_digit_light.ttf");
        }
        return miuiTypeFace;

    }

}
