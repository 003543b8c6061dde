/*
 * Formats a millisecond duration as clock text with one shared StringBuilder and Formatter, which
 * are reset on each call.
 */
package com.galbeno.musicdownloader.util;

import java.util.Formatter;
import java.util.Locale;

public class TimeFormatUtil {
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * 转换毫秒时间
     * @param msTime 毫秒
     * @return 时间格式
     */
    public static String formatMs(long msTime) {
        if (msTime < 0) {
            return "--:--";
        }
        long seconds = (msTime % (60 * 1000)) / 1000;
        long minutes = (msTime % (60 * 60 * 1000)) / (60 * 1000);
        // Hours are taken modulo 24, so whole days drop out; 3,725,000 ms gives 1:02:05, and
        // 65,000 ms gives 01:05.
        long hours = (msTime % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        // The formatter appends to the shared builder, so it is emptied before each format.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
}
