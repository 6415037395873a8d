/*
 * Tapping the overlay's cancel view calls stopLock, which removes the overlay window.
 */
package cn.gartero.usagetime.lock

import android.view.View

internal class StopLockClickListener constructor(private val lockFloatView: LockFloatView)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        lockFloatView.stopLock()
    }

}
