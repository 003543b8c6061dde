/*
 * Debounces clicks across the app through one static timestamp: a call succeeds only when more
 * than 500 ms have passed since the last success.
 */
package com.galbeno.musicdownloader.util;

public class ClickUtils {

    private static long lastClickTime;

    /**
     * 不能快速执行多次
     */
    public static boolean doRealClick() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) > 500) {
            lastClickTime = currentTime;
            return true;
        } else {
            return false;
        }
    }

}
