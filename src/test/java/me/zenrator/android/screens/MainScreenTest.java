/*
 * Checks MainActivity under Robolectric, each test starting a fresh activity through AppHost and
 * letting it idle. The tests cover the camera fragment, which appears only after the camera grant,
 * and the drawer's labels and item visibility. They also cover the toolbar toggle, the website
 * link, the feedback mail with its storage request and log-size threshold, and logout clearing the
 * stored profile. Helpers tap drawer items by id, step the drawer's slide frame by frame and write
 * files of exact sizes.
 */
package me.zenrator.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import me.zenrator.android.AppHost;
import me.zenrator.android.MainActivity;
import me.zenrator.android.R;
import me.zenrator.android.fragment.CameraFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.FeedbackUtils;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Field initializers run before JUnit applies the rule, so this captures whatever host.app
     * holds right after AppHost's constructor.
     */
    private final Application app = host.app;

    private MainActivity start() {
        MainActivity main = host.start(MainActivity.class, null).get();
        // Idling before returning lets the tests see the activity after the host has run its
        // pending work.
        host.idle();
        return main;
    }

    private static void tap(MainActivity main, int itemId) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        // Flags 0 runs the item's action as a menu click would, without the drawer having to be
        // open.
        navigation.getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void cameraScreenIsAddedOnceTheCameraIsGranted() {
        MainActivity main = start();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // The container is still empty here; in this test the camera fragment shows up only after
        // the permission callback below.
        assertNull(main.getFragmentManager().findFragmentById(R.id.container));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, and 0 is PERMISSION_GRANTED for every requested
        // permission.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(1, request.requestedPermissions, granted);
        host.idle();
        CameraFragment camera = (CameraFragment) main.getFragmentManager().findFragmentById(R.id.container);
        assertFalse(camera.getArguments().getBoolean("is_launched_from_facebook"));
    }

    @Test
    public void drawerShowsVersionAndDiagnosticsAndHidesWhatTheCodeHides() {
        MainActivity main = start();
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        assertEquals("1.8.4A", ((TextView) main.findViewById(R.id.nav_item_version)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.nav_item_website)).getText().toString().startsWith("1.8.4A, "));
        assertEquals(View.GONE, navigation.getHeaderView(0).getVisibility());
        Menu menu = navigation.getMenu();
        assertFalse(menu.findItem(R.id.nav_item_share_app).isVisible());
        assertFalse(menu.findItem(R.id.nav_item_rate_app).isVisible());
        assertFalse(menu.findItem(R.id.nav_item_logout).isVisible());
        assertTrue(menu.findItem(R.id.nav_item_send_feedback).isVisible());
        assertTrue(menu.findItem(R.id.nav_item_visit_website).isVisible());
    }

    @Test
    public void toolbarIconOpensAndClosesTheDrawer() {
        MainActivity main = start();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.app_bar);
        ImageButton icon = null;
        // The navigation icon is looked up as the toolbar's ImageButton child; if there were
        // several, the loop would keep the last one.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) icon = (ImageButton) toolbar.getChildAt(i);
        }
        icon.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        icon.performClick();
        settle(drawer);
        // isDrawerVisible is used after closing because it stays true while any part of the drawer
        // is still on screen, so it only turns false once the slide has finished.
        assertFalse(drawer.isDrawerVisible(Gravity.START));
    }

    @Test
    public void visitWebsiteOpensTheSite() {
        MainActivity main = start();
        tap(main, R.id.nav_item_visit_website);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http", intent.getData().getScheme());
    }

    @Test
    public void sendFeedbackAsksForStorageThenMailsTextAndLogFromOneKilobyte() throws IOException {
        MainActivity main = start();
        tap(main, R.id.nav_item_send_feedback);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Dropping everything started so far makes the next started activity read below the
        // feedback mail and nothing earlier.
        shadowOf(main).clearNextStartedActivities();

        // granted: a log under 1 KB is not attached
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File log = FeedbackUtils.getLogFile(app);
        // 1023 bytes is one byte short of the 1024 that the second half of the test writes, which
        // brackets the attachment threshold.
        writeBytes(log, 1023);
        main.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.8.4A"));
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));

        // from 1 KB on it is
        writeBytes(log, 1024);
        // The second tap starts the mail straight away, with no permission callback passed in, and
        // the 1024-byte log now comes along as EXTRA_STREAM.
        tap(main, R.id.nav_item_send_feedback);
        mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void logoutShownForAStoredNameAndClearsTheProfile() {
        // The profile is stored before the activity starts, so the drawer is built with a name
        // present and shows logout.
        PrefsHelper.getInstance(app).putString("fbName", "Ann Example");
        PrefsHelper.getInstance(app).putString("fbId", "42");
        MainActivity main = start();
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        assertTrue(navigation.getMenu().findItem(R.id.nav_item_logout).isVisible());

        tap(main, R.id.nav_item_logout);
        // After logout both keys read back as null, and the logout item is hidden again in the
        // menu that is already shown.
        assertNull(PrefsHelper.getInstance(app).getString("fbName"));
        assertNull(PrefsHelper.getInstance(app).getString("fbId"));
        assertFalse(navigation.getMenu().findItem(R.id.nav_item_logout).isVisible());
    }

    /** The host draws no frames: the slide is stepped to its end as drawing would. */
    private static void settle(DrawerLayout drawer) {
        // Five rounds of 300 ms, 1.5 s in all, each followed by computeScroll, which moves the
        // drawer's settling slide forward as a drawn frame would.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            drawer.computeScroll();
        }
    }

    /**
     * Overwrites the file with count zero bytes, creating missing parent folders first, so the
     * file's length is exactly count.
     */
    private static void writeBytes(File file, int count) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[count]);
        out.close();
    }
}
