package cn.gartero.wxhlib.utils;

import android.os.Build;
import android.provider.Settings;

import cn.gartero.wxhlib.WxhLib;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtils {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * A UUID derived from the device's ANDROID_ID, so it stays the same for this device.
     */
    public static String getUUID() {
        String androidId = Settings.Secure.getString(WxhLib.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((androidId + Build.SERIAL).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
