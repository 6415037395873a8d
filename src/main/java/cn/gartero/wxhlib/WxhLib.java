/*
 * Holds the library's process-wide state: the application context, the debug flag and a home
 * directory under the app's internal files directory. init must run before anything else, because
 * it stores the application, gives WxhHandler the main looper, sets up PreferenceUtils and fixes
 * HOME_PATH, and the other helpers and the logger read these fields.
 */
package cn.gartero.wxhlib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.WxhHandler;

import java.io.File;

public class WxhLib {
    public static Application application;

    public static String HOME_PATH;

    public static Context mContext;
    /**
     * Stays true until init overwrites it; MyLogger echoes to logcat only while it is set.
     */
    public static boolean isDebug = true;

    public static void init(Application application, String appName, boolean isDebug) {
        WxhLib.application = application;
        mContext = application;
        WxhLib.isDebug = isDebug;
        WxhHandler.init(application.getMainLooper());
        PreferenceUtils.init(application, appName);
        initDirectory(application, appName);
    }

    public static String getString(int res) {
        return application.getString(res);
    }

    public static void toast(String text) {
        if (StringUtils.isEmpty(text)) return;
        Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
    }

    private static void initDirectory(Context context, String appName) {
        File file = new File(context.getFilesDir() + "/" + appName + "/");
        // mkdir creates only this last level, and HOME_PATH is set whether or not it succeeds.
        if (!file.exists()) file.mkdir();
        HOME_PATH = file.getAbsolutePath();
    }

    public static boolean joinQQGroup(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + "YOUR_QQ_GROUP_KEY"));
        // Returns false instead of throwing when no activity can handle the intent or the start
        // fails.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
