/*
 * Keeps one static Handler on the looper given to init; post queues runnables on it, so init must
 * run first.
 */
package cn.gartero.usagetime.api;

import android.os.Handler;
import android.os.Looper;

public class UsageTimeHandler {
    private static Handler handler;

    public static void init(Looper looper) {
        handler = new Handler(looper);
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
