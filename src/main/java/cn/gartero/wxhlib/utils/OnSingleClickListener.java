/*
 * Drops any click that arrives within one second of the previous click and forwards the rest to
 * onSingleClick.
 */
package cn.gartero.wxhlib.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 检查重复点击监听器
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long mLastClickTime;

    @Override
    public final void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        long elapsedTime = currentTime - mLastClickTime;
        // The time is updated even for dropped clicks, so taps under a second apart keep being
        // blocked.
        mLastClickTime = currentTime;
        if (elapsedTime <= MIN_CLICK_INTERVAL) {
            return;
        }
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
