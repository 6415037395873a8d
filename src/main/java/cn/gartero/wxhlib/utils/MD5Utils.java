package cn.gartero.wxhlib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * The 32 lower-case hex digits of the MD5 of the UTF-8 bytes.
     */
    public static String encrypt32bit(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The middle 16 hex digits of the 32-digit form.
     */
    public static String encrypt16bit(String plain) {
        return encrypt32bit(plain).substring(8, 24);
    }
}
