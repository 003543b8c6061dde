/*
 * Drives a full start of the app under Robolectric and prints what each screen shows instead of
 * asserting anything. It starts the stub server and grants the storage permission on the
 * application's shadow before SplashActivity is built. It then advances the main looper so the
 * splash can start its next activity, builds that activity from the captured intent, and clicks
 * every tab of the main screen in turn.
 */
package com.galbeno.musicdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galbeno.musicdownloader.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host here, as the README says: MApp, SplashActivity with the storage permission granted,
 * then MainActivity, and prints what each screen shows. Not part of the test run (surefire runs *Test classes).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        TestStubs.startServer();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The permission is granted before the splash is built, so the splash finds it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Screen: " + splash.getClass().getSimpleName());
        // Advancing 2.5 s of main-looper time lets the splash's delayed work run; without it,
        // getNextStartedActivity would find no started intent.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is read from the intent's component, so the launcher follows whatever screen
        // the splash chose, and passing the intent keeps its extras.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        System.out.println("Screen: " + main.getClass().getSimpleName() + " (splash finished: " + splash.isFinishing() + ")");
        ViewPager pager = main.findViewById(R.id.home_view_pager);
        ViewGroup tabs = main.findViewById(R.id.home_tab);
        TextView title = main.findViewById(R.id.tv_home_title);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            // Runs work the click posted on the main looper before the pager and the title are
            // read.
            ShadowLooper.idleMainLooper();
            System.out.println("Tab " + i + " -> page " + pager.getCurrentItem() + " "
                    + pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()).getClass().getSimpleName()
                    + ", title \"" + title.getText() + "\"");
        }
    }
}
