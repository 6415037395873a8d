/*
 * Posts runnables, now or after a delay in milliseconds, to one static Handler on the looper given
 * to init, which must run first.
 */
package cn.gartero.wxhlib.utils;

import android.os.Handler;
import android.os.Looper;

public class WxhHandler {
    private static Handler handler;
    public static void init(Looper looper){
        handler = new Handler(looper);
    }
    public static void post(Runnable runnable){
        handler.post(runnable);
    }
    public static void post(Runnable runnable, long delying){
        handler.postDelayed(runnable,delying);
    }
}
