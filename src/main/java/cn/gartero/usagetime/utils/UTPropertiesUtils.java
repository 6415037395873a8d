/*
 * Lazily loads a properties file from the app assets, named by Configs.PROPERTIES_FILE, and serves
 * lookups from it through one shared instance, including the app info version as an integer.
 */
package cn.gartero.usagetime.utils;

import cn.gartero.usagetime.Configs;
import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.logger.MyLogger;

import java.io.InputStream;
import java.util.Properties;

public class UTPropertiesUtils {
    private static final String PROPERTY_APPINFO_V = "appinfo_version";
    private static UTPropertiesUtils configUtil;
    private Properties properties;

    private UTPropertiesUtils() {}

    public static UTPropertiesUtils getInstance() {
        if (configUtil == null) {
            configUtil = new UTPropertiesUtils();
        }
        return configUtil;
    }

    /**
     * Returns -1 when the value is missing or is not an integer: a null from getProperty, or text
     * such as "abc", makes parseInt throw, and the exception is logged.
     */
    public int getAppInfoVersion() {
        int version = -1;
        try {
            String str = getProperty(PROPERTY_APPINFO_V);
            version = Integer.parseInt(str);
        } catch (Exception e) {
            MyLogger.e(e);
        }
        return version;
    }

    public String getProperty(String key) {
        // The Properties object is assigned before loading, so if opening or loading fails, this
        // call returns null but later calls skip the load and look up in whatever the object
        // holds.
        if (properties == null) {
            try {
                properties = new Properties();
                InputStream inputStream = WxhLib.mContext.getAssets().open(Configs.PROPERTIES_FILE);
                properties.load(inputStream);
            } catch (Exception e) {
                MyLogger.e(e);
                return null;
            }
        }

        return properties.getProperty(key);
    }
}
