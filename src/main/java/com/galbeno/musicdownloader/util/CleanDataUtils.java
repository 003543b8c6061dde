/*
 * Measures and empties the app's cache directories by walking each tree recursively.
 * getTotalCacheSize adds up file lengths through getFolderSize and turns the total into text
 * through getFormatSize. clearAllCache empties the same directories through deleteContents. Both
 * read the external storage state again on every call, so the external cache is counted or cleared
 * only while storage is mounted at that moment.
 */
package com.galbeno.musicdownloader.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清理: the internal cache dir and, when storage is mounted, the external one.
 */
public class CleanDataUtils {

    /**
     * Total cache size as text with two decimals, e.g. "0.00KB", "1.25MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (isMounted()) {
            // getExternalCacheDir may return null, and getFolderSize counts a null directory as 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (isMounted()) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static void deleteContents(File dir) {
        // listFiles returns null for a missing directory, a plain file or on an I/O error, so such
        // a directory is skipped.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A directory is emptied before its own delete because File.delete fails on a
                // non-empty directory; the cache roots themselves are kept, and failed deletes are
                // ignored.
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // An unreadable directory yields null here and counts as 0 bytes.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * KB is the smallest unit, so an empty cache reads "0.00KB".
     */
    private static String getFormatSize(long bytes) {
        // Example: 1,310,720 bytes gives 1280 KB, which is at least 1024, so it becomes 1.25 MB
        // and reads "1.25MB".
        double kb = bytes / 1024d;
        if (kb < 1024) {
            // Locale.US keeps the decimal separator a dot whatever the device language is.
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024d;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        double gb = mb / 1024d;
        if (gb < 1024) {
            return String.format(Locale.US, "%.2fGB", gb);
        }
        return String.format(Locale.US, "%.2fTB", gb / 1024d);
    }
}
