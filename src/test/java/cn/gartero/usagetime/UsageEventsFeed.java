/*
 * Feeds Robolectric's package-manager and usage-stats shadows. install registers an app with its
 * label, while event and session add usage events at times built by at from a day offset and a
 * local time of day. Tests call these before opening a screen, so the app's first read of the
 * system's usage events sees them.
 */
package cn.gartero.usagetime;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test data: installed apps and the usage events the system would report for them.
 */
public class UsageEventsFeed {
    /**
     * Event type codes passed to addEvent; session uses the first two, and the other two mark
     * notifications and unlocks.
     */
    public static final int FOREGROUND = 1;
    public static final int BACKGROUND = 2;
    public static final int NOTIFICATION = 12;
    public static final int UNLOCK = 18;

    public static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The time of hour:minute:second on the day daysAgo days before today. */
    public static long at(int daysAgo, int hour, int minute, int second) {
        // Uses the default time zone: at(1, 20, 0, 0) is 20:00:00.000 yesterday, local time;
        // stepping the date first keeps month ends right.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static void event(String pkg, long time, int type) {
        usageStats().addEvent(pkg, time, type);
    }

    /** A foreground / background pair. */
    public static void session(String pkg, long start, long end) {
        event(pkg, start, FOREGROUND);
        event(pkg, end, BACKGROUND);
    }

    /**
     * Looked up on each call from the current application, so it follows the application of the
     * running test.
     */
    private static ShadowUsageStatsManager usageStats() {
        return shadowOf((UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE));
    }
}
