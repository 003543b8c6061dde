package com.lzx.sdkLibrary.common;

import com.lzx.sdkLibrary.provider.SongInfo;

/**
 * One playback state change, with the song it concerns and, for ERROR, the reason.
 */
public class PlaybackStage {

    public static final String NONE = "NONE";
    public static final String SWITCH = "SWITCH";
    public static final String BUFFERING = "BUFFERING";
    public static final String START = "START";
    public static final String PAUSE = "PAUSE";
    public static final String STOP = "STOP";
    public static final String COMPLETION = "COMPLETION";
    public static final String ERROR = "ERROR";

    private final String stage;
    private final SongInfo songInfo;
    private final String errorMessage;

    public PlaybackStage(String stage, SongInfo songInfo, String errorMessage) {
        this.stage = stage;
        this.songInfo = songInfo;
        this.errorMessage = errorMessage;
    }

    public String getStage() {
        return stage;
    }

    /**
     * Null while nothing is loaded (NONE).
     */
    public SongInfo getSongInfo() {
        return songInfo;
    }

    /**
     * Set only for ERROR, null otherwise.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
