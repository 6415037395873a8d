/*
 * Shows a countdown lock screen as a full-screen overlay window. initFloatView must run first: it
 * inflates the layout named by the LockUIModel, binds the views and creates LockHandler. startLock
 * then adds that view to the WindowManager, fixes the deadline and starts LockThread. The thread
 * posts one MSG_UPDATE_TIME per second to LockHandler, which redraws the clock, remaining time,
 * ring progress and tips from the wall-clock deadline, and ends the lock once the deadline passes.
 * stopLock, called from the cancel view or at the deadline, halts the thread and removes the
 * window.
 */
package cn.gartero.usagetime.lock

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import cn.gartero.usagetime.R
import cn.gartero.usagetime.utils.DateFormatUtils
import cn.gartero.wxhlib.logger.MyLogger
import cn.gartero.wxhlib.view.BaseActivity

import com.bumptech.glide.Glide

import java.lang.ref.WeakReference
import java.util.Date

class LockFloatView(private val context: Context) {
    private var cancelTv: TextView? = null
    private lateinit var ringProgressBar: RingProgressBar
    private lateinit var timeTv: TextView
    private lateinit var floatView: View
    /**
     * Wall-clock millis when startLock ran, and -1 until then; it is passed to recordLock as the
     * lock's start.
     */
    private var startLockTime = -1L
    private lateinit var tips: List<String>
    private lateinit var tipSwitcher: TextSwitcher
    private var clockTv: TextView? = null
    private lateinit var lockHandler: LockHandler
    private var lockThread: LockThread? = null
    private var lockTimeInSecs: Long = 0
    /**
     * Absolute deadline in epoch millis; the handler takes the remaining time from it, not from
     * the thread's own counter.
     */
    private var targetTimeInMills: Long = 0
    private var windowManager: WindowManager? = null
    private var lockImg: ImageView? = null
    private var curLockUIModel: LockUIModel? = null

