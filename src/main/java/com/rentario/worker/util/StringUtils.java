/*
 * Provides checks for empty strings and Chinese phone formats, plus the MD5 hex digest used for
 * passwords.
 */
package com.rentario.worker.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    public static boolean isEmpty(String str) {
        // Only null or zero length counts as empty; whitespace does not, so callers trim first.
        return str == null || str.length() == 0;
    }

    /**
     * 大陆手机号：11位，以1开头，第二位为3到8（与CipherActivity的校验相同）。
     */
    public static boolean isMobileNumber(String phone) {
        // For example, 13800000001 matches, while 12800000001 fails on the second digit; a null
        // argument throws.
        return phone.matches("[1][345678]\\d{9}");
    }

    /**
     * 带区号的固定电话，如 010-12345678、0755-1234567，区号后的横线可省略。
     */
    public static boolean isTelephone(String phone) {
        // A leading 0 is required, so a mobile number never matches this pattern.
        return phone.matches("0\\d{2,3}-?\\d{7,8}");
    }

    // 手机号或固定电话
    public static boolean isPhoneNumber(String phone) {
        return isMobileNumber(phone) || isTelephone(phone);
    }

    /**
     * 密码摘要：UTF-8字节的MD5，32位小写十六进制。服务端用同样的摘要比对。
     */
    public static String encrypt(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, and %02x pads it to two
                // digits, so 16 bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this branch is not
            // expected; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
