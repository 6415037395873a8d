/*
 * Static logging front end: each call echoes to logcat when WxhLib.isDebug is set, passes tag and
 * message to an optional listener, and queues a timestamped LoggerEntity on a background
 * WriteTaskDispatcher that appends it to a file. Levels are numbered from 0 for v to 4 for e. init
 * reads WxhLib.HOME_PATH, so WxhLib.init must run first, and a write re-runs init whenever the
 * dispatcher is missing or stopped. The file name comes from the date captured at the latest init,
 * so it moves to a new day only when init runs again.
 */
package cn.gartero.wxhlib.logger;

import android.content.Context;
import android.util.Log;

import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.utils.MD5Utils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MyLogger {

    private static final String DEFAULT_TAG = "UsageTime";
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private static volatile MyLoggerListener loggerListener;
    private static volatile WriteTaskDispatcher dispatcher;
    /**
     * Date in yyyy.MM.dd form, fixed at each init and hashed into the log file name.
     */
    private static String dateStr;

    //日志保存路径
    private static File loggerPath;

    private static final boolean logInFormal = false;

    public static void init(Context context) {
        loggerPath = new File(WxhLib.HOME_PATH + "/log/");
        if (!loggerPath.exists()) loggerPath.mkdir();
        dateStr = dateFormat.format(new Date());

        // Stops any earlier dispatcher so that only one writer thread appends to the file.
        if (dispatcher != null) {
            dispatcher.terminate();
            dispatcher = null;
        }
        dispatcher = new WriteTaskDispatcher();
    }

    public static void release() {
        if (dispatcher != null) {
            dispatcher.terminate();
            dispatcher = null;
        }
    }

    public static void setLoggerListener(MyLoggerListener listener) {
        loggerListener = listener;
    }

    public static void v(String tag, String msg) {
        if (WxhLib.isDebug) {
            Log.v(tag, msg);
        }
        writeToSD(0, tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (WxhLib.isDebug) {
            Log.v(tag, msg, tr);
        }
        writeToSD(0, tag, msg, getStackStr(tr));
    }

    public static void d(String tag, String msg) {
        if (WxhLib.isDebug) {
            Log.d(tag, msg);
        }
        writeToSD(1, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (WxhLib.isDebug) {
            Log.d(tag, msg, tr);
        }
        writeToSD(1, tag, msg, getStackStr(tr));
    }

    public static void i(String tag, String msg) {
        if (WxhLib.isDebug) {
            Log.i(tag, msg);
        }
        writeToSD(2, tag, msg);
    }

    public static void i(String msg) {
        if (WxhLib.isDebug) {
            Log.i(DEFAULT_TAG, msg);
        }
        writeToSD(2, DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (WxhLib.isDebug) {
            Log.i(tag, msg, tr);
        }
        writeToSD(2, tag, msg, getStackStr(tr));
    }

    public static void w(String tag, String msg) {
        if (WxhLib.isDebug) {
            Log.w(tag, msg);
        }
        writeToSD(3, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (WxhLib.isDebug) {
            Log.w(tag, msg, tr);
        }
        writeToSD(3, tag, msg, getStackStr(tr));
    }

    public static void e(String tag, String msg) {
        if (WxhLib.isDebug) {
            Log.e(tag, msg);
        }
        writeToSD(4, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (WxhLib.isDebug) {
            Log.e(tag, msg, tr);
        }
        writeToSD(4, tag, msg, getStackStr(tr));
    }

    /**
     * Logs a throwable alone under the default tag with an empty message, so only the stack trace
     * carries detail.
     */
    public static void e(Throwable tr) {
        if (WxhLib.isDebug) {
            Log.e(DEFAULT_TAG, DEFAULT_TAG, tr);
        }
        writeToSD(4, DEFAULT_TAG, "", getStackStr(tr));
    }

    /**
     * Renders the full printStackTrace output into a string; null gives an empty string so the
     * file line still formats.
     */
    private static String getStackStr(Throwable tr) {
        if (tr == null) return "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }

    private static void writeToSD(int level, String tag, String msg) {
        writeToSD(level, tag, msg, "");
    }

    private static void writeToSD(int level, String tag, String msg, String stackTrace) {
        // The listener runs on the caller's thread before the entry is queued, and it gets neither
        // the level nor the stack trace.
        if (loggerListener != null) loggerListener.log(tag, msg);
        // The entity's time is taken here at the call, not when the background thread writes it.
        LoggerEntity entity = new LoggerEntity();
        entity.level = level;
        entity.tag = tag;
        entity.message = msg;
        entity.stackTrace = stackTrace;
        // A new dispatcher is not alive until its first enqueue, so the first write after init
        // replaces it once more and refreshes the date.
        // Read once, so another thread's init or release cannot null it between check and use.
        WriteTaskDispatcher current = dispatcher;
        if (current == null || !current.isAlive() || !current.isRunning()) {
            MyLogger.init(WxhLib.mContext);
            current = dispatcher;
        }
        if (current != null) current.enqueue(entity);
    }

    public static String getLoggerFilePath() {
        return getLoggerPath() + "/" + getLogFileName();
    }

    public static File getLoggerPath() {
        return loggerPath;
    }

    /**
     * The name is MD5Utils.encrypt32bit of dateStr, so every entry since the last init goes to the
     * same file.
     */
    public static String getLogFileName() {
        return MD5Utils.encrypt32bit(dateStr);
    }

    public interface MyLoggerListener {
        void log(String tag, String msg);
    }
}
