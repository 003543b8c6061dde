/*
 * Reads user switches and the download folder from the SPUtils singleton, so
 * SPUtils.createInstance must have run before any call. Each int switch counts as on for the
 * values 0 or 2. An unset key reads as 0, so every int switch starts on. The download path comes
 * from shared public storage when AndroidUtils.isAbove29() is true; otherwise it comes from a
 * stored setting, with the public folder as the fallback.
 */
package com.galbeno.musicdownloader.util;

import android.os.Environment;

import com.galbeno.musicdownloader.general.Cons;

import java.io.File;

public class SwitchUtils {

    /**
     * 是否下载完成清理通知栏
     */
    public static boolean isCleanNotiAfterDownload() {
        // An unset key reads as true through getBooleanKeyValue.
        return SPUtils.getInstance().getBooleanKeyValue("status_download_finish_clean_noti");
    }

    /**
     * 当前网络类型是否可以播放
     */
    public static boolean isNetWorkPlay() {
        int status = SPUtils.getInstance().getIntKeyValue("status_network_play");
        // A stored 1, or any value other than 0 and 2, reads as off.
        return status == 0 || status == 2;
    }

    /**
     * 当前网络类型是否可以下载
     */
    public static boolean isNetWorkDownload() {
        int status = SPUtils.getInstance().getIntKeyValue("status_network_download");
        return status == 0 || status == 2;
    }

    /**
     * 是否显示下载进度通知栏
     */
    public static boolean isShowDownloadNoti() {
        int status = SPUtils.getInstance().getIntKeyValue("status_noti_show");
        return status == 0 || status == 2;
    }

    /**
     * 删除前是否提示
     */
    public static boolean isShowDeleteTip() {
        int status = SPUtils.getInstance().getIntKeyValue("status_delete_tip");
        return status == 0 || status == 2;
    }

    /**
     * 下载路径
     */
    public static String getDownloadPath() {

        if (AndroidUtils.isAbove29()) {
            return publicFileDirectory(Cons.APP.DEFAULT_PATH_Q);
        } else {
            // The stored path is returned only if it exists or can be created now.
            String res = SPUtils.getInstance().getStringKeyValue("download_path", Cons.APP.DEFAULT_PATH);
            File target = new File(res);
            if (target.exists()) {
                return res;
            } else {
                // If the stored path cannot be created, the public DEFAULT_PATH_Q directory is used.
                return target.mkdirs() ? res : publicFileDirectory(Cons.APP.DEFAULT_PATH_Q);
            }
        }
    }

    private static String publicFileDirectory(String path) {
        // getExternalStoragePublicDirectory resolves the name under the shared storage root; the
        // result of mkdirs is not checked.
        File file = new File(Environment.getExternalStoragePublicDirectory(path).getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
