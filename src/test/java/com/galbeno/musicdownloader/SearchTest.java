/*
 * Drives the search screen under Robolectric against the stub music server. Each test opens
 * SearchActivity, either directly or from MainActivity, sets a keyword, fires the keyboard's
 * search action, and then polls the result tabs until rows arrive. Tab index 0, 1 and 2 maps to
 * SearchFreeMp3Fragment, SearchSiFragment and SearchJdFragment. The helpers find the tab's
 * attached fragment, its RecyclerView and the BaseQuickAdapter data behind it. Row taps open a
 * menu dialog, and its entries are checked through the shadow download manager, the next started
 * activity and the song list shared through DataHolder.
 */
package com.galbeno.musicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galbeno.musicdownloader.general.DataHolder;
import com.galbeno.musicdownloader.ui.activity.MainActivity;
import com.galbeno.musicdownloader.ui.activity.PlayerActivity;
import com.galbeno.musicdownloader.ui.activity.SearchActivity;
import com.galbeno.musicdownloader.ui.fragment.SearchFreeMp3Fragment;
import com.galbeno.musicdownloader.ui.fragment.SearchJdFragment;
import com.galbeno.musicdownloader.ui.fragment.SearchSiFragment;
import com.galbeno.musicdownloader.ui.widget.MusicRefreshLayout;
import com.galbeno.musicdownloader.util.ClickUtils;
import com.galbeno.musicdownloader.util.SPUtils;
import com.galbeno.musicdownloader.util.ToastManager;
import com.lzx.sdkLibrary.provider.SongInfo;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

