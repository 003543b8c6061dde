package com.lzx.sdkLibrary;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lzx.sdkLibrary.common.PlaybackStage;
import com.lzx.sdkLibrary.notification.PlayerNotification;
import com.lzx.sdkLibrary.provider.SongInfo;
import com.lzx.sdkLibrary.registry.SDKLibraryRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The player behind SDKLibrary.with(): a play list played one song at a time on a MediaPlayer.
 * Every state change is published through playbackState() on the main thread. Call it from the
 * main thread.
 */
public class PlayerControl {

    private final Context context;
    private final PlayerNotification notification;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<PlaybackStage> playbackState = new MutableLiveData<>();
    private final List<SongInfo> playList = new ArrayList<>();

    private MediaPlayer mediaPlayer;
    /** True once mediaPlayer is prepared (started, paused or completed). */
    private boolean prepared = false;
    private SongInfo nowPlaying;

    PlayerControl(Context context, SDKLibraryBuilder builder, SDKLibraryRegistry registry) {
        this.context = context;
        this.notification = context != null && builder.isOpenNotification()
                ? new PlayerNotification(context, registry.getImageLoader()) : null;
        dispatch(PlaybackStage.NONE, null, null);
    }

    public LiveData<PlaybackStage> playbackState() {
        return playbackState;
    }

    /**
     * Replaces the play list; the song now playing goes on.
     */
    public void updatePlayList(List<SongInfo> list) {
        playList.clear();
        if (list != null) {
            for (SongInfo song : list) {
                if (song != null) {
                    playList.add(song);
                }
            }
        }
    }

    /**
     * The paused (or completed) current song resumes; the current song still buffering is left
     * alone; any other song of the play list starts from the beginning.
     */
    public void playMusicById(String songId) {
        if (songId == null) {
            return;
        }
        boolean isCurrent = nowPlaying != null && songId.equals(nowPlaying.getSongId());
        if (isCurrent && mediaPlayer != null) {
            if (!prepared) {
                return;
            }
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                dispatch(PlaybackStage.START, nowPlaying, null);
                return;
            }
        }
        SongInfo song = findSong(songId);
        if (song == null && isCurrent) {
            song = nowPlaying;
        }
        if (song != null) {
            play(song);
        }
    }

    public void pauseMusic() {
        if (isPlaying()) {
            mediaPlayer.pause();
            dispatch(PlaybackStage.PAUSE, nowPlaying, null);
        }
    }

    public void skipToNext() {
        skip(1);
    }

    public void skipToPrevious() {
        skip(-1);
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * True while no song is loaded.
     */
    public boolean isIdle() {
        return nowPlaying == null;
    }

    /**
     * "" while nothing is loaded.
     */
    public String getNowPlayingSongId() {
        return nowPlaying == null ? "" : nowPlaying.getSongId();
    }

    public SongInfo getNowPlayingSongInfo() {
        return nowPlaying;
    }

    public long getPlayingPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0L;
    }

    /**
     * The player's duration once prepared, else the song's own duration (0 with no song).
     */
    public long getDuration() {
        if (mediaPlayer != null && prepared) {
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                return duration;
            }
        }
        return nowPlaying == null ? 0L : nowPlaying.getDuration();
    }

    /**
     * Drops the song from the play list. If it is the current song, playback stops (STOP) and
     * nothing is loaded any more.
     */
    public void removeSongInfo(String songId) {
        if (songId == null) {
            return;
        }
        Iterator<SongInfo> iterator = playList.iterator();
        while (iterator.hasNext()) {
            if (songId.equals(iterator.next().getSongId())) {
                iterator.remove();
            }
        }
        if (nowPlaying != null && songId.equals(nowPlaying.getSongId())) {
            SongInfo removed = nowPlaying;
            releasePlayer();
            nowPlaying = null;
            dispatch(PlaybackStage.STOP, removed, null);
        }
    }

    /**
     * The player keeps no listeners of its own: screens observe playbackState(), and those
     * observers go with their screen's lifecycle, so there is nothing to drop.
     */
    public void clearPlayerEventListener() {
    }

    /** Called when SDKLibrary.init replaces this player. */
    void release() {
        releasePlayer();
        if (notification != null) {
            notification.cancel();
        }
    }

    private void skip(int step) {
        if (playList.isEmpty()) {
            return;
        }
        int size = playList.size();
        int index = nowPlaying == null ? -1 : playList.indexOf(findSong(nowPlaying.getSongId()));
        int next = index < 0 ? 0 : ((index + step) % size + size) % size;
        play(playList.get(next));
    }

    private SongInfo findSong(String songId) {
        for (SongInfo song : playList) {
            if (song.getSongId().equals(songId)) {
                return song;
            }
        }
        return null;
    }

    private void play(SongInfo song) {
        releasePlayer();
        boolean switched = nowPlaying == null || !nowPlaying.getSongId().equals(song.getSongId());
        nowPlaying = song;
        if (switched) {
            dispatch(PlaybackStage.SWITCH, song, null);
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        // Callbacks of a player that has been replaced or released are ignored.
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer) {
                return;
            }
            prepared = true;
            mp.start();
            dispatch(PlaybackStage.START, nowPlaying, null);
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                dispatch(PlaybackStage.COMPLETION, nowPlaying, null);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                fail("Playback error (" + what + ", " + extra + ")");
            }
            return true;
        });
        try {
            String url = song.getSongUrl();
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("The song has no address");
            }
            if (url.startsWith("content://") || url.startsWith("android.resource://")) {
                player.setDataSource(context, Uri.parse(url));
            } else {
                player.setDataSource(url);
            }
            dispatch(PlaybackStage.BUFFERING, song, null);
            player.prepareAsync();
        } catch (Exception e) {
            fail(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /** Releases the player and publishes ERROR; the song stays current, so playing it retries. */
    private void fail(String message) {
        releasePlayer();
        dispatch(PlaybackStage.ERROR, nowPlaying, message);
    }

    private void releasePlayer() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        if (player != null) {
            try {
                player.release();
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void dispatch(String stage, SongInfo song, String errorMessage) {
        final PlaybackStage value = new PlaybackStage(stage, song, errorMessage);
        if (notification != null) {
            if (PlaybackStage.START.equals(stage)) {
                notification.show(song);
            } else if (PlaybackStage.STOP.equals(stage)) {
                notification.cancel();
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            playbackState.setValue(value);
        } else {
            mainHandler.post(() -> playbackState.setValue(value));
        }
    }
}
