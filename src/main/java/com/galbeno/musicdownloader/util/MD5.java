/*
 * Returns the lowercase hex MD5 digest of a string, or an empty string for null or empty input.
 */
package com.galbeno.musicdownloader.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5摘要
 */
public class MD5 {
    /**
     * 功能描述:md5摘要
     *
     * @param text  待处理文本
     * @return 返回十六进制摘要文本
     */
    public static String md5(String text) {
        String result = "";
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text is hashed in that
            // encoding.
            byte[] digest = md5.digest(text.getBytes());
            for (byte b : digest) {
                //与运算
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                // Pads single-digit bytes such as 0x0a to 0a, so the 16 digest bytes give 32
                // characters.
                if (str.length() == 1) {
                    result += "0";
                }
                result += str;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
