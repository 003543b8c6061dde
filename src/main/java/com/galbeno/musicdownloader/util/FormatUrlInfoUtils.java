/*
 * Rewrites each hex-id .../index.m3u8 segment of a URL into a direct .mp3 path.
 */
package com.galbeno.musicdownloader.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description:地址解析
 */
public class FormatUrlInfoUtils {
    public static String convertUrl(String url) {
        Pattern p = Pattern.compile("/[0-9a-f]+(/audios)?/([0-9a-f]+)/index.m3u8");
        Matcher m = p.matcher(url);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String rs = m.group();
            rs = rs.replace("/index.m3u8", ".mp3");
            boolean contains = rs.contains("/audios");
            // Example: /ab12/audios/cd34/index.m3u8 becomes /audios/cd34.mp3, and
            // /ab12/cd34/index.m3u8 becomes /cd34.mp3.
            m.appendReplacement(sb, (contains ? "/audios" + rs.split("/audios")[1] : "/" + rs.substring(rs.lastIndexOf("/") + 1)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

}
