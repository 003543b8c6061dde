/*
 * Keeps a single now-playing notification. show posts at once with whatever bitmap the song
 * carries, then asks the image loader for the cover and posts again when it arrives, but only
 * while the notification is still visible. coverSongId and cover remember the last song's cover,
 * so a repeated show for the same song reposts without loading again. cancel clears visible and
 * removes the notification.
 */
package com.lzx.sdkLibrary.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lzx.sdkLibrary.imageloader.ImageLoaderCallBack;
import com.lzx.sdkLibrary.imageloader.ImageLoaderStrategy;
import com.lzx.sdkLibrary.provider.SongInfo;

/**
 * The now-playing notification: title = song name, text = artist, large icon = the cover loaded
 * through the registered image loader (the notification is posted again when it arrives).
 */
public class PlayerNotification {

    /**
     * With one fixed id, each post replaces the earlier notification rather than adding another.
     */
    public static final int NOTIFICATION_ID = 0x5d10;

    private final Context context;
    private final ImageLoaderStrategy imageLoader;
    /**
     * Set by show and cleared by cancel; a cover that arrives late is posted only while this is
     * true.
     */
    private boolean visible = false;
    /**
     * Id of the song whose cover is held in cover; it is compared with equals against the song of
     * every later show and callback.
     */
    private String coverSongId;
    private Bitmap cover;

    public PlayerNotification(Context context, ImageLoaderStrategy imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void show(final SongInfo song) {
        if (song == null) {
            return;
        }
        visible = true;
        // Same song as before: the cached cover is reused, which may still be null if loading has
        // not finished.
        if (song.getSongId().equals(coverSongId)) {
            post(song, cover);
            return;
        }
        coverSongId = song.getSongId();
        // May be null, in which case the first post has no large icon until the loader delivers
        // one.
        cover = song.getSongCoverBitmap();
        post(song, cover);
        // An albumIcon set to "" is not null, so it wins over songCover and the isEmpty check
        // below then skips loading.
        String url = song.getAlbumIcon() != null ? song.getAlbumIcon() : song.getSongCover();
        if (imageLoader == null || TextUtils.isEmpty(url)) {
            return;
        }
        imageLoader.loadImage(context, url, new ImageLoaderCallBack() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // A cover that arrives after a song change or a cancel is dropped.
                if (bitmap == null || !song.getSongId().equals(coverSongId)) {
                    return;
                }
                cover = bitmap;
                if (visible) {
                    post(song, cover);
                }
            }

            // A failed load leaves the notification as it was first posted.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }
        });
    }

    public void cancel() {
        visible = false;
        // coverSongId and cover are kept, so showing the same song again reposts with the cached
        // cover.
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }

    private void post(SongInfo song, Bitmap largeIcon) {
        // Falls back to the album artist when the artist is empty.
        String artist = TextUtils.isEmpty(song.getArtist()) ? song.getAlbumArtist() : song.getArtist();
        // setOnlyAlertOnce keeps the repost made when a cover arrives from alerting the user
        // again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId())
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(song.getSongName())
                .setContentText(artist)
                .setLargeIcon(largeIcon)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            // Notification permission refused: playback goes on without it.
        }
    }

    /**
     * The channel the app creates, named by its string resource "notification_channel_id".
     */
    private String channelId() {
        // getIdentifier yields 0 when the app defines no such string, and getString then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier("notification_channel_id", "string",
                context.getPackageName()));
    }
}
