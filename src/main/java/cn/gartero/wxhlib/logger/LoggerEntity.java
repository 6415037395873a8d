/*
 * One log record, stamped at creation with the time as HH:mm:ss; level stays -1 until it is set,
 * and the writer skips records without a level.
 */
package cn.gartero.wxhlib.logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class LoggerEntity {
    int level = -1;
    String tag;
    String message;
    String stackTrace;
    private String logTime;
    private DateFormat logDateFormat = new SimpleDateFormat("HH:mm:ss");

    String format() {
        return logTime + ": " + level + " " + tag + " " + message + " " + stackTrace;
    }

    boolean hasLevel() {
        return level >= 0;
    }

    LoggerEntity() {
        logTime = logDateFormat.format(new Date());
    }
}
