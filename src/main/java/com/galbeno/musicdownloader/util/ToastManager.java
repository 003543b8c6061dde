/*
 * Shows vertically centred short toasts through static methods. Each call builds a fresh Toast
 * from the context captured at class load, sets its text and duration, and shows it only if more
 * than 2000 ms have passed since the last toast shown. Calls inside that window are dropped, not
 * queued.
 */
package com.galbeno.musicdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.galbeno.musicdownloader.base.MApp;

public class ToastManager extends Activity {

    /**
     * Read once when the class is initialised. If it is null, checkToast never creates a Toast,
     * and toast stays null.
     */
    private static final Context context = MApp.Companion.getMdContext();
    private static Toast toast;
    private static long lastToastTime = 0;

    private ToastManager() {

    }


    /**
     * Toast提示持续时间,默认Toast.LENGTH_SHORT
     */
    public enum ToastDisplayTime {
        /**
         * 提示持续时间较长
         */
        TOAST_DISPLAY_LONG,
        /**
         * 提示持续时间较短
         */
        TOAST_DISPLAY_SHORT
    }


    private static void checkToast() {

        if (context != null) {
            // A new Toast replaces the reference on every call; the previous one is not cancelled.
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
    }


    private static void setToastDisplayTime(ToastDisplayTime toastDisplayTime) {

        // Any value other than TOAST_DISPLAY_LONG, null included, gives the short duration.
        if (toastDisplayTime == ToastDisplayTime.TOAST_DISPLAY_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
    }


    /**
     * 公共展示方法
     *
     * @param message string
     * @param toastDisplayTime int
     */
    private static void show(String message, ToastDisplayTime toastDisplayTime) {
        checkToast();
        toast.setText(message);
        setToastDisplayTime(toastDisplayTime);
        //修改展示位置
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // For example, after a toast shown at t=0, a call at t=1500 is dropped and one at t=2001
        // is shown; lastToastTime moves only when a toast is shown.
        if (System.currentTimeMillis() - lastToastTime > 2000) {
            lastToastTime = System.currentTimeMillis();
            toast.show();
        }
    }

    /**
     * This overload takes a string resource id, which setText(int) resolves.
     */
    private static void show(int message, ToastDisplayTime toastDisplayTime) {
        checkToast();
        toast.setText(message);
        setToastDisplayTime(toastDisplayTime);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if (System.currentTimeMillis() - lastToastTime > 2000) {
            lastToastTime = System.currentTimeMillis();
            toast.show();
        }
    }

    /**
     * Only the short-duration entry points are public.
     */
    public static void showShort(String message) {
        show(message, ToastDisplayTime.TOAST_DISPLAY_SHORT);
    }

    public static void showShort(int message) {
        show(message, ToastDisplayTime.TOAST_DISPLAY_SHORT);
    }

}
