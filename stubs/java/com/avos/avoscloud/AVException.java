package com.avos.avoscloud;

/**
 * Stand-in for LeanCloud (not served here): an error of a cloud call.
 */
public class AVException extends Exception {
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int INVALID_PHONE_NUMBER = 127;
    public static final int INVALID_SMS_CODE = 603;
    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