    fun initFloatView(lockUIModel: LockUIModel, tips: List<String>): View {
        curLockUIModel = lockUIModel
        this.tips = tips
        // Inflated with no parent, because the WindowManager becomes its parent in startLock.
        floatView = LayoutInflater.from(context).inflate(lockUIModel.layoutRes, null)
        ringProgressBar = floatView.findViewById(R.id.ringBar)
        timeTv = floatView.findViewById(R.id.timeTv)
        val tf: Typeface? = lockUIModel.timeTvFont
        if (tf != null) {
            timeTv.typeface = tf
        }
        tipSwitcher = floatView.findViewById(R.id.tipSwitcher)
        // Every text view the switcher creates gets the model's tip colour and gravity at 15sp.
        tipSwitcher.setFactory(ViewSwitcher.ViewFactory {
            val textView = TextView(context)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            textView.setTextColor(context.resources.getColor(lockUIModel.tipSwitchTxtColorRes))
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            textView.gravity = lockUIModel.tipSwitchTxtGravity
            textView.layoutParams = params
            textView
        })
        tipSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.lock_tip_anim_in))
        tipSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.locak_tip_anim_out))
        // Created here, so the no-argument Handler binds to the looper of the thread calling
        // initFloatView, and every tick is handled on that thread.
        lockHandler = LockHandler(WeakReference(this))

        lockImg = floatView.findViewById(R.id.lockImg)
        if (lockImg != null) {
            // The value "default" keeps the layout's own image; any other path is loaded by Glide.
            if (!"default".equals(lockUIModel.bgImgPath)) {
                Glide.with(context).load(lockUIModel.bgImgPath).into(lockImg!!)
            }
        }

        clockTv = floatView.findViewById(R.id.clockTv)
        cancelTv = floatView.findViewById(R.id.cancelTv)
        cancelTv?.setOnClickListener(StopLockClickListener(this))
        return floatView
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive, and ticks that arrive after
     * it is collected are dropped; index counts the tips shown so far.
     */
    private class LockHandler constructor(private val floatViewWeakReference: WeakReference<LockFloatView>) :
        Handler() {
        private var index = 0
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            if (msg == null) return
            val lockFloatView = floatViewWeakReference.get()
            if (lockFloatView == null) return
            if (msg.what == MSG_UPDATE_TIME) {
                val clock: TextView? = lockFloatView.clockTv
                clock?.text = DateFormatUtils.formatTime(Date().time)
                val curTime = System.currentTimeMillis()
                // Remaining millis, which goes negative once the deadline has passed.
                val localTime = lockFloatView.targetTimeInMills - curTime
                //强制中断
                if (localTime <= 0) {
                    // Only the first tick past the deadline ends the lock, so it is recorded once.
                    if (lockFloatView.lockThread?.isRunning() != true) return
                    lockFloatView.stopLock()
                    Toast.makeText(lockFloatView.context, "锁机结束", Toast.LENGTH_LONG).show()
                    //记录一下锁机的时间
                    LockService.getInstance().recordLock(
                        lockFloatView.startLockTime,
                        lockFloatView.lockTimeInSecs.toInt()
                    )
                }
                // Elapsed millis. For a 60 s lock with 54000 ms left this is 6000, so 6000 / 1000
                // % 6 == 0 and the tip advances.
                val consumeTime = lockFloatView.lockTimeInSecs * 1000 - localTime
                //消耗的时间占总的时间的比
                lockFloatView.timeTv.text = getTimeStr(localTime / 1000)
                // Progress is in millis, matching the max set in startLock.
                lockFloatView.ringProgressBar.setProgress(consumeTime)
                //6s翻页一次
                if ((consumeTime / 1000) % 6 == 0L) {
                    // tips must be non-empty, since the index is taken modulo its size.
                    lockFloatView.tipSwitcher.setText(lockFloatView.tips[index % (lockFloatView.tips.size)])
                    index += 1
                }
            }
        }

    }

    companion object {
        private const val TAG = "LockFloatView"
        private const val MSG_UPDATE_TIME = 16
        private const val MSG_UPDATE_CANCEL = 17
        private const val MSG_UPDATE_ERROR = 18

        /**
         * Formats seconds as mm:ss and clamps negative parts to 0, so 125 gives "02:05" and -1
         * gives "00:00"; minutes are not capped, so 3725 gives "62:05".
         */
        fun getTimeStr(time: Long): String {
            var localMin = time / 60
            var localSec = time % 60
            return StringBuilder().apply {
                if (localMin < 10) {
                    if (localMin < 0) {
                        localMin = 0
                    }
                    append("0")
                }
                append(localMin)
                append(":")
                if (localSec < 10) {
                    if (localSec < 0) {
                        localSec = 0
                    }
                    append("0")
                }
                append(localSec)
            }.toString()
        }
    }


    fun startLock(lockTimeInSecs: Long, activity: BaseActivity) {
        // initFloatView must run first; otherwise this shows error E1 and adds no window.
        if (!::floatView.isInitialized) {
            Toast.makeText(context, "发生错误，请稍后再试E1", Toast.LENGTH_SHORT).show()
            return
        }
        windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rectParam = WindowManager.LayoutParams()
        // Overlay type on Android O and later, system alert before it; both require the
        // draw-over-other-apps permission.
        rectParam.type =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        //设置效果为背景透明
        rectParam.format = PixelFormat.RGBA_8888
        rectParam.width = WindowManager.LayoutParams.MATCH_PARENT
        rectParam.height = WindowManager.LayoutParams.MATCH_PARENT
        rectParam.x = 0
        rectParam.y = 0
        // The immersive sticky flags hide the status and navigation bars only when the model asks
        // for full screen.
        if (curLockUIModel != null && curLockUIModel!!.fullScreen) {
            rectParam.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        windowManager?.addView(floatView, rectParam)

        this.lockTimeInSecs = lockTimeInSecs
        val curTimeInMills: Long = System.currentTimeMillis()
        // A 300 s lock started at time t ends at t + 300000.
        targetTimeInMills = curTimeInMills + lockTimeInSecs * 1000
        // The max is in millis, so the handler's consumeTime maps straight onto the ring.
        ringProgressBar.setMax(lockTimeInSecs * 1000);

        lockThread = LockThread(lockTimeInSecs)
        lockThread?.setRunning(true)
        lockThread?.start() ?: Toast.makeText(
            context,
            "发生错误，请稍后再试E2",
            Toast.LENGTH_SHORT
        ).show()
        // Recorded after the thread starts and used by recordLock when the deadline is reached.
        startLockTime = Date().time
    }

    /**
     * 停止锁机
     */
    fun stopLock() {
        // The flag is cleared first, so the thread stops even when the view was never added. The
        // view is removed only while it is attached, so a second call leaves the window alone.
        lockThread?.setRunning(false)
        if (!::floatView.isInitialized)
            return
        if (floatView.parent != null) {
            windowManager?.removeView(floatView)
        }
    }

    /**
     * Counts localTime down from the lock length in seconds and posts one tick per second, zero
     * included: a 3 s lock sends ticks for 3, 2, 1 and 0, then exits.
     */
    inner class LockThread(private var localTime: Long) : Thread() {

        /**
         * Volatile, so a stop set on the handler's thread is seen by this worker thread.
         */
        @Volatile
        private var isRunning: Boolean = true

        internal fun isRunning(): Boolean {
            return isRunning
        }

        override fun run() {
            try {
                while (localTime >= 0) {
                    val msg = Message.obtain(lockHandler, MSG_UPDATE_TIME, localTime)
                    msg.sendToTarget()
                    if (localTime.toInt() == 0)
                        break
                    // Checked after the tick is posted, so one more update goes out before the
                    // cancel message.
                    if (!isRunning) {
                        MyLogger.i(TAG, "LockThread cancel")
                        val cancelMsg = Message.obtain(lockHandler, MSG_UPDATE_CANCEL)
                        cancelMsg.sendToTarget()
                        return
                    }
                    sleep(1000)
                    localTime -= 1
                }
            } catch (e: Exception) {
                // Any failure, such as an interrupt during sleep, is logged and reported as
                // MSG_UPDATE_ERROR.
                MyLogger.e(e)
                val msgError = Message.obtain(lockHandler, MSG_UPDATE_ERROR)
                msgError.sendToTarget()
            }
        }

        internal fun setRunning(isRunning: Boolean) {
            this.isRunning = isRunning
        }
    }

}
