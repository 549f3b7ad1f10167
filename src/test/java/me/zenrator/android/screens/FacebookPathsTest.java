/*
 * Robolectric tests for the Facebook-facing paths of the main screen. These cover a launch from
 * Facebook that opens a category, downloads and applies its effect and shares a capture back, and
 * a launch while the login screen is open. They also cover login through the Facebook SDK's
 * activity, with the Graph profile request answered in place of the network. launchFromFacebook
 * builds the launch intent and creates the preview surface. The onEvent subscriber, registered
 * only by one test, holds back one download's completion with a latch. logIn returns the request
 * captured by HostGraphRequest, and reply feeds it a canned connection.
 */
package me.zenrator.android.screens;

import static me.zenrator.android.AppHost.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.zenrator.android.AppHost;
import me.zenrator.android.MainActivity;
import me.zenrator.android.R;
import me.zenrator.sdk.android.masques.model.Content;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppComponent;
import unnamed.AppInstallChecker;
import unnamed.ContentAdapter;
import unnamed.DownloadTracker;
import unnamed.EffectDownloadedEvent;
import unnamed.GetEffectRequest;
import unnamed.PrefsHelper;
import unnamed.RequestManager;
import stubs.HostGraphRequest;

@RunWith(RobolectricTestRunner.class)
public class FacebookPathsTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * CATEGORY and EFFECT are the extra names the launch carries its category and effect ids
     * under; the share intent returns the effect id under EFFECT.
     */
    private static final String CATEGORY = "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440_\u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438";
    private static final String EFFECT = "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440_\u043c\u0430\u0441\u043a\u0438";

    private final Application app = host.app;
    /**
     * The latch stays closed until the test counts it down, which keeps green_face's completion
     * waiting in onEvent.
     */
    private final CountDownLatch launchDownloadEnded = new CountDownLatch(1);

    @Test
    public void launchFromFacebookOpensTheCategoryAndSharesTheCaptureBack() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = AppInstallChecker.FACEBOOK_PACKAGE;
        // With the Facebook package installed, the share at the end is addressed to it.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        MainActivity main = launchFromFacebook("green_face");

        // the category opens and its effect is downloaded and applied
        host.waitFor(() -> host.widget.getCurrentEffect() != null
                && "green_face".equals(host.widget.getCurrentEffect().getFilterId()));
        // a capture (a video: the launch keeps video mode; no sound) goes straight back to Facebook
        main.findViewById(R.id.btnCapture).performClick();
        // Activities started before recording are cleared, so the next started activity is the
        // share.
        shadowOf(main).clearNextStartedActivities();
        host.recordFrames(10);
        // The second click stops the recording, and the finished video is shared.
        main.findViewById(R.id.btnCapture).performClick();
        host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppInstallChecker.FACEBOOK_PACKAGE, share.getPackage());
        assertEquals("video/mp4", share.getType());
        File video = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(video.getName().endsWith(".mp4") && video.exists());
        assertEquals("green_face", share.getStringExtra(EFFECT));
        // The frame value from the launch's media bundle comes back unchanged in the share.
        assertEquals("f1", share.getBundleExtra("profile_media_extras_bundle").getString("frame"));

        main.onBackPressed();
        // Going back ends the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anEffectTheUserAppliesWhileTheLaunchsEffectDownloadsStays() {
        // Registering this test makes onEvent receive download events alongside the screen.
        host.register(this);
        MainActivity main = launchFromFacebook("green_face");
        host.waitFor(() -> list(main) != null && list(main).getAdapter() instanceof ContentAdapter
                && list(main).getChildCount() > 1);
        RecyclerView list = list(main);
        // The first click on the second row starts blue_face's download; the second click, after
        // the download, applies it.
        item(list, 1).performClick();
        host.waitFor(() -> isDownloaded(list, "blue_face"));
        item(list, 1).performClick();
        host.idle();
        assertEquals("blue_face", host.widget.getCurrentEffect().getFilterId());

        // Releasing the latch lets the launch's green_face download finish, and the user's choice
        // must stay applied.
        launchDownloadEnded.countDown();
        host.waitFor(() -> isDownloaded(list, "green_face"));
        host.idle();
        assertEquals("blue_face", host.widget.getCurrentEffect().getFilterId());
    }

    /** Holds the end of the launch's download, before the screen hears of it, until the test lets it go. */
    @Subscribe(priority = 1)
    public void onEvent(EffectDownloadedEvent event) throws InterruptedException {
        if ("green_face".equals(event.getFilterId())) {
            // The wait is capped at 10 s, and its result is ignored; downloads other than
            // green_face pass at once.
            launchDownloadEnded.await(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void aLaunchWithAnEffectItsCategoryLacksAppliesNone() {
        // blue_face, the category's last effect, is downloaded already
        Content blue = new Content();
        blue.setFilter_id("blue_face");
        blue.setEffect_file("faces/blue_face.zip");
        // The download runs through the request manager and ends when the tracker no longer holds
        // its task.
        RequestManager.getInstance(app).execute(new GetEffectRequest(blue, app, AppComponent.getInstance(app).getFilterManager()));
        host.waitFor(() -> !DownloadTracker.getInstance().hasTask("blue_face"));
        MainActivity main = launchFromFacebook("no_such_effect");
        host.waitFor(() -> list(main) != null && list(main).getAdapter() instanceof ContentAdapter
                && list(main).getChildCount() > 1);
        host.idle();
        // The launch names an effect its category lacks, so nothing is applied, not even the
        // downloaded blue_face.
        assertNull(host.widget.getCurrentEffect());
    }

    /** Starts the main screen from Facebook with the faces category and the effect, and creates its preview surface. */
    private MainActivity launchFromFacebook(String effect) {
        // Both permissions are granted first, so the screen goes straight to the camera and the
        // effects.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle media = new Bundle();
        media.putString("frame", "f1");
        Intent launch = new Intent(app, MainActivity.class).setAction(AppInstallChecker.ACTION_FACEBOOK_LAUNCH)
                .putExtra(CATEGORY, "faces").putExtra(EFFECT, effect).putExtra("profile_media_extras_bundle", media);
        MainActivity main = host.start(MainActivity.class, launch).get();
        // The preview surface comes before the looper takes in the catalogue's answers.
        host.createSurface(main.findViewById(R.id.camera_widget));
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.effects_list);
    }

    /** Downloaded, and the list holds the downloaded record. */
    private static boolean isDownloaded(RecyclerView list, String filterId) {
        // Both checks are needed: the download's task is gone and the adapter's own record no
        // longer requires a download.
        return !DownloadTracker.getInstance().hasTask(filterId)
                && !((ContentAdapter) list.getAdapter()).getContent(filterId).isDownloadRequired();
    }

    @Test
    public void launchWhileTheLoginScreenIsOpenRestartsInANewTaskWithTheSameExtras() {
        // This preference marks the login screen as open.
        PrefsHelper.getInstance(app).putBoolean("insideLoginActivity", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle media = new Bundle();
        media.putString("frame", "f1");
        Intent launch = new Intent(app, MainActivity.class).setAction(AppInstallChecker.ACTION_FACEBOOK_LAUNCH)
                .putExtra(CATEGORY, "faces").putExtra(EFFECT, "green_face").putExtra("profile_media_extras_bundle", media);
        // Only create is run: the screen finishes itself in creation and restarts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        MainActivity main = controller.get();

        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly new task plus clear task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals(AppInstallChecker.ACTION_FACEBOOK_LAUNCH, restart.getAction());
        assertEquals("faces", restart.getStringExtra(CATEGORY));
        assertEquals("green_face", restart.getStringExtra(EFFECT));
        assertEquals("f1", restart.getBundleExtra("profile_media_extras_bundle").getString("frame"));
        // Destroying the controller ends the activity that create left behind.
        controller.destroy();
    }

    @Test
    public void loginResultStoresTheProfileAndRefreshesTheHeader() throws Exception {
        MainActivity main = host.start(MainActivity.class, null).get();
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        View header = navigation.getHeaderView(0);
        // The JSON's name and id are what the screen stores as fbName and fbId.
        reply(logIn(main), "{\"name\":\"Ann Example\",\"id\":\"42\"}");
        host.idle();

        assertEquals("Ann Example", PrefsHelper.getInstance(app).getString("fbName"));
        assertEquals("42", PrefsHelper.getInstance(app).getString("fbId"));
        assertEquals("Ann Example", ((TextView) header.findViewById(R.id.profile_name)).getText().toString());
        // A logged-in user sees the logout item in the drawer.
        assertTrue(navigation.getMenu().findItem(R.id.nav_item_logout).isVisible());
    }

    @Test
    public void aProfileRequestThatFailsStoresNothing() throws Exception {
        MainActivity main = host.start(MainActivity.class, null).get();
        // With no JSON, the connection fails, and the stored name stays at the empty default.
        reply(logIn(main), null);
        host.idle();
        assertEquals("", PrefsHelper.getInstance(app).getStringWithDefault("fbName", ""));
    }

    /** Logs in from the drawer's header; returns the profile request the app then sends to the Graph. */
    private static GraphRequest logIn(MainActivity main) throws Exception {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation_view);
        navigation.getHeaderView(0).findViewById(R.id.button_facebook_login).performClick();
        // The login button starts the SDK's FacebookActivity.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // The Facebook activity answers with a token, as the SDK's login screen would.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token's user id 42 matches the id in the profile answer used above.
        AccessToken token = new AccessToken("token", "0", "42", Arrays.asList("email", "public_profile"), null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult is not public, so it is looked up by reflection and made accessible
        // before being called with the request and token.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        // The profile request the app sent after login is the last one the stub holds.
        return HostGraphRequest.held.get(HostGraphRequest.held.size() - 1);
    }

    /** Answers the request in the Graph's place with the JSON, or, with none, as a network that fails. */
    private static void reply(GraphRequest request, final String json) throws Exception {
        // The connection always reports 200, and connect, disconnect and proxy use do nothing, so
        // no network is touched.
        HttpURLConnection reply = new HttpURLConnection(new URL("https://graph.facebook.com/me")) {
            @Override public int getResponseCode() { return 200; }
            @Override public InputStream getInputStream() throws IOException {
                // A null body makes reading fail with an IOException, as a network that cannot be
                // reached would.
                if (json == null) {
                    throw new IOException("network unreachable");
                }
                return new ByteArrayInputStream(json.getBytes());
            }
            @Override public void connect() {}
            @Override public void disconnect() {}
            @Override public boolean usingProxy() { return false; }
        };
        // executeConnectionAndWait parses the connection's answer and runs the request's callback
        // before returning.
        GraphRequest.executeConnectionAndWait(reply, new GraphRequestBatch(request));
    }
}
