/*
 * Tests playback, the home shortcut, the notification and downloads against the stub server at
 * BASE. song builds a SongInfo whose URLs point under BASE and registers its audio URL with
 * ShadowMediaPlayer. open stores a song list in DataHolder under "song_info_list" and starts
 * PlayerActivity with a string index and the search-page source. Time moves only when idle
 * advances the main looper, and tap clears ClickUtils' last click time before each click. setUp
 * fixes the network, notification and clean-up preferences that the download tests read.
 */
package com.galbeno.musicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galbeno.musicdownloader.general.DataHolder;
import com.galbeno.musicdownloader.ui.activity.MainActivity;
import com.galbeno.musicdownloader.ui.activity.PlayerActivity;
import com.galbeno.musicdownloader.util.ClickUtils;
import com.galbeno.musicdownloader.util.DownloadUtil;
import com.galbeno.musicdownloader.util.SPUtils;
import com.galbeno.musicdownloader.util.SwitchUtils;
import com.galbeno.musicdownloader.util.ToastManager;
import com.lzx.sdkLibrary.SDKLibrary;
import com.lzx.sdkLibrary.provider.SongInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The port comes from the stub.port system property and is 18080 when the property is unset.
     */
    private static final String BASE = "http://127.0.0.1:" + Integer.getInteger("stub.port", 18080);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestStubs.startServer();
        ReflectionHelpers.setStaticField(ToastManager.class, "lastToastTime", 0L);
        // Status 2 for both network and notification gives Wi-Fi plus mobile and
        // VISIBILITY_VISIBLE_NOTIFY_COMPLETED, as the player download test checks;
        // downloadFollowsSettingsAndUrlFormat changes them.
        SPUtils.getInstance().putIntKeyValue("status_network_download", 2);
        SPUtils.getInstance().putIntKeyValue("status_noti_show", 2);
        SPUtils.getInstance().putBooleanKeyValue("status_download_finish_clean_noti", false);
    }

    /** A song as the search tabs make it, its audio known to the shadow MediaPlayer (3:20, ready after 1 s). */
    private static SongInfo song(int id) {
        SongInfo s = new SongInfo();
        s.setSongId("" + id);
        s.setSongName("Song " + id);
        s.setArtist("Artist " + id);
        s.setAlbumArtist("Artist " + id);
        s.setSongUrl(BASE + "/audio/" + id + ".mp3");
        s.setDownloadUrl(BASE + "/download/" + id + "/mp32/");
        s.setSongCover(BASE + "/images/" + id + ".png");
        // MediaInfo(200_000, 1000) is a 200 000 ms track, shown as 03:20 because 200 s is 3 min 20
        // s, that becomes ready 1000 ms after preparing starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.getSongUrl()), new ShadowMediaPlayer.MediaInfo(200_000, 1000));
        return s;
    }

    /** PlayerActivity opened from a search tab on song `id` of the list. */
    private PlayerActivity open(int id, SongInfo... list) {
        DataHolder.getInstance().setListData("song_info_list", new ArrayList<>(Arrays.asList(list)));
        // For the search page, EXTRA_INDEX holds the song id as a string: open(1002, ...) plays
        // Song 1002 even though it is second in the list.
        return Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)
                .putExtra("EXTRA_INDEX", "" + id).putExtra("source_from", "search_page")).setup().get();
    }

    private static void tap(View v) {
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String text(PlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The play button's icon and which of play button / loader shows. */
    private static String button(PlayerActivity a) {
        ImageView play = a.findViewById(R.id.iv_play);
        if (play.getVisibility() != View.VISIBLE) {
            // When the play button is hidden, the helper reports whether the loader shows instead
            // or neither does.
            return a.findViewById(R.id.loading_play).getVisibility() == View.VISIBLE ? "loading" : "none";
        }
        // Pause and play are told apart by the resource the drawable was created from:
        // ic_play_pause means a song is playing and the button offers pause.
        return shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_play_pause ? "pause" : "play";
    }

    @Test
    public void playerPlaysChosenSongAndFollowsControls() throws Exception {
        SongInfo broken = song(1003);
        // Preparing song 1003's URL throws IOException("no audio"), whose message later shows as a
        // toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getSongUrl()), new java.io.IOException("no audio"));
        PlayerActivity a = open(1002, song(1001), song(1002), broken);
        // The button stays in loading until the 1 s preparation delay has passed.
        assertEquals("loading", button(a));
        idle(1000);
        assertEquals("Song 1002", text(a, R.id.tv_play_title));
        assertEquals("Artist 1002", text(a, R.id.tv_play_artist));
        assertEquals("03:20", text(a, R.id.tv_total_time));
        assertEquals("pause", button(a));
        assertTrue(SDKLibrary.with().isPlaying());
        // Another 3.5 s puts the position at 00:03, and the seek bar, counted in milliseconds,
        // sits within 100 of 3000.
        idle(3500);
        assertEquals("00:03", text(a, R.id.tv_current_time));
        assertEquals(3000, ((SeekBar) a.findViewById(R.id.sb_progress)).getProgress(), 100);

        tap(a.findViewById(R.id.iv_play));
        assertEquals("play", button(a));
        assertFalse(SDKLibrary.with().isPlaying());
        tap(a.findViewById(R.id.iv_play));
        assertEquals("pause", button(a));

        SeekBar bar = a.findViewById(R.id.sb_progress);
        bar.setProgress(60_000);
        // setProgress alone does not seek; calling the listener's onStopTrackingTouch does, as
        // releasing the thumb would, so 60 000 ms followed by 2 s of time shows "01:0".
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(2000);
        assertTrue(text(a, R.id.tv_current_time).startsWith("01:0"));

        // 150 s more runs past the 200 s end from about 62 s, leaving the play icon and a time of
        // 00:00.
        idle(150_000);
        assertEquals("play", button(a));
        assertEquals("00:00", text(a, R.id.tv_current_time));

        // Prev from 1002 goes to 1001; prev again wraps to the last song, 1003, whose failure
        // shows the toast and keeps the loader up, and next from the last wraps back to 1001.
        tap(a.findViewById(R.id.iv_prev));
        idle(1000);
        assertEquals("Song 1001", text(a, R.id.tv_play_title));
        assertEquals("pause", button(a));
        tap(a.findViewById(R.id.iv_prev));
        assertEquals("Song 1003", text(a, R.id.tv_play_title));
        assertEquals("no audio", ShadowToast.getTextOfLatestToast());
        assertEquals("loading", button(a));
        tap(a.findViewById(R.id.iv_next));
        idle(1000);
        assertEquals("Song 1001", text(a, R.id.tv_play_title));
    }

    @Test
    public void homeButtonShowsPlayingCoverAndOpensPlayerWithoutReload() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView fab = main.findViewById(R.id.fab_download);
        // The shortcut stays hidden while nothing plays.
        assertEquals(View.GONE, fab.getVisibility());

        SDKLibrary.with().updatePlayList(Arrays.asList(song(1001), song(1002)));
        SDKLibrary.with().playMusicById("1001");
        // After 5 s the shortcut shows, and the wait below covers its cover image being set as a
        // bitmap.
        idle(5000);
        assertEquals(View.VISIBLE, fab.getVisibility());
        TestStubs.waitFor(() -> fab.getDrawable() instanceof BitmapDrawable);

        tap(fab);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("home_page", intent.getStringExtra("source_from"));
        // DataHolder gets a different list before the player is built, yet it shows Song 1001 at
        // 00:04 (5 s played minus the 1 s preparation), so the home-page source keeps the current
        // playback instead of loading the list.
        DataHolder.getInstance().setListData("song_info_list", Arrays.asList(song(1003)));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals("Song 1001", text(player, R.id.tv_play_title));
        assertEquals("00:04", text(player, R.id.tv_current_time));
        // Next goes to 1002 from the play list given to SDKLibrary, not from the list in
        // DataHolder.
        tap(player.findViewById(R.id.iv_next));
        assertEquals("Song 1002", text(player, R.id.tv_play_title));
    }

    @Test
    public void playingSongShowsNotificationWithCover() {
        open(1001, song(1001));
        idle(1000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until exactly one notification exists and its large icon has been set.
        TestStubs.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1
                && shadowOf(nm).getAllNotifications().get(0).getLargeIcon() != null);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_channel_id), n.getChannelId());
        assertEquals("Song 1001", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist 1001", n.extras.getString(Notification.EXTRA_TEXT));
    }

    private ShadowDownloadManager.ShadowRequest lastRequest() {
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // getRequestCount() - 1 selects the most recently queued request.
        return shadowOf(dm.getRequest(dm.getRequestCount() - 1));
    }

    @Test
    public void playerDownloadButtonQueuesSongIntoDownloadFolder() {
        SongInfo noLink = song(1002);
        noLink.setDownloadUrl("");
        PlayerActivity a = open(1001, song(1001), noLink);
        idle(1000);
        tap(a.findViewById(R.id.iv_download));
        ShadowDownloadManager.ShadowRequest r = lastRequest();
        assertEquals(BASE + "/download/1001/mp32/", r.getUri().toString());
        // The file goes in the download folder and is named after the song title with an .mp3
        // extension.
        assertEquals(new File(SwitchUtils.getDownloadPath(), "Song 1001.mp3").getPath(), r.getDestination().getPath());
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, r.getAllowedNetworkTypes());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, r.getNotificationVisibility());
        assertEquals("Song 1001", r.getTitle());

        tap(a.findViewById(R.id.iv_next));
        tap(a.findViewById(R.id.iv_download));
        // The second song has an empty download URL, so the failure toast shows and no second
        // request is queued.
        assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void downloadFollowsSettingsAndUrlFormat() {
        SongInfo s = song(1004);
        // Status 1 for both settings gives Wi-Fi only and a hidden notification.
        SPUtils.getInstance().putIntKeyValue("status_network_download", 1);
        SPUtils.getInstance().putIntKeyValue("status_noti_show", 1);
        s.setDownloadUrl(BASE + "/download/1004/ogg/");
        // Constructing a DownloadUtil queues the request straight away.
        new DownloadUtil(app, s);
        ShadowDownloadManager.ShadowRequest r = lastRequest();
        assertEquals(DownloadManager.Request.NETWORK_WIFI, r.getAllowedNetworkTypes());
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, r.getNotificationVisibility());
        assertTrue(r.getDestination().getPath().endsWith("/Song 1004.ogg"));

        SPUtils.getInstance().putIntKeyValue("status_noti_show", 2);
        // Notification status 2 with clean-up after finish turned on gives VISIBILITY_VISIBLE
        // instead of the notify-completed mode.
        SPUtils.getInstance().putBooleanKeyValue("status_download_finish_clean_noti", true);
        s.setDownloadUrl(BASE + "/audios/3ee.mp3");
        new DownloadUtil(app, s);
        r = lastRequest();
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE, r.getNotificationVisibility());
        assertTrue(r.getDestination().getPath().endsWith("/Song 1004.mp3"));

        // Slashes in the title become underscores, so "../Other/Song" is saved inside the download
        // folder as ".._Other_Song.mp3".
        s.setSongName("../Other/Song");
        new DownloadUtil(app, s);
        assertEquals(new File(SwitchUtils.getDownloadPath(), ".._Other_Song.mp3").getPath(), lastRequest().getDestination().getPath());
    }
}
