/*
 * Decodes backslash-u escapes in a single left-to-right pass and copies every other character
 * unchanged.
 */
package com.galbeno.musicdownloader.util;

public class UnicodeUtils {

    /**
     * Turns \\uXXXX escapes into characters; other text stays as it is, null stays null.
     */
    public static String decode(String text) {
        // Text without any escape is returned as the same instance, with no copy made.
        if (text == null || text.indexOf("\\u") < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2)) {
                // Each escape becomes exactly one char, so a surrogate pair needs two escapes.
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int start) {
        for (int i = start; i < start + 4; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
