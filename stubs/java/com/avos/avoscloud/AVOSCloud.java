package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for LeanCloud (not served here): the cloud store is kept on the device, one JSON file
 * per class under the app's files folder, and files are copied beside it. Callbacks arrive on the
 * main thread, as the real SDK delivers them.
 */
public class AVOSCloud {
    private static Context applicationContext;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void initialize(Context context, String appId, String appKey) {
        applicationContext = context.getApplicationContext();
    }

    static File storeDir() {
        File dir = new File(applicationContext.getFilesDir(), "leancloud");
        dir.mkdirs();
        return dir;
    }

    static void onMain(Runnable runnable) {
        MAIN.post(runnable);
    }
}
