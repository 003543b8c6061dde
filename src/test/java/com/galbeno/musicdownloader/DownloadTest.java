/*
 * Tests the downloaded-songs screen against the Media content provider registered under the
 * "media" authority. Each test creates empty files in the download folder and adds their paths to
 * Media.PATHS, so the provider returns a row for each path when the activity queries it. Helpers
 * lay out the RecyclerView to read the row texts, open a row's menu dialog and tap its entries.
 * setUp resets the toast time, registers the provider, clears the paths and sets the delete-tip
 * preference, so no rows carry over from one test to the next.
 */
package com.galbeno.musicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.galbeno.musicdownloader.general.DataHolder;
import com.galbeno.musicdownloader.ui.activity.DownloadActivity;
import com.galbeno.musicdownloader.ui.activity.PlayerActivity;
import com.galbeno.musicdownloader.util.ClickUtils;
import com.galbeno.musicdownloader.util.SPUtils;
import com.galbeno.musicdownloader.util.SwitchUtils;
import com.galbeno.musicdownloader.util.ToastManager;
import com.lzx.sdkLibrary.SDKLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /** Stand-in for the MediaStore audio table: a row per path in PATHS, matched by DATA prefix. */
    public static class Media extends ContentProvider {
        /**
         * The order of this static list sets each row's _id as index + 1: Rain added first gets
         * _id 1 and Neon gets _id 2, which is why the share test expects a URI ending in 2.
         */
        static final List<String> PATHS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * The URI, projection, selection and sort order are ignored; only the first selection
         * argument is used, with its % wildcards removed so that a LIKE pattern becomes a plain
         * path prefix.
         */
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "artist", "duration",
                    "year", "date_added", "date_modified", "album_id", "album", "mime_type", "_size"});
            for (int i = 0; i < PATHS.size(); i++) {
                // A prefix match also keeps files in subfolders of the queried folder, while a
                // file in its parent folder does not match.
                if (PATHS.get(i).startsWith(args[0].replace("%", ""))) {
                    // Only _id, _data, _display_name, artist and duration carry values; every row
                    // reports duration 1000 and null album and mime type.
                    c.addRow(new Object[]{i + 1, PATHS.get(i), new File(PATHS.get(i)).getName(), "Artist", 1000, 0, 0, 0, null, null, null, 0});
                }
            }
            return c;
        }

        /**
         * Removes an entry by the exact path given as the first argument and reports 1 or 0 rows;
         * the URI is not checked.
         */
        @Override public int delete(Uri uri, String sel, String[] args) { return PATHS.remove(args[0]) ? 1 : 0; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // ToastManager's static lastToastTime field outlives a single test, so it is set back to 0
        // so that each test starts with no recorded toast.
        ReflectionHelpers.setStaticField(ToastManager.class, "lastToastTime", 0L);
        Robolectric.setupContentProvider(Media.class, "media");
        Media.PATHS.clear();
        // Delete-tip status 2 makes the delete entry ask for confirmation in a MaterialDialog;
        // deleteWithoutTipStopsThePlayingSong sets status 1 to skip that dialog.
        SPUtils.getInstance().putIntKeyValue("status_delete_tip", 2);
    }

    /** A downloaded file with its MediaStore row. */
    private static File addSong(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        Media.PATHS.add(f.getPath());
        return f;
    }

    /** Waits until the list shows these rows (song names, or the empty view's text). */
    private static void expectRows(DownloadActivity a, String... names) {
        // The whole list is compared, so a missing row, an extra row or a wrong order keeps the
        // wait going.
        TestStubs.waitFor(() -> rows(a).equals(Arrays.asList(names)));
    }

    private static List<String> rows(DownloadActivity a) {
        RecyclerView rv = a.findViewById(R.id.download_list_view);
        // Forcing a measure and layout at a fixed 480 by 800 size makes the RecyclerView create
        // child views for its current data before they are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_song_name);
            // A child without tv_song_name is taken to be the empty view, so an empty list reads
            // as a single row holding the no-data text.
            out.add((t != null ? t : (TextView) rv.getChildAt(i).findViewById(R.id.empty_tv_desc)).getText().toString());
        }
        return out;
    }

    private static void tap(View v) {
        // ClickUtils keeps lastClickTime in a static field; zeroing it means each tap is not
        // compared against the time of the previous tap.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the menu of the row and taps one of its entries. */
    private static void menu(DownloadActivity a, int row, int entry) {
        // Tapping a row opens its menu, and the entry is then looked up in the most recently shown
        // dialog.
        tap(((RecyclerView) a.findViewById(R.id.download_list_view)).getChildAt(row));
        tap(ShadowDialog.getLatestDialog().findViewById(entry));
    }

    @Test
    public void downloadedListShowsFolderSongsByName() throws Exception {
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        expectRows(a, a.getString(R.string.str_no_data));

        File dir = new File(SwitchUtils.getDownloadPath());
        addSong(dir, "Rain.mp3");
        addSong(dir, "Neon.ogg");
        // Elsewhere.mp3 sits outside the download folder, so it must not be listed.
        addSong(dir.getParentFile(), "Elsewhere.mp3");
        tap(a.findViewById(R.id.refresh_btn));
        // Neon is listed before Rain although Rain was added first, so the rows are sorted by name
        // and shown without the extension.
        expectRows(a, "Neon", "Rain");
    }

    @Test
    public void songMenuPlaysSharesSetsRingtoneAndDeletes() throws Exception {
        File dir = new File(SwitchUtils.getDownloadPath());
        addSong(dir, "Rain.mp3");
        File neon = addSong(dir, "Neon.mp3");
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        expectRows(a, "Neon", "Rain");

        // Row 1 is Rain; the player intent carries that position as the string "1", and DataHolder
        // holds both songs.
        menu(a, 1, R.id.tv_more_play);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("EXTRA_INDEX"));
        assertEquals(2, DataHolder.getInstance().getListData("song_info_list").size());

        menu(a, 0, R.id.tv_more_share);
        // The share goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent; row 0
        // is Neon, whose _id of 2 ends its content URI.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://media/external/audio/media/2", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // With the write-settings app op set to MODE_ERRORED, the ringtone entry opens the system
        // page for that permission instead.
        shadowOf((AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(a, 0, R.id.tv_more_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        menu(a, 0, R.id.tv_more_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof MaterialDialog);
        // Confirming deletes both the file and its provider row, so the list falls back to Rain
        // and the success toast shows.
        tap(DialogActionExtKt.getActionButton((MaterialDialog) confirm, WhichButton.POSITIVE));
        expectRows(a, "Rain");
        assertFalse(neon.exists());
        assertEquals(a.getString(R.string.success_delete_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithoutTipStopsThePlayingSong() throws Exception {
        // Status 1 skips the confirmation, so the delete entry acts at once.
        SPUtils.getInstance().putIntKeyValue("status_delete_tip", 1);
        File rain = addSong(new File(SwitchUtils.getDownloadPath()), "Rain.mp3");
        // Registers the file's path with the shadow MediaPlayer as a 1000 ms track with no
        // preparation delay, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rain.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        expectRows(a, "Rain");
        menu(a, 0, R.id.tv_more_play);
        // Building PlayerActivity from the captured intent is what starts playback.
        Robolectric.buildActivity(PlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        assertTrue(SDKLibrary.with().isPlaying());

        menu(a, 0, R.id.tv_more_delete);
        expectRows(a, a.getString(R.string.str_no_data));
        assertFalse(rain.exists());
        // Deleting the song that is playing leaves the player idle.
        assertTrue(SDKLibrary.with().isIdle());
    }
}
