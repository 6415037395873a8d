/*
 * Wraps one SharedPreferences file in static getters and putters for int, String, long, float and
 * boolean values. init must run first, since every method reads the static settings field it sets.
 * Each put opens a fresh editor and commits synchronously, returning whether the write reached
 * storage. The delete, clear, contains and getAll methods are instance methods that work on the
 * same shared static file.
 */
package cn.gartero.wxhlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * @describe SharedPreference封装
 */
public class PreferenceUtils {

    /**
     * Shared by all methods; holds whichever file the last init call opened, so a second init
     * switches every caller to the new file.
     */
    private static SharedPreferences settings;//SharedPreferences对象

    public static void init(Context context, String preferenceName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * 获取int类型值
     */
    public static int getIntValue(String key, int defvalue) {
        return settings.getInt(key, defvalue);
    }

    /**
     * 存储int类型值
     */
    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = settings.edit();
        // commit writes on the calling thread and returns false if the write fails, unlike apply.
        return editor.putInt(key, value).commit();
    }


    /**
     * 获取String类型值
     */
    public static String getStringValue(String key, String defvalue) {
        return settings.getString(key, defvalue);
    }

    /**
     * 存储String类型值
     */
    public static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = settings.edit();
        return editor.putString(key, value).commit();
    }


    /**
     * 获取Long类型值
     */
    public static long getLongValue(String key, long defvalue) {
        return settings.getLong(key, defvalue);
    }

    /**
     * 存储Long类型值
     */
    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = settings.edit();
        return editor.putLong(key, value).commit();
    }

    /**
     * 获取Float类型值
     */
    public static float getFloatValue(String key, float defvalue) {
        return settings.getFloat(key, defvalue);
    }

    /**
     * 存储float类型值
     */
    public static boolean putFloat(String key, float value) {
        SharedPreferences.Editor editor = settings.edit();
        return editor.putFloat(key, value).commit();
    }

    /**
     * 获取Boolean类型值
     */
    public static boolean getBooleanValue(String key, boolean defvalue) {
        return settings.getBoolean(key, defvalue);
    }

    /**
     * 存储boolean类型值
     */
    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        return editor.putBoolean(key, value).commit();
    }

    /**
     * 删除指定的key
     */
    public boolean delete(String key) {
        SharedPreferences.Editor editor = settings.edit();
        return editor.remove(key).commit();
    }

    /**
     * 删除所有的key
     */
    public boolean clear() {
        SharedPreferences.Editor editor = settings.edit();
        // Removes every key in the file, not only those written through this class.
        return editor.clear().commit();
    }

    public boolean contains(String key) {
        return settings.contains(key);
    }

    public Map getAll() {
        return settings.getAll();
    }

}
