/*
 * Starts activities with a shared slide-in transition and opens URIs in an external viewer. Every
 * startIntent overload funnels into the four-argument form, which builds an explicit Intent,
 * optionally attaches extras, starts the activity, applies the push_left animations and optionally
 * finishes the caller.
 */
package com.galbeno.musicdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbeno.musicdownloader.R;

/**
 * 类描述：界面切换动画
 */
public class ActivityUtils {

    /**
     * 屏幕右进动画
     */
    public static void pushFromRight(@NonNull Activity activity) {
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void startIntent(@NonNull Context context, @NonNull Class<?> cls) {
        startIntent(context, cls, false);
    }

    public static void startIntent(@NonNull Context context, @NonNull Class<?> cls, boolean finish) {
        startIntent(context, null, cls, finish);
    }

    public static void startIntent(@NonNull Context context,
                                   @Nullable Bundle bundle,
                                   @NonNull Class<?> cls,
                                   boolean finish) {
        try {
            Intent intent = new Intent(context, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
            // The cast requires the context to be an Activity, and the transition is set right
            // after startActivity so it applies to that launch. Any exception is printed and
            // swallowed, so a failure here also skips finish.
            pushFromRight((Activity) context);
            if (finish) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开浏览器
     */
    public static void startUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Only the launch is guarded, so a device with no app for the URI fails silently.
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
