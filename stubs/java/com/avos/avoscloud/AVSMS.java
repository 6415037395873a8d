package com.avos.avoscloud;

import android.util.Log;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for LeanCloud's SMS service (not served here): no message is sent. A requested
 * 6-digit code is kept for the number and printed to the log, and verifying compares with it.
 */
public class AVSMS {
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void requestSMSCodeInBackground(String phone, AVSMSOption option, RequestMobileCodeCallback callback) {
        if (phone == null || !phone.matches("\\d{11}")) {
            AVOSCloud.onMain(() -> callback.done(new AVException(AVException.INVALID_PHONE_NUMBER, "Invalid phone number")));
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        CODES.put(phone, code);
        Log.i("AVSMS", "SMS code for " + phone + " (" + option.getTemplateName() + "): " + code);
        AVOSCloud.onMain(() -> callback.done(null));
    }

    public static void verifySMSCodeInBackground(String code, String phone, AVMobilePhoneVerifyCallback callback) {
        boolean valid = code != null && code.equals(CODES.get(phone));
        if (valid) CODES.remove(phone);
        AVOSCloud.onMain(() -> callback.done(valid ? null : new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code")));
    }
}