/** Jobs 6, 7, 9-12: opening the search, the three result tabs and their menus. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The server's editable copy of the song table. addSongs appends rows to it and one test
     * deletes it, so tearDown copies it back from stubs/data after every test.
     */
    private static final File SONGS = new File(TestStubs.DATA, "songs.tsv");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        // Starts the shared stub server and copies stubs/data into the editable folder. Later
        // calls find the server running and do nothing.
        TestStubs.startServer();
        // Zeroes the static click debounce time, so the first performClick of a test is not
        // dropped as a repeat of a click made by an earlier test.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        // Zeroes the toast throttle too; otherwise a toast could be suppressed and
        // getTextOfLatestToast would return an older text.
        ReflectionHelpers.setStaticField(ToastManager.class, "lastToastTime", 0L);
        // Resets the play setting to 0. The paging test sets 2 and then expects ogg track URLs.
        SPUtils.getInstance().putIntPlayKeyValue(0);
        // With 1, playing needs Wi-Fi, as the last test checks, so every test starts from 2
        // instead.
        SPUtils.getInstance().putIntKeyValue("status_network_play", 2);
        // Clears the shared list that assertPlayerOpened measures, so a list left by an earlier
        // test cannot satisfy its size check.
        DataHolder.getInstance().setListData("song_info_list", null);
    }

    @After
    public void tearDown() throws IOException {
        // REPLACE_EXISTING is needed because the file usually still exists; this undoes both the
        // rows added by addSongs and the deletion in the empty-view test.
        Files.copy(new File("stubs/data/songs.tsv").toPath(), SONGS.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void homeSearchBoxOpensEmptySearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home search box passes no keyword, so the input stays empty and the result pager
        // stays GONE until a search runs.
        main.findViewById(R.id.ll_home_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        assertEquals("", ((EditText) a.findViewById(R.id.search_input)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.search_vp).getVisibility());
    }

    @Test
    public void tagOpensSearchThatSearchesAtOnce() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tags = main.findViewById(R.id.fl_tag);
        // The tag strip must hold ten tags. The fourth one is used and its text becomes the
        // keyword.
        assertEquals(10, tags.getChildCount());
        String tag = ((TextView) tags.getChildAt(3)).getText().toString();
        // Appends one song titled "<tag> 0", so the search is sure to match whatever text the tag
        // has.
        addSongs(9000, 1, tag);
        tags.getChildAt(3).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The "search_start" extra makes the search run as soon as SearchActivity opens, with no
        // keyboard action; waitFor below relies on that.
        assertEquals("search_start", next.getStringExtra("source_from"));
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        assertEquals(tag, ((EditText) a.findViewById(R.id.search_input)).getText().toString());
        TestStubs.waitFor(() -> !rows(a, 0).isEmpty());
        assertTrue(names(a, 0).contains(tag + " 0"));
    }

    @Test
    public void imeSearchFillsAllTabsAndNewSearchReachesHiddenTabs() {
        SearchActivity a = search("night");
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_tab_layout).getVisibility());
        // All three tabs search the same keyword. For "night" each must end with three rows, with
        // "Midnight Rain" shown first.
        for (int tab = 0; tab < 3; tab++) {
            showTab(a, tab);
            int t = tab;
            TestStubs.waitFor(() -> rows(a, t).size() == 3);
            assertEquals("Midnight Rain", shownName(a, tab, 0));
        }
        // a new search from the last tab: the hidden tabs search when the user comes back
        enter(a, "ocean");
        // Only tab 2, the shown tab, is checked first. Selecting tab 0 afterwards must run the
        // pending "ocean" search there, narrowing its three rows to one.
        TestStubs.waitFor(() -> rows(a, 2).size() == 1);
        showTab(a, 0);
        TestStubs.waitFor(() -> rows(a, 0).size() == 1);
        assertEquals("Ocean Breeze", shownName(a, 0, 0));
    }

    @Test
    public void searchAfterRecreationReachesTheShownTabs() {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        enter(c.get(), "night");
        Bundle state = new Bundle();
        // Saves state after a search and destroys the activity. The rebuilt activity gets
        // fragments back from that state, and a new search must still reach the one that has a
        // view.
        c.saveInstanceState(state).pause().stop().destroy();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup(state).get();
        enter(a, "ocean");
        TestStubs.waitFor(() -> rows(a, 0).size() == 1);
        assertEquals("Ocean Breeze", shownName(a, 0, 0));
    }

    @Test
    public void blankKeywordOrNoNetworkDoesNotSearch() {
        // A blank keyword is refused with a toast before any request, so the pager stays GONE.
        SearchActivity a = search("   ");
        assertEquals(app.getString(R.string.search_not_empty_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.search_vp).getVisibility());
        // Resets the toast throttle so the no-network toast is not swallowed right after the first
        // one.
        ReflectionHelpers.setStaticField(ToastManager.class, "lastToastTime", 0L);
        // A null active network means no connection, so the second search also stops at a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        enter(a, "night");
        assertEquals(app.getString(R.string.str_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.search_vp).getVisibility());
    }

    @Test
    public void freeMp3TabDecodesNamesAndDownloadsMp3() {
        // The non-ASCII keyword checks that the free-mp3 tab shows titles and artists with their
        // accented letters intact.
        SearchActivity a = search("café");
        TestStubs.waitFor(() -> rows(a, 0).size() == 1);
        assertEquals("Café Nights", shownName(a, 0, 0));
        SongInfo song = rows(a, 0).get(0);
        assertEquals("Élodie Marchand", song.getArtist());
        assertTrue(song.getDownloadUrl().endsWith("/audios/3ea.mp3"));
        menu(a, 0, 0, R.id.tv_menu_download);
        // The download entry must hand exactly the row's download URL, an .mp3 file, to
        // DownloadManager.
        assertEquals(song.getDownloadUrl(), lastDownloadUrl());
        menu(a, 0, 0, R.id.tv_menu_play);
        // Playing opens PlayerActivity with song id 1002 and a shared list of just this one row.
        assertPlayerOpened(a, "1002", 1);
    }

    @Test
    public void tracksTabUsesQualityFormatAndPagesUpTo200() throws IOException {
        SPUtils.getInstance().putIntPlayKeyValue(2);
        // Swaps the RxJava io scheduler for an executor that drops every task, so the first page
        // request never completes while load-more is checked.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(work -> { })); // requests wait
        try {
            SearchActivity waiting = search("paging tune");
            showTab(waiting, 2);
            // no load-more while the first page is on its way
            assertFalse(ReflectionHelpers.<Boolean>getField(waiting.findViewById(R.id.search_refresh_view), "mEnableLoadMore"));
        } finally {
            // Restores the real schedulers; without this the requests of the second activity would
            // never run and waitFor would fail.
            RxJavaPlugins.reset();
        }
        // Adds 230 matching songs, more than the 200 limit, so the cap rather than the end of the
        // data is what stops paging.
        addSongs(5000, 230, "Paging Tune");
        SearchActivity a = search("paging tune");
        showTab(a, 2);
        // The first page holds 20 rows, and with play setting 2 their play URLs ask for the ogg
        // format.
        TestStubs.waitFor(() -> rows(a, 2).size() == 20);
        assertTrue(rows(a, 2).get(0).getSongUrl().contains(".ogg?format=ogg"));
        MusicRefreshLayout layout = a.findViewById(R.id.search_refresh_view);
        OnLoadMoreListener more = ReflectionHelpers.getField(layout, "mLoadMoreListener");
        // Nine load-more calls grow the list by 20 each time: 40, 60 and so on up to 200.
        for (int n = 40; n <= 200; n += 20) {
            more.onLoadMore(layout);
            int want = n;
            TestStubs.waitFor(() -> rows(a, 2).size() == want);
        }
        // A tenth load-more must add nothing and set mFooterNoMoreData, even though the server
        // still holds 30 more matches.
        more.onLoadMore(layout);
        TestStubs.waitFor(() -> ReflectionHelpers.<Boolean>getField(layout, "mFooterNoMoreData"));
        assertEquals(200, rows(a, 2).size());
        // The 200th row is song index 199, which fits pages being appended in order with none
        // repeated or skipped.
        assertEquals("Paging Tune 199", rows(a, 2).get(199).getSongName());
    }

    @Test
    public void resultTabsShowEmptyAndNoNetworkViews() {
        // A keyword with no matches leaves the adapter empty with an empty view showing
        // str_no_data.
        SearchActivity a = search("zzz-nothing");
        showTab(a, 2);
        TestStubs.waitFor(() -> emptyText(a, 2) != null);
        assertEquals(app.getString(R.string.str_no_data), emptyText(a, 2));
        // Deleting the file makes the server fail. The tab must then show the no-network text, not
        // the no-data text.
        assertTrue(SONGS.delete()); // the server now fails every search (restored after the test)
        enter(a, "night");
        TestStubs.waitFor(() -> app.getString(R.string.str_no_network).equals(emptyText(a, 2)));
        showTab(a, 1); // the song-page tab hands its failure on too
        TestStubs.waitFor(() -> app.getString(R.string.str_no_network).equals(emptyText(a, 1)));
    }

    @Test
    public void tracksTabMenuOpensLicenceDownloadsAndPlays() {
        SearchActivity a = search("electric");
        showTab(a, 2);
        TestStubs.waitFor(() -> rows(a, 2).size() == 1);
        // The tracks tab menu has a licence entry, which opens an ACTION_VIEW intent for the
        // song's licence page.
        menu(a, 2, 0, R.id.tv_menu_cc);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().endsWith("/licenses/by-nc-sa/3.0/"));
        menu(a, 2, 0, R.id.tv_menu_download);
        // Downloading uses the row's mp32 download path, not the ogg play URL.
        assertTrue(lastDownloadUrl().endsWith("/download/1005/mp32/"));
        menu(a, 2, 0, R.id.tv_menu_play);
        assertPlayerOpened(a, "1005", 1);
    }

    @Test
    public void songPageTabMenuDownloadsAndPlays() {
        // "luna" gives two rows. The second row is used, so the id and list size come from a row
        // other than the first.
        SearchActivity a = search("luna");
        showTab(a, 1);
        TestStubs.waitFor(() -> rows(a, 1).size() == 2);
        assertEquals("Love in the Rain", shownName(a, 1, 1));
        SongInfo song = rows(a, 1).get(1);
        assertEquals("Luna Park", song.getArtist());
        menu(a, 1, 1, R.id.tv_menu_download);
        assertTrue(lastDownloadUrl().endsWith("/audio/1004.mp3"));
        menu(a, 1, 1, R.id.tv_menu_play);
        // Playing the second row sends its own id and shares the whole tab list of two songs.
        assertPlayerOpened(a, song.getSongId(), 2);
    }

    @Test
    public void playNeedsWifiWhenNetworkPlayIsOffAndNeedsUrl() {
        SearchActivity a = search("summer");
        TestStubs.waitFor(() -> rows(a, 0).size() == 1);
        // Setting 1 limits network play to Wi-Fi. With a mobile connection the play entry must
        // stop at a toast and start nothing.
        SPUtils.getInstance().putIntKeyValue("status_network_play", 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        menu(a, 0, 0, R.id.tv_menu_play);
        assertEquals(app.getString(R.string.str_play_only_wifi), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With Wi-Fi the network check passes, so the empty song URL alone is what blocks play
        // with the not_play toast.
        rows(a, 0).get(0).setSongUrl("");
        menu(a, 0, 0, R.id.tv_menu_play);
        assertEquals(app.getString(R.string.not_play), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Builds a fresh SearchActivity and runs one search. Results still arrive on an I/O thread, so
     * callers wait with TestStubs.waitFor.
     */
    private static SearchActivity search(String keyword) {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        enter(a, keyword);
        return a;
    }

    private static void enter(SearchActivity a, String keyword) {
        EditText in = a.findViewById(R.id.search_input);
        in.setText(keyword);
        // Acts like the keyboard's search key. Idling the main looper then lets toasts and
        // visibility changes posted by the activity happen before the caller checks them.
        in.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
    }

    private static void showTab(SearchActivity a, int tab) {
        ((ViewPager) a.findViewById(R.id.search_vp)).setCurrentItem(tab);
        // Idles so the selected page's fragment is created and attached before the caller looks
        // for it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the fragment of the tab's class that has a view; instances without a view are
     * skipped. Null means the tab has no view yet.
     */
    private static Fragment fragment(SearchActivity a, int tab) {
        Class<?> c = tab == 0 ? SearchFreeMp3Fragment.class : tab == 1 ? SearchSiFragment.class : SearchJdFragment.class;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f) && f.getView() != null) return f;
        }
        return null;
    }

    private static RecyclerView list(SearchActivity a, int tab) {
        Fragment f = fragment(a, tab);
        // Tab 2 holds its list under search_list, while tabs 0 and 1 use si_search_list_view.
        return f == null ? null : f.requireView().findViewById(tab == 2 ? R.id.search_list : R.id.si_search_list_view);
    }

    @SuppressWarnings("unchecked")
    private static List<SongInfo> rows(SearchActivity a, int tab) {
        RecyclerView rv = list(a, tab);
        return rv == null ? Collections.emptyList() : ((BaseQuickAdapter<SongInfo, ?>) rv.getAdapter()).getData();
    }

    private static List<String> names(SearchActivity a, int tab) {
        List<String> out = new java.util.ArrayList<>();
        for (SongInfo s : rows(a, tab)) out.add(s.getSongName());
        return out;
    }

    /** The name a row shows on screen. */
    private static String shownName(SearchActivity a, int tab, int row) {
        RecyclerView rv = list(a, tab);
        // Idles first so the RecyclerView lays out the newest rows; otherwise
        // findViewHolderForAdapterPosition can return null.
        ShadowLooper.idleMainLooper();
        View item = rv.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(R.id.tv_song_name)).getText().toString();
    }

    /** The text of the tab's empty view, or null while it shows none. */
    private static String emptyText(SearchActivity a, int tab) {
        BaseQuickAdapter<?, ?> ad = (BaseQuickAdapter<?, ?>) list(a, tab).getAdapter();
        // Null while rows are present or while no empty view is set, so callers can wait until the
        // empty view appears.
        if (!ad.hasEmptyView() || !ad.getData().isEmpty()) return null;
        TextView t = ad.getEmptyLayout().findViewById(R.id.empty_tv_desc);
        return t == null ? null : t.getText().toString();
    }

    /** Taps a row, then an entry of the menu dialog that opens. */
    private static void menu(SearchActivity a, int tab, int row, int entry) {
        // Both throttles are cleared so a second menu call in the same test is not ignored.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(ToastManager.class, "lastToastTime", 0L);
        ShadowLooper.idleMainLooper();
        list(a, tab).findViewHolderForAdapterPosition(row).itemView.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Clears the click time again, because the row click has just set it and the entry click
        // follows at once.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        d.findViewById(entry).performClick();
        // Whichever entry is tapped, the dialog must close.
        assertFalse(d.isShowing());
    }

    private void assertPlayerOpened(SearchActivity a, String songId, int listSize) {
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // EXTRA_INDEX carries the song id, and the list size shows which rows were shared through
        // DataHolder.
        assertEquals(songId, play.getStringExtra("EXTRA_INDEX"));
        List<SongInfo> list = DataHolder.getInstance().getListData("song_info_list");
        assertEquals(listSize, list.size());
    }

    private String lastDownloadUrl() {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Takes ShadowDownloadManager's static queueCounter as the id of the latest enqueued
        // request, then reads that request's URI.
        long id = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "queueCounter");
        return shadowOf(shadowOf(dm).getRequest(id)).getUri().toString();
    }

    /** Adds songs "title 0".."title n-1" to the stub server's data (restored after each test). */
    private static void addSongs(int firstId, int n, String title) throws IOException {
        // Opens in append mode as UTF-8 and writes one tab-separated row per song. For example,
        // addSongs(9000, 1, "Rock") writes id 9000 titled "Rock 0" by "Test Band".
        try (FileWriter w = new FileWriter(SONGS, java.nio.charset.StandardCharsets.UTF_8, true)) {
            for (int i = 0; i < n; i++) {
                w.write((firstId + i) + "\t" + title + " " + i + "\tTest Band\t120\tTest Album\t2020-01-01\tby/3.0\n");
            }
        }
    }
}
