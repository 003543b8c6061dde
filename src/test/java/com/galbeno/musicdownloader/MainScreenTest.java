/*
 * Tests the main screen: the link between tabs, pager and title, the update notice driven by an
 * update.json file in TestStubs.DATA, the ad loader dialog, pressing back twice to exit, the info
 * request and the MD5 helper. The stub server is started before each test. launch builds
 * MainActivity and waits until its "disposable" field is disposed, so the update answer has
 * arrived before any dialog is checked. tearDown writes back an update file with dialog_state
 * 1001, so later tests see no notice.
 */
package com.galbeno.musicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.galbeno.musicdownloader.api.RequestApi;
import com.galbeno.musicdownloader.bean.model.MyToToModel;
import com.galbeno.musicdownloader.ui.activity.MainActivity;
import com.galbeno.musicdownloader.ui.activity.SettingsActivity;
import com.galbeno.musicdownloader.util.ClickUtils;
import com.galbeno.musicdownloader.util.MD5;
import com.galbeno.musicdownloader.util.ToastManager;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestStubs.startServer();
        // Static click and toast times persist across tests, so both are reset here.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(ToastManager.class, "lastToastTime", 0L);
    }

    @After
    public void tearDown() throws Exception {
        // An empty package name and state 1001 restore the no-notice answer, so a 1002 file
        // written by a test does not reach the next one.
        setUpdate("{\"dialog_state\":1001,\"package_name\":\"\"}");
    }

    private static void setUpdate(String json) throws Exception {
        Files.write(new File(TestStubs.DATA, "update.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Launches MainActivity and waits until its update request has been answered. */
    private static MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The private field is read by reflection under the name "disposable"; renaming that field
        // breaks every test that calls launch.
        TestStubs.waitFor(() -> ((Disposable) ReflectionHelpers.getField(a, "disposable")).isDisposed());
        return a;
    }

    private static MaterialDialog materialDialog() {
        MaterialDialog found = null;
        // All shown dialogs are scanned and the last MaterialDialog is kept, because the loader
        // dialog is also listed and earlier launches in the same test leave theirs behind.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog) found = (MaterialDialog) d;
        }
        return found;
    }

    private static boolean back(MainActivity a) {
        // Only an ACTION_DOWN event is sent; the return value tells whether the activity consumed
        // it.
        return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsAndSwipesChangePageAndTitle() {
        MainActivity a = launch();
        ViewPager pager = a.findViewById(R.id.home_view_pager);
        ViewGroup tabs = a.findViewById(R.id.home_tab);
        TextView title = a.findViewById(R.id.tv_home_title);
        assertEquals(3, tabs.getChildCount());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Search", title.getText().toString());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Download", title.getText().toString());

        // setCurrentItem has the same effect as a finished swipe, so the title has to follow page
        // changes from the pager as well as from tab clicks.
        pager.setCurrentItem(2); // where a swipe ends
        assertEquals("Setting", title.getText().toString());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Search", title.getText().toString());
    }

    @Test
    public void updateNoticeOnlyFor1002AndCannotBeClosed() throws Exception {
        // State 1001 shows no notice even when a package name is given.
        setUpdate("{\"dialog_state\":1001,\"package_name\":\"com.other.app\"}");
        launch();
        assertNull(materialDialog());

        setUpdate("{\"dialog_state\":1002}"); // no package name: the fixed one
        MainActivity a = launch();
        MaterialDialog d = materialDialog();
        assertNotNull(d);
        // Neither back nor the positive button closes the notice; the positive button opens a
        // store page for a fixed package when the file gives none.
        d.onBackPressed();
        assertTrue(d.isShowing());
        DialogActionExtKt.getActionButton(d, WhichButton.POSITIVE).performClick();
        assertTrue(d.isShowing());
        assertEquals("market://details?id=com.newfzdownloader.musicdownloader",
                shadowOf(a).getNextStartedActivity().getDataString());

        // With a package name in the file, the store page is opened for that package.
        setUpdate("{\"dialog_state\":1002,\"package_name\":\"com.other.app\"}");
        a = launch();
        DialogActionExtKt.getActionButton(materialDialog(), WhichButton.POSITIVE).performClick();
        assertEquals("market://details?id=com.other.app", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void adLoaderShowsThenHidesWhenTheAdFails() {
        launch();
        // The first dialog shown is the loader, whose content view starts with a ProgressBar.
        Dialog loader = ShadowDialog.getShownDialogs().get(0);
        ViewGroup content = loader.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ProgressBar);
        // the SDK cannot load its code here and reports onError, at once or 500 ms later on the main looper
        TestStubs.waitFor(() -> {
            // Each poll advances the looper by 100 ms, so an onError posted 500 ms later still
            // runs while the test waits.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !loader.isShowing();
        });
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesEveryScreen() throws Exception {
        // A second activity is created first to check that exiting finishes it along with
        // MainActivity.
        SettingsActivity other = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        MainActivity a = launch();
        // The first back press is consumed and shows the exit toast without finishing.
        assertTrue(back(a));
        assertEquals(a.getString(R.string.str_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Waiting 2.1 s of real time, past the two-second window, makes the next press count as a
        // first press again; only the press right after it finishes the screens.
        Thread.sleep(2100);
        back(a);
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void infoRequestArrivesAsModel() throws Exception {
        MainActivity a = launch();
        Object[] got = {null};
        // Both callbacks write into a one-element array because a lambda cannot assign a local
        // variable.
        RequestApi.getInstance().doRequestMpInfo(a, m -> got[0] = m, e -> got[0] = e);
        TestStubs.waitFor(() -> got[0] != null);
        assertTrue(got[0] instanceof MyToToModel);

        File info = new File(TestStubs.DATA, "info.json");
        try {
            // Invalid text in info.json makes the same request end in the error callback with an
            // Exception.
            Files.write(info.toPath(), "not json".getBytes(StandardCharsets.UTF_8));
            got[0] = null;
            RequestApi.getInstance().doRequestMpInfo(a, m -> got[0] = m, e -> got[0] = e);
            TestStubs.waitFor(() -> got[0] != null);
            assertTrue(got[0] instanceof Exception);
        } finally {
            // The finally block restores info.json from stubs/data, so later tests get valid data
            // even when an assertion fails.
            Files.copy(new File("stubs/data/info.json").toPath(), info.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void md5IsHexDigestAndEmptyForEmptyText() {
        // Checks a fixed lowercase hex digest for "abc"; empty and null input both give an empty
        // string instead of a digest or an exception.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5("abc"));
        assertEquals("", MD5.md5(""));
        assertEquals("", MD5.md5(null));
    }
}
