/*
 * Static helpers that hand work to other apps through intents: opening a store page, sharing an
 * audio file or the app's store link, and setting a song as the default ringtone, plus small
 * version queries. The intent helpers return at once on a null context or empty input. Every
 * activity launch goes through start, which adds the new-task flag when the context is not an
 * activity. findAudioUri turns a file path into its MediaStore uri for sharing and for the
 * ringtone, and launch failures are caught, so callers get no exception from them.
 */
package com.galbeno.musicdownloader.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.galbeno.musicdownloader.R;

import java.io.File;

public class AndroidUtils {

    /**
     * Tried first, so an installed store app shows the page. GP_URL is the web fallback and also
     * the link that doShare sends.
     */
    private static final String MARKET_URL = "market://details?id=";
    private static final String GP_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * 打开应用商店详情页; the web page when no store app handles it.
     */
    public static void jumpGp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            // With no app for the market scheme, startActivity throws ActivityNotFoundException
            // and the web page is tried next. If that fails too, nothing happens.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(GP_URL + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Store page of this app.
     */
    public static void jumpGp(Context context) {
        if (context != null) {
            jumpGp(context, context.getPackageName());
        }
    }

    /**
     * 分享音乐文件; path is a file path or a content:// uri.
     */
    public static void shareMusic(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // A path found in MediaStore is shared as its content uri; otherwise a file uri is built
        // from the path.
        Uri uri = findAudioUri(context, path);
        if (uri == null) {
            uri = Uri.fromFile(new File(path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open a content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            start(context, Intent.createChooser(intent, context.getString(R.string.dialog_menu_share)));
        } catch (Exception ignored) {
        }
    }

    /**
     * 设置为铃声. Without the write-settings permission (Android 6 and later) its settings screen
     * opens instead.
     */
    public static void requestSetRingtone(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // Example: on API 23 or later without the permission, the settings screen for this package
        // opens and the method returns without touching the ringtone. A second call after the
        // grant is needed to set it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            try {
                start(context, new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + context.getPackageName())));
            } catch (ActivityNotFoundException ignored) {
            }
            return;
        }
        // A path with no MediaStore row leaves uri null, so nothing is set and the failure toast
        // shows.
        Uri uri = findAudioUri(context, path);
        boolean done = false;
        if (uri != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                context.getContentResolver().update(uri, values, null, null);
            } catch (Exception ignored) {
                // Marking the row is optional; the default ringtone is still set below.
            }
            try {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                // done turns true only when setting the default succeeds, whatever happened to the
                // IS_RINGTONE update.
                done = true;
            } catch (Exception ignored) {
            }
        }
        Toast.makeText(context, done ? R.string.ringtone_set : R.string.ringtone_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * 分享应用: the store link of the package (this app when it is empty).
     */
    public static void doShare(Context context, String packageName) {
        if (context == null) {
            return;
        }
        // Example: a null or empty packageName shares this app's own store link.
        String pkg = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, GP_URL + pkg);
        try {
            start(context, Intent.createChooser(intent, context.getString(R.string.dialog_menu_share)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * API level 29 is Android 10.
     */
    public static boolean isAbove29() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName and any lookup failure both give an empty string, so callers
            // never get null.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. The flag
        // goes on the intent passed in, which is the chooser when sharing.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The MediaStore audio uri of a file path (a content:// path is taken as it is); null when not found.
     */
    private static Uri findAudioUri(Context context, String path) {
        if (path.startsWith("content://")) {
            return Uri.parse(path);
        }
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // Matches the row whose DATA column equals the path exactly and reads only its _ID
            // column.
            cursor = context.getContentResolver().query(base, new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The first matching row wins. Its id appended to the external audio uri gives
                // that track's uri, for example the base uri ending in /42 for id 42.
                return ContentUris.withAppendedId(base, cursor.getLong(0));
            }
        } catch (Exception ignored) {
        } finally {
            // Runs in finally, so the cursor is closed on every path, including the return from
            // inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
