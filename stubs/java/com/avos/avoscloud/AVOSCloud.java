package com.avos.avoscloud;

import android.content.Context;

/**
 * Stand-in for LeanCloud (not served here): the cloud store is kept on the device, in the app's
 * files folder.
 */
public class AVOSCloud {
    static Context applicationContext;

    public static void initialize(Context context, String appId, String appKey) {
        applicationContext = context.getApplicationContext();
    }
}
