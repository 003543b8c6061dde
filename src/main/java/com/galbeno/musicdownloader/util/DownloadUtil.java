/*
 * Builds and enqueues a system DownloadManager request for one song as soon as the object is
 * constructed. The user's switches decide the allowed networks and notification behaviour. The
 * file goes to the configured download folder under the song name, and getExtName picks the file
 * extension from the end of the download URL.
 */
package com.galbeno.musicdownloader.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galbeno.musicdownloader.R;
import com.lzx.sdkLibrary.provider.SongInfo;

import java.io.File;

/**
 * description:系统下载
 */
public class DownloadUtil {

    private Context mContext;
    private SongInfo songInfo;
    private long downloadId;
    private DownloadManager downloadManager;

    public DownloadUtil(Context context, SongInfo songInfo) {
        this.mContext = context;
        this.songInfo = songInfo;
        // Constructing the object is what starts the download; there is no separate start call.
        downloadSong(songInfo);
    }

    /**
     * 下载逻辑
     */

    private void downloadSong(SongInfo songInfo) {
        try {
            // This toast appears before any step can fail, so a failed request shows it followed
            // by the failure toast.
            ToastManager.showShort(mContext.getString(R.string.toast_start_download));
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(songInfo.getDownloadUrl()));

            //设置允许使用的网络类型：移动网络和wifi，或仅wifi
            if (SwitchUtils.isNetWorkDownload()) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);
            } else {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                ToastManager.showShort(mContext.getString(R.string.str_download_only_wifi));
            }
            //禁止漫游时下载
            request.setAllowedOverRoaming(false);

            if (SwitchUtils.isShowDownloadNoti()) {
                if (SwitchUtils.isCleanNotiAfterDownload()) {
                    // VISIBLE shows the notification only while the download runs and removes it
                    // on completion, while VISIBLE_NOTIFY_COMPLETED keeps it afterwards.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                } else {
                    request.setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }

            } else {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }

            request.setTitle(songInfo.getSongName());
            request.setDescription(mContext.getString(R.string.str_downloading));
            request.setVisibleInDownloadsUi(true);
            //在文件扫描中可见
            request.allowScanningByMediaScanner();
            //配置下载路径
            File dir = new File(SwitchUtils.getDownloadPath());
            // The folder is created so the destination directory exists before its path is handed
            // to the request.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            request.setDestinationUri(Uri.fromFile(new File(SwitchUtils.getDownloadPath(),
                    getExtName(
                            songInfo.getDownloadUrl(),
                            // a separator in the name would leave the download folder
                            songInfo.getSongName().replace(File.separatorChar, '_')))));
            //获取DownloadManager
            if (downloadManager == null) {
                downloadManager = (DownloadManager) mContext.getSystemService(
                        Context.DOWNLOAD_SERVICE);
            }
            if (downloadManager != null) {
                //将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，通过该id可以取消任务，重启任务、获取下载的文件等等
                downloadId = downloadManager.enqueue(request);
            }
        } catch (Exception e) {
            // Any exception, for example from a null download URL or song name, ends with this
            // toast and nothing is enqueued.
            ToastManager.showShort(mContext.getString(R.string.download_fail));
        }
    }

    /**
     * Matching is case-insensitive on the URL's end. A URL ending in ogg1/ gives name.ogg and one
     * ending in flac/ gives name.flac. Any other non-empty URL gives name.mp3, the same result the
     * mp3 checks give. An empty or null URL returns the name unchanged.
     */
    public String getExtName(String url, String name) {
        if (!TextUtils.isEmpty(url)) {
            if (url.toLowerCase().endsWith("mp3/")
                    || url.toLowerCase().endsWith("mp31/")
                    || url.toLowerCase().endsWith("mp32/")) {
                return name + ".mp3";
            }
            if (url.toLowerCase().endsWith("ogg/")
                    || url.toLowerCase().endsWith("ogg1/")
                    || url.toLowerCase().endsWith("ogg2/")) {
                return name + ".ogg";
            }
            if (url.toLowerCase().endsWith("flac/")) {
                return name + ".flac";
            }
            return name + ".mp3";
        }
        return name;
    }

}
