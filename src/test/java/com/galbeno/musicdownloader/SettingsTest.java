/*
 * Checks the settings screen and two simple screens under Robolectric. Stored values are read back
 * through SPUtils, SwitchUtils and ExtensionUtils, and by launching a second SettingsActivity to
 * see what persisted. setUp clears the SharedPreferences held in SPUtils' sp field, so each test
 * sees a first run. Clicks on debounced rows go through click, which zeroes the ClickUtils
 * timestamp first. MaterialDialog choices are made by laying out the dialog's list by hand and
 * pressing its positive button.
 */
package com.galbeno.musicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.galbeno.musicdownloader.ui.activity.DownloadActivity;
import com.galbeno.musicdownloader.ui.activity.PrivacyActivity;
import com.galbeno.musicdownloader.ui.activity.SettingsActivity;
import com.galbeno.musicdownloader.ui.fragment.DownloadFragment;
import com.galbeno.musicdownloader.ui.fragment.SettingFragment;
import com.galbeno.musicdownloader.util.ClickUtils;
import com.galbeno.musicdownloader.util.ExtensionUtils;
import com.galbeno.musicdownloader.util.SPUtils;
import com.galbeno.musicdownloader.util.SwitchUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The five checkbox ids that are on after a first run. They are in the same order as
     * switches(), though assertBoxes compares each group against one expected value.
     */
    private static final int[] ON_AT_FIRST_RUN = {R.id.sb_net_play, R.id.sb_net_download, R.id.sb_noti_show, R.id.sb_delete_tip,
            R.id.sb_noti_clean};

    @Before
    public void setUp() {
        // commit writes synchronously, so the activity launched next sees an empty store.
        ReflectionHelpers.<SharedPreferences>getField(SPUtils.getInstance(), "sp").edit().clear().commit();
    }

    private static SettingsActivity launch() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void click(AppCompatActivity a, int id) {
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        a.findViewById(id).performClick();
    }

    private static String text(AppCompatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Read from stored preferences rather than views, so they show what was actually saved.
     */
    private static boolean[] switches() {
        return new boolean[]{SwitchUtils.isNetWorkPlay(), SwitchUtils.isNetWorkDownload(),
                SwitchUtils.isShowDownloadNoti(), SwitchUtils.isShowDeleteTip(), SwitchUtils.isCleanNotiAfterDownload()};
    }

    private static void assertBoxes(AppCompatActivity a, boolean on) {
        for (int id : ON_AT_FIRST_RUN) assertEquals(on, ((CheckBox) a.findViewById(id)).isChecked());
        for (boolean s : switches()) assertEquals(on, s);
    }

    @Test
    public void switchesStartOnAndKeepWhatTheUserSets() {
        SettingsActivity a = launch();
        assertBoxes(a, true);
        // A second launch must read the same defaults. After the five taps both the open screen
        // and a new one show all off, so each toggle was written to storage.
        assertBoxes(launch(), true);
        for (int id : ON_AT_FIRST_RUN) a.findViewById(id).performClick();
        assertBoxes(a, false);
        assertBoxes(launch(), false);
    }

    @Test
    public void soundQualityChoiceIsKeptLabelledAndSetsAudioType() {
        SettingsActivity a = launch();
        // With nothing stored, the label reads audio_type_auto and the play audio type is mp31.
        assertEquals(a.getString(R.string.audio_type_auto), text(a, R.id.tv_play_quality));
        assertEquals("mp31", ExtensionUtils.getPlayAudioType());
        click(a, R.id.ll_sound_quality);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = DialogListExtKt.getRecyclerView(d);
        // Measures the list at 800 px wide and lays it out by hand, so view holders exist for
        // findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 800, list.getMeasuredHeight());
        assertEquals(3, list.getAdapter().getItemCount());
        // Picks the third of three entries and confirms. The label becomes audio_type_high, the
        // type becomes ogg, and a fresh launch shows the same label.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        DialogActionExtKt.getActionButton(d, WhichButton.POSITIVE).performClick();
        assertEquals(a.getString(R.string.audio_type_high), text(a, R.id.tv_play_quality));
        assertEquals("ogg", ExtensionUtils.getPlayAudioType());
        assertEquals(a.getString(R.string.audio_type_high), text(launch(), R.id.tv_play_quality));
    }

    @Test
    public void downloadFolderIsThePublicFolderFromAndroid10() {
        SettingsActivity a = launch();
        assertEquals(Environment.getExternalStoragePublicDirectory("MusicDownloader").getAbsolutePath(),
                text(a, R.id.tv_download_path));
        // In this run the path is the public MusicDownloader folder and the row has no click
        // listener, so the user cannot change it.
        assertFalse(a.findViewById(R.id.ll_download_path).hasOnClickListeners());

        // below Android 10 the chosen folder is used, made when missing
        File chosen = new File(a.getFilesDir(), "chosen/music");
        SPUtils.getInstance().putStringKeyValue("download_path", chosen.getAbsolutePath());
        int sdk = Build.VERSION.SDK_INT;
        // Fakes SDK 28 by writing the static SDK_INT field. The finally block restores it, since
        // the value would otherwise leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // Below Android 10, getDownloadPath returns the stored download_path and creates the
            // directory when it is absent.
            assertEquals(chosen.getAbsolutePath(), SwitchUtils.getDownloadPath());
            assertTrue(chosen.isDirectory());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void rateSharePrivacyAndVersion() throws Exception {
        SettingsActivity a = launch();
        assertEquals(" 1.0", text(a, R.id.tv_version));
        click(a, R.id.ll_rate_us);
        // "Rate us" opens the market: link for the app's package.
        assertEquals("market://details?id=com.galbeno.musicdownloader", shadowOf(a).getNextStartedActivity().getDataString());

        click(a, R.id.ll_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent rides inside the chooser as EXTRA_INTENT and carries the store page
        // link as its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.galbeno.musicdownloader",
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(a, R.id.ll_privacy);
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyActivity p = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        // The privacy screen loads privacy.html from the assets into its WebView.
        String url = shadowOf((WebView) p.findViewById(R.id.privacy_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:") && url.endsWith("/android_asset/privacy.html"));
        // Reading one byte checks that the asset exists and is not empty.
        assertTrue(p.getAssets().open("privacy.html").read() > 0);
    }

    @Test
    public void cacheSizeShownAndCleanDialogClearsIt() throws Exception {
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // 2048 bytes gives "2.00KB", that is 2048 / 1024 shown with two decimals.
            out.write(new byte[2048]);
        }
        SettingsActivity a = launch();
        assertEquals("2.00KB", text(a, R.id.tv_cache_size));
        click(a, R.id.ll_clean_cache);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes the cache file, closes the dialog and refreshes the label to
        // "0.00KB".
        DialogActionExtKt.getActionButton(d, WhichButton.POSITIVE).performClick();
        assertFalse(junk.exists());
        assertFalse(d.isShowing());
        assertEquals("0.00KB", text(a, R.id.tv_cache_size));
    }

    @Test
    public void standaloneScreensShowToolbarTitleAndFragmentAndArrowGoesBack() {
        // Each row gives the activity class, toolbar id, title string, fragment container id and
        // the fragment class expected there.
        Object[][] screens = {
                {SettingsActivity.class, R.id.settings_toolbar, R.string.tab_settings, R.id.setting_fragment, SettingFragment.class},
                {DownloadActivity.class, R.id.download_toolbar, R.string.tab_dd, R.id.download_fragment, DownloadFragment.class}};
        for (Object[] s : screens) {
            AppCompatActivity a = (AppCompatActivity) Robolectric.buildActivity((Class<AppCompatActivity>) s[0]).setup().get();
            Toolbar bar = a.findViewById((int) s[1]);
            assertEquals(a.getString((int) s[2]), bar.getTitle().toString());
            assertTrue(((Class<?>) s[4]).isInstance(a.getSupportFragmentManager().findFragmentById((int) s[3])));
            // The navigation arrow is the toolbar's ImageButton child, and clicking it must finish
            // the activity.
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
            }
            assertTrue(a.isFinishing());
        }
    }
}
