/*
 * isEmpty rejects null and ""; isBlankOrNull also rejects whitespace-only text such as "  ".
 */
package cn.gartero.wxhlib.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlankOrNull(String str) {
        return str == null || str.trim().length() == 0;
    }
}
