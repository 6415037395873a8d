/*
 * Holds one raw usage event (package, timestamp and event type) and maps a day to the file where
 * that day's events are kept. The file name is the day string from UsageStateDAO.recordDateFormat
 * plus a fixed suffix, hashed with MD5Utils.encrypt32bit, inside Configs.getStatisticEventDir. As
 * a result, a given date always maps to the same file.
 */
package cn.gartero.usagetime.dao;

import cn.gartero.usagetime.Configs;
import cn.gartero.wxhlib.utils.MD5Utils;

import java.io.File;
import java.util.Date;

/**
 * 统计事件
 */
public class StatisticEvent {
    public String mPackage;
    public long mTimeStamp = 0;
    public int mEventType = 0;


    public static String getFileName(Date date) {
        return MD5Utils.encrypt32bit(UsageStateDAO.recordDateFormat.format(date) + "C02T58JWGTFL");
    }

    public static File getFilePath(Date date) {
        return new File(Configs.getStatisticEventDir(), getFileName(date));
    }

    @Override
    public String toString() {
        return "StatisticEvent{" +
                "mPackage='" + mPackage + '\'' +
                ", mTimeStamp=" + mTimeStamp +
                ", mEventType=" + mEventType +
                '}';
    }
}
