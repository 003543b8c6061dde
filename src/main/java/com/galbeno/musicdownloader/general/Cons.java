package com.galbeno.musicdownloader.general;

import android.os.Environment;

/**
 * Constants. Each server address can be replaced by the Java system property named next to it.
 */
public class Cons {

    public static class APP {
        public static final String JD_CLIENT_ID = "JD_CLIENT_ID_PLACEHOLDER";

        /**
         * Download folder below Android 10.
         */
        public static final String DEFAULT_PATH =
                Environment.getExternalStorageDirectory() + "/MusicDownloader";

        /**
         * Public folder name for Environment.getExternalStoragePublicDirectory (Android 10 and later).
         */
        public static final String DEFAULT_PATH_Q = "MusicDownloader";

        public static final String JD_TRACKS_URL =
                System.getProperty("musicdownloader.jd.url", "https://api.jamendo.com/v3.0/tracks");
        public static final String SI_SEARCH_URL =
                System.getProperty("musicdownloader.si.url", "https://songs.example/api/search");
        public static final String FREE_MP3_URL =
                System.getProperty("musicdownloader.freemp3.url", "https://free-mp3.example/free/search");
        public static final String UPDATE_URL =
                System.getProperty("musicdownloader.update.url", "http://203.0.113.10/judge/newfzdownloader/");
        public static final String INFO_URL =
                System.getProperty("musicdownloader.info.url", "http://203.0.113.10/paper/");
    }
}
