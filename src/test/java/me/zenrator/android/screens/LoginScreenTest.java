/*
 * Runs the app's first start under Robolectric through the AppHost rule. The launcher intent
 * resolves to LoginActivity, the camera permission request is answered, and a surface is handed to
 * the camera view until the preview runs. Proceed then starts MainActivity in a new, cleared task
 * and finishes the login screen. The MainActivity built from that same intent is checked for its
 * toolbar, its action bar and a drawer that opens at the start edge.
 */
package me.zenrator.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import me.zenrator.android.AppHost;
import me.zenrator.android.LoginActivity;
import me.zenrator.android.MainActivity;
import me.zenrator.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Rule
    public final AppHost host = new AppHost();

    /** The start: launcher -> login screen with the preview and Proceed -> main screen. */
    @Test
    public void launcherShowsPreviewAndProceedOpensMainScreen() {
        Application app = host.app;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = host.start(LoginActivity.class, launch).get();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Granting in the shadow app alone does not reach the activity, so its callback is called
        // by hand; a fresh int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested
        // permission reads as granted.
        login.onRequestPermissionsResult(1, request.requestedPermissions, new int[request.requestedPermissions.length]);
        host.createSurface(login.findViewById(R.id.camera_view));
        host.waitFor(host::previewing);
        View proceed = login.findViewById(R.id.button_proceed);
        assertEquals(View.VISIBLE, proceed.getVisibility());

        proceed.performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Both flags together start MainActivity in a new task with the old task cleared, so Back
        // cannot lead to the login screen again.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(login.isFinishing());

        MainActivity main = host.start(MainActivity.class, next).get();
        host.idle();
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.app_bar) instanceof Toolbar);
        assertNotNull(main.getSupportActionBar());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The false argument opens the drawer without animation, so the check below holds at once
        // with no frames to step.
        drawer.openDrawer(android.view.Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
    }
}
