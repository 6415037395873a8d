/*
 * Formats epoch-millisecond timestamps into date, time, hour, minute and weekday strings using
 * static SimpleDateFormat instances fixed at class load. Locale-aware methods pick a Chinese or an
 * English pattern through LocaleUtils.isZH() at each call, so a locale switch needs no
 * reinitialisation. Weekday names come from Calendar.DAY_OF_WEEK mapped onto arrays that start on
 * Sunday. The single private instance exists only to carry formatDate and its full date-time
 * pattern; every other member is static.
 */
package cn.gartero.usagetime.utils;

import cn.gartero.wxhlib.logger.MyLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {
    /**
     * Twelve English month abbreviations, indexed 0 to 11 in the same order as Calendar.MONTH.
     */
    public static final String[] Months={"Jan","Feb","Mar","Apr","May","Jun","Jul",
            "Aug","Sep","Oct","Nov","Dec"};

    private static DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    private static DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private static DateFormat dayInfoFormat = new SimpleDateFormat("a", Locale.CHINA);
    /**
     * Two-digit day with a leading zero, e.g. 05; dayOfMonthFormat below gives 5 for the same day.
     */
    public static DateFormat onlyDateFormat = new SimpleDateFormat("dd", Locale.CHINA);
    static DateFormat dayOfMonthFormat = new SimpleDateFormat("d", Locale.CHINA);
    public static DateFormat hourDateFormat = new SimpleDateFormat("HH", Locale.CHINA);

    private static DateFormat ChineseTimeFormat = new SimpleDateFormat("a HH:mm", Locale.CHINA);
    private static DateFormat EnTimeFormat = new SimpleDateFormat("a HH:mm", Locale.ENGLISH);

    private static DateFormat ChineseOnlyDateFormat = new SimpleDateFormat("d日", Locale.CHINA);
    private static DateFormat EnOnlyDateFormat = new SimpleDateFormat("d", Locale.ENGLISH);

    private static DateFormat ChineseDateFormat = new SimpleDateFormat("E M月d日", Locale.CHINA);
    public static DateFormat ChineseDateFormat2 = new SimpleDateFormat("M月d日 E", Locale.CHINA);
    public static DateFormat ChineseDateFormat3 = new SimpleDateFormat("M月d日", Locale.CHINA);
    private static DateFormat EnDateFormat = new SimpleDateFormat("E dd/MM", Locale.ENGLISH);


    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.CHINA);
    private static SimpleDateFormat minFormat = new SimpleDateFormat("mm", Locale.CHINA);

    public static DateFormat lockRecordTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);

    public static String formatDateByDay(long time) {
        return dayOfMonthFormat.format(time);
    }

    public static String formatDateByLocal(long time){
        // ZH locales get the weekday followed by month and day in Chinese; other locales get a
        // weekday abbreviation followed by dd/MM, with the day before the month.
        return (LocaleUtils.isZH() ? ChineseDateFormat : EnDateFormat).format(time);
    }

    public static String formatDayInfo(long time) {
        return dayInfoFormat.format(new Date(time));
    }

    public static String formatOnlyDate(long time){
        return onlyDateFormat.format(time);
    }

    public static String formatOnlyDateByLocal(long time){
        return (LocaleUtils.isZH() ? ChineseOnlyDateFormat : EnOnlyDateFormat).format(time);
    }

    public static String formatRecordDate(long time) {
        return dateFormat.format(time);
    }

    public static String formatTime(long time) {
        return timeFormat.format(new Date(time));
    }

    public static int getHourNumOfDay(long time){
        // Times of 0 or below return -1 without formatting. A valid time yields 0 to 23; e.g.
        // 14:30 formats as "14" and parses to 14.
        if (time > 0){
            try {
                return Integer.parseInt(hourFormat.format(new Date(time)));
            }catch (Exception e){
                MyLogger.e(e);
            }
        }
        return -1;
    }

    /**
     * Returns the single instance built in the static field below; it is needed only for the
     * instance method formatDate.
     */
    public static DateFormatUtils getInstance() {
        return dateFormatUtils;
    }

    /**
     * Same guard as getHourNumOfDay: returns the minute from 0 to 59, or -1 for time <= 0 or a
     * parse failure.
     */
    public static int getMinNumOfDay(long time){
        if (time > 0){
            try {
                return Integer.parseInt(minFormat.format(new Date(time)));
            }catch (Exception e){
                MyLogger.e(e);
            }
        }
        return -1;
    }
    public static String getTime(long time) {
        return (LocaleUtils.isZH() ? ChineseTimeFormat : EnTimeFormat).format(time);
    }

    public static String getWeek(long day) {
        Date date = new Date(day);
        String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives a 0-6 index;
        // e.g. Wednesday is 4, which gives index 3. The clamp below keeps the index non-negative.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0){
            w = 0;
        }
        return weekDays[w];
    }

    public static String getWeek2(long day) {
        Date date = new Date(day);
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0){
            w = 0;
        }
        return weekDays[w];
    }

    public static String getWeekByLocal(long day){
        if (LocaleUtils.isZH()){
            return getWeek2(day);
        }else {
            return getWeekEn(day);
        }
    }

    public static String getWeekEn(long day) {
        Date date = new Date(day);
        String[] weekDays = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Same Sunday-first mapping as getWeek, with three-letter English names.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0){
            w = 0;
        }
        return weekDays[w];
    }

    //私有的对象
    private static DateFormatUtils dateFormatUtils = new DateFormatUtils();

    //私有的构造器
    private DateFormatUtils() {
    }

    /**
     * Instance field, so it is created when the singleton is constructed rather than along with
     * the static formats.
     */
    private DateFormat logDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);

    public String formatDate(long time) {
        return logDateFormat.format(time);
    }

}
