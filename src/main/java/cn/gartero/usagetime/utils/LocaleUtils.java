/*
 * Reads the language code of the application's current configuration locale and compares it to two
 * codes. For a zh-CN locale getLanguage gives "zh", so isZH is true and isEn false.
 */
package cn.gartero.usagetime.utils;

import cn.gartero.usagetime.UsageTimeApplication;

/**
 * @Description: 语言工具类
 **/
public class LocaleUtils {


    public final static String EN = "en";


    public final static String ZH = "zh";


    public static String getLocale() {
        String locale = UsageTimeApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        return locale;
    }

    public static boolean isEn() {
        return getLocale().equals(EN);
    }

    public static boolean isZH() {
        return getLocale().equals(ZH);
    }


}
