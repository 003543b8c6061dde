/*
 * Covers the splash start-up and its storage-permission flow. After 2.5 seconds the splash opens
 * MainActivity when WRITE_EXTERNAL_STORAGE is granted, and otherwise requests it. Tests feed
 * answers back through onRequestPermissionsResult and receiveResult. A denial that still allows a
 * rationale finishes the splash. A denial without one opens the EasyPermissions settings screen
 * with request code 1003, after which MainActivity opens only if the permission was granted
 * meanwhile.
 */
package com.galbeno.musicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galbeno.musicdownloader.ui.activity.MainActivity;
import com.galbeno.musicdownloader.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity splashAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by 2500 ms so the delayed start-up step runs.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        return splash;
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void grantedPermissionOpensMainScreen() {
        assertTrue(app instanceof com.galbeno.musicdownloader.base.MApp);
        shadowOf(app).grantPermissions(STORAGE);
        SplashActivity splash = splashAfterDelay();
        assertStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionGrantedInTheDialogOpensMainScreenOnce() {
        SplashActivity splash = splashAfterDelay();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Grants before reporting the result, so any later permission check by the splash also
        // passes.
        shadowOf(app).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        int mains = 0;
        // Drains every started intent and counts MainActivity among them, so a second opening from
        // another path would also fail the test.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) mains++;
        }
        assertEquals(1, mains);
    }

    @Test
    public void refusedPermissionFinishes() {
        SplashActivity splash = splashAfterDelay();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // A rationale that may still be shown marks an ordinary refusal rather than a permanent
        // one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    private ShadowActivity.IntentForResult settings;

    private SplashActivity refusedForGood() {
        SplashActivity splash = splashAfterDelay();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The rationale is not set to true here, so this denial counts as permanent and leads to
        // the settings screen instead of finishing.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        settings = shadowOf(splash).getNextStartedActivityForResult(); // the latest: after the permission request
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1003, settings.requestCode);
        assertFalse(splash.isFinishing());
        return splash;
    }

    @Test
    public void refusedForGoodAsksForSettingsThenOpensMainWhenGranted() {
        SplashActivity splash = refusedForGood();
        shadowOf(app).grantPermissions(STORAGE);
        // The grant made before the result is what leads to MainActivity, even though the screen
        // returns RESULT_CANCELED.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedForGoodFinishesWhenStillRefused() {
        SplashActivity splash = refusedForGood();
        // Without a grant the splash finishes, even though the result is RESULT_OK.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }
}
