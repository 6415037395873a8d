package cn.gartero.usagetime.utils;

import java.util.regex.Pattern;

public class PhoneFormatCheckUtils {
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isChinaPhoneLegal(String phone) {
        return phone != null && CHINA_PHONE.matcher(phone).matches();
    }
}
