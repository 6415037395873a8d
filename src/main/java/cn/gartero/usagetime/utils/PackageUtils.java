/*
 * Answers questions about the app itself and about installed packages through PackageManager:
 * version values, icons, labels, installation and system status. Lookups that throw are caught and
 * turned into fallbacks such as a default icon, a default label, false or 0. Usage durations in
 * milliseconds are turned into text or an hour and minute pair, with the text style chosen by
 * Configs.TimeStyle.
 */
package cn.gartero.usagetime.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.logger.MyLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 关于应用相关工具类
 **/
public class PackageUtils {

    public static int getVersionCode() {
        return 68;
    }

    /**
     * Reads the "internalVersionCode" meta-data integer from this app's manifest; gives 0 when the
     * key is absent or the package lookup fails.
     */
    public static int getInternalVersionCode(Context context) {
        int code = 0;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            code = appInfo.metaData.getInt("internalVersionCode", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }



    /**
     * Returns an empty string if the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            MyLogger.e(e);
        }
        return version;
    }

    /**
     * 获取APP图标
     * @param packageName
     * @return
     */
    public static Drawable getAppIcon(String packageName) {
        // The all-apps key gets a bundled drawable; any lookup failure, such as a package no
        // longer installed, falls back to that same drawable.
        Drawable iconDrawable;
        try {
            if (Configs.KEY_ALL_APK.equals(packageName)) {
                iconDrawable = UsageTimeApplication.getInstance().getResources().getDrawable(R.drawable.icon_all_app);
            } else {
                iconDrawable = UsageTimeApplication.getInstance().getPackageManager().getApplicationIcon(packageName);
            }
        } catch (Exception e) {
            MyLogger.e(e);
            iconDrawable = UsageTimeApplication.getInstance().getDrawable(R.drawable.icon_all_app);
        }
        return iconDrawable;
    }


    /**
     * Returns null for a null context; otherwise each installed package is looked up again through
     * isSystemApp, and one that cannot be resolved counts as non-system and is kept.
     */
    public static List<String> getInstalledApps(Context context) {
        if (context == null) {
            return null;
        } else {
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            List<String> packageNames = new ArrayList<>();
            Iterator<ApplicationInfo> iterator = installedApps.iterator();

            while(iterator.hasNext()) {
                ApplicationInfo info = iterator.next();
                //单纯的判断过滤
                if (isSystemApp(info.packageName)) {
                    continue;
                }
                packageNames.add(info.packageName);
            }

            return packageNames;
        }
    }


    /**
     * 获取APP名称
     * @param packageName
     * @return
     */
    public static String getAppName(String packageName) {
        // This default label stays when the lookup throws, for example for a package that is not
        // installed.
        String appName = "该应用已卸载";
        try {
            if (Configs.KEY_ALL_APK.equals(packageName)) {
                appName = "全部应用";
            } else {
                PackageManager pm = UsageTimeApplication.getInstance().getPackageManager();
                ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, 0);
                if (packageInfo != null) {
                    appName = (String) pm.getApplicationLabel(packageInfo);
                } else {
                    appName = "(unknown)";
                }
            }
        } catch (Exception e) {
        }

        return appName;
    }



    /**
     * 该应用是否存在
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isInstalled(Context context, String packageName) {
        // Any exception from the lookup, including a missing package, is logged and reported as
        // not installed.
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            MyLogger.e(e);
            return false;
        }
    }

    /**
     * 判断一个应用是不是系统应用，注意和isSystemAppWithFilter区分
     * @param packageName
     * @return
     */
    public static boolean isSystemApp(String packageName) {
        try {
            PackageManager pm = UsageTimeApplication.getInstance().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // 是系统应用
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                return true;
            }
        } catch (Exception e) {
            MyLogger.w("PackageUtils", packageName + "can't find appName");
        }
        return false;
    }

    /**
     * Same flag test as isSystemApp, but only while Configs.ConfigFilterSysApp is on; with it off
     * the answer is always false.
     */
    public static boolean isSystemAppWithFilter(String packageName) {
        if (Configs.ConfigFilterSysApp) {
            //去除系统应用
            try {
                PackageManager pm = UsageTimeApplication.getInstance().getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                // 是系统应用
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    return true;
                }
            } catch (Exception e) {
                MyLogger.w("PackageUtils", packageName + "can't find appName");
            }
        }
        return false;
    }


    /**
     * time 毫秒
     * @param time
     * @return
     */
    public static String getAppUsageTime(long time) {
        // Seconds are truncated and hours are not capped at 24. For 3900000 ms (65 min):
        // MIN_TIME_STYLE gives "65" plus onlyMin, and ALL_TIME_STYLE2 gives "01" hour "05" onlyMin.
        if (Configs.TimeStyle == Configs.MIN_TIME_STYLE) {
            return time/(1000*60) + WxhLib.getString(R.string.onlyMin);
        } else if (Configs.TimeStyle == Configs.ALL_TIME_STYLE2) {
            long minute  = (time/(1000*60)) % 60;
            long hour  = (time/(1000*60)/60);
            String minStr = "" + minute;
            if (minute < 10) minStr = "0" + minute;
            String hourStr = "" + hour;
            if (hour < 10) hourStr = "0" + hour;

            return hourStr + WxhLib.getString(R.string.hour)  + minStr + WxhLib.getString(R.string.onlyMin);

        } else {
            // Default style drops zero parts: 7200000 ms gives hour 2, minute 0, so only "2" plus
            // the hour string; under 60000 ms both are 0 and the less1min text is used.
            long minute  = (time/(1000*60)) % 60;
            long hour  = (time/(1000*60)/60);

            String value;
            if (hour == 0 && minute != 0) {
                value = minute + WxhLib.getString(R.string.onlyMin) ;
            } else if (hour != 0 && minute == 0) {
                value = hour + WxhLib.getString(R.string.hour);
            } else if (hour == 0 && minute == 0) {
                value = WxhLib.getString(R.string.less1min);
            } else {
                // Both parts non-zero, e.g. 3900000 ms is 1 hour 5 minutes, using the min string
                // here rather than onlyMin.
                value = hour + WxhLib.getString(R.string.hour) + minute + WxhLib.getString(R.string.min) ;
            }

            return value;
        }
    }

    /**
     * time 毫秒
     * @param time
     * @return
     */
    public static int[] getAppUsageTimeValue(long time) {

        // Returns {hour, minute} with seconds truncated and hours uncapped; 3900000 ms gives {1,
        // 5}.
        int[] values = new int[2];
        long minute  = (time/(1000*60)) % 60;
        long hour  = (time/(1000*60)/60);

        values[0] = (int) hour;
        values[1] = (int) minute;

        return values;
    }

}
