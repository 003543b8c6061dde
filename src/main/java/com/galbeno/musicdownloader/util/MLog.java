/*
 * Logging entry points with empty bodies, so every message is discarded.
 */
package com.galbeno.musicdownloader.util;

public class MLog {

    public static void w(String info) {
    }

    public static void d(String info) {
    }
}
