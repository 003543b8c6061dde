/*
 * Helpers for songs stored on the device: reading a file's duration, trimming its extension and
 * deleting it. deleteSingle chains the file deletion with removal of the matching MediaStore row
 * and reports the outcome as one boolean through RxJava.
 */
package com.galbeno.musicdownloader.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.galbeno.musicdownloader.general.RxTransformer;
import com.lzx.sdkLibrary.provider.SongInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * description:本地音乐
 */
public class FileUtils {
    /**
     * 获取文件时长
     */
    public static long getAudioFileDuration(String path) {
        long duration = 0L;
        if (path == null || path.isEmpty()) {
            return duration;
        }
        // The player is prepared synchronously to read the duration in milliseconds, and any
        // failure leaves 0. After the try the player is stopped, reset and released.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception ignored) {
        }
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        return duration;
    }

    /**
     * 获取不带后缀名称的歌曲路径
     */
    public static String getPathFromName(String path) {
        // Cuts at the last dot, so /music/a.b.mp3 gives /music/a.b; a path without a dot throws
        // StringIndexOutOfBoundsException.
        return path.substring(0, path.lastIndexOf("."));
    }

    /**
     * 删除单个文件
     */
    public static boolean deleteFile(String path) {
        boolean isDelete = false;
        File file = new File(path);
        try {
            // Missing paths and directories are not deleted and return false.
            if (file.exists() && file.isFile()) {
                isDelete = file.delete();
            }
        } catch (Exception ignored) {

        }
        return isDelete;
    }

    /**
     * 删除数据库中的数据
     */
    public static boolean deleteMusicFromDb(Context context, String filePath) {
        ContentResolver resolver = context.getContentResolver();
        String where = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = new String[]{filePath};
        // Removes the MediaStore audio rows whose DATA column equals the path; true means at least
        // one row was removed.
        int rows = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
        return rows > 0;
    }

    public static Disposable deleteSingle(FragmentActivity activity,
                                          SongInfo songInfo,
                                          Consumer<Boolean> onNext,
                                          Consumer<Throwable> onError) {
        return Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            if (!e.isDisposed()) {
                // The index row is removed only after the file itself is deleted; if file deletion
                // fails, false is emitted and the index is left alone.
                if (deleteFile(songInfo.getSongUrl())) {
                    e.onNext(deleteMusicFromDb(activity, songInfo.getSongUrl()));
                } else {
                    e.onNext(false);
                }
                e.onComplete();
            }
        }).compose(RxTransformer.observable2Main()).subscribe(onNext, onError);
    }

}
