package com.galbeno.musicdownloader.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 状态栏设置. Failures are ignored: the status bar then keeps what it had.
 */
public class StatusBarUtils {

    /**
     * Transparent status bar with the content laid out beneath it (full-screen pages such as the splash).
     */
    public static void transitionStatusBar(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            prepare(window);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Colours the status bar with a colour or drawable resource.
     *
     * @param res         a colour resource, or a drawable resource (such as a gradient)
     * @param transparent true: the resource becomes the window background and the status bar turns
     *                    transparent so that background shows behind it; false: the status bar takes
     *                    the colour itself (a drawable that is not a plain colour is then used as with true)
     */
    public static void setColor(Activity activity, int res, boolean transparent) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            Window window = activity.getWindow();
            Drawable drawable;
            if ("color".equals(activity.getResources().getResourceTypeName(res))) {
                drawable = new ColorDrawable(ContextCompat.getColor(activity, res));
            } else {
                drawable = ContextCompat.getDrawable(activity, res);
            }
            if (drawable == null) {
                return;
            }
            prepare(window);
            if (!transparent && drawable instanceof ColorDrawable) {
                window.setStatusBarColor(((ColorDrawable) drawable).getColor());
            } else {
                window.setBackgroundDrawable(drawable);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * @param transparent true: as {@link #transitionStatusBar(Activity)}, the colour is not used;
     *                    false: the status bar takes the colour resource
     * @param darkText    dark status bar icons for a light colour (Android 6 and later)
     * @param colorRes    colour resource
     */
    public static void setStatusColor(Activity activity, boolean transparent, boolean darkText, int colorRes) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            Window window = activity.getWindow();
            if (transparent) {
                transitionStatusBar(activity);
            } else {
                prepare(window);
                window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                int flags = decor.getSystemUiVisibility();
                flags = darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decor.setSystemUiVisibility(flags);
            }
        } catch (Exception ignored) {
        }
    }

    private static void prepare(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
}
