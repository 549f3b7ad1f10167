/*
 * Hosts the camera fragment and a navigation drawer. onCreate reads the launch extras and may
 * restart itself in a fresh task when it arrives from the login screen. It then inflates the
 * layout, registers with EventBus until onDestroy, builds the toolbar and drawer, and once camera
 * permission is granted on a fresh create, adds a CameraFragment configured from those extras. The
 * drawer header follows the stored Facebook name and id, and is redrawn on LoginEvent and on
 * logout. Back either returns a cancelled result when the launch came from Facebook, or first
 * offers the press to a fragment that implements BackPressHandler.
 */
package me.zenrator.android;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.zenrator.android.fragment.CameraFragment;

import unnamed.AppInstallChecker;
import unnamed.BackPressHandler;
import unnamed.Diagnostics;
import unnamed.FacebookLoginHelper;
import unnamed.FeedbackUtils;
import unnamed.LoginEvent;
import unnamed.PrefsHelper;
import unnamed.ScreenTracker;

/**
 * Main activity with routines to setup drawer.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private CircleImageView profileImage;

    /**
     * Created anew on each login click and used by onActivityResult to deliver login results.
     */
    private CallbackManager callbackManager;
    private boolean resumed;
    /**
     * These four fields are filled only by readLaunchExtras, and only when the launch came from
     * Facebook; otherwise they keep their defaults (false or null).
     */
    private boolean launchedFromFacebook = false;
    private String categoryName, effectId;
    private Bundle profileMediaExtras;

    /**
     * The flag is still set when this screen starts while LoginActivity's flag is still on. It is
     * then cleared and a new MainActivity is started in a cleared task, carrying over the action,
     * both string extras and the media bundle when the launch came from Facebook. onCreate keeps
     * running after this, because finish only schedules the teardown.
     */
    private void handleLoginRedirect() {
        if (prefs.getBoolean("insideLoginActivity", false)) {
            prefs.putBoolean("insideLoginActivity", false);

            Intent previousIntent = getIntent();
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (AppInstallChecker.isLaunchedFromFacebook(this)) {
                mainIntent.setAction(getIntent().getAction());
                if (previousIntent.getExtras() != null) {
                    // The keys match the ones readLaunchExtras reads, so the new instance finds
                    // the same values.
                    mainIntent.putExtra("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440_\u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438",
                            previousIntent.getStringExtra("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440_\u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438"));
                    mainIntent.putExtra("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440_\u043c\u0430\u0441\u043a\u0438",
                            previousIntent.getStringExtra("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440_\u043c\u0430\u0441\u043a\u0438"));
                    mainIntent.putExtra("profile_media_extras_bundle", previousIntent.getBundleExtra("profile_media_extras_bundle"));
                }
            }

            startActivity(mainIntent);
            finish();
        }
    }

    private void readLaunchExtras() {
        // Set before handleLoginRedirect runs, which asks the same checker again for its own
        // decision.
        launchedFromFacebook = AppInstallChecker.isLaunchedFromFacebook(this);
        if (launchedFromFacebook) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                categoryName = extras.getString("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440_\u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438");
                effectId = extras.getString("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440_\u043c\u0430\u0441\u043a\u0438");
                profileMediaExtras = extras.getBundle("profile_media_extras_bundle");

                Log.i(MainActivity.class.getSimpleName(), "CategoryName: " + categoryName +
                        ", EffectId: " + effectId + ", ProfileMediaExtras: " + profileMediaExtras);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first, so the fields are filled even when this instance is about to be replaced.
        readLaunchExtras();

        // Check if we're launching from Login Activity
        handleLoginRedirect();

        setContentView(R.layout.activity_main);

        // Paired with unregister in onDestroy; without it onEvent would never receive a
        // LoginEvent.
        EventBus.getDefault().register(this);

        // Initializes the shared image loader on every create with a default configuration.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        setupToolbar();

        setupDrawer();

        // setupToolbar has just installed the action bar; the up arrow is hidden when the launch
        // came from Facebook.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!launchedFromFacebook);

        requestPermissions(1, CAMERA, new BaseActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(String[] permissions, int[] grantResults) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The fragment is added only on a fresh create; on recreation the fragment
                    // manager restores the one already in the container.
                    if (savedInstanceState == null) {
                        CameraFragment cameraFragment = new CameraFragment();

                        Bundle args = new Bundle();
                        args.putBoolean("is_launched_from_facebook", launchedFromFacebook);
                        args.putBoolean("is_front_camera", true);
                        args.putBoolean("is_video_mode", true);
                        // Fields that were never read stay null in these arguments.
                        args.putBundle("profile_media_extras", profileMediaExtras);
                        args.putString("effect_category", categoryName);
                        args.putString("effect_id", effectId);
                        cameraFragment.setArguments(args);

                        // Allowing state loss lets the commit go through even if the permission
                        // result arrives after the activity state was saved.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.container, cameraFragment, "cameraFragment")
                                .commitAllowingStateLoss();
                    } else {
                        Log.i(MainActivity.class.getSimpleName(), "what is saved instance state?");
                    }
                } else {
                    Log.i(MainActivity.class.getSimpleName(), "CAMERA permission isn't granted, cannot proceed");
                }
            }
        });

        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the avatar, name and logout item when a name is stored; otherwise shows the
     * placeholder image and a login row that starts Facebook login. The final block then hides the
     * whole header and the rate and share items whatever the login state.
     */
    private void updateProfileHeader() {
        String name = PrefsHelper.getInstance(getApplicationContext()).getString("fbName");
        View headerView = navigationView.getHeaderView(0);
        TextView profileName = (TextView) headerView.findViewById(R.id.profile_name);
        RelativeLayout profileLayout = (RelativeLayout) headerView.findViewById(R.id.button_facebook_login);
        profileImage = (CircleImageView) headerView.findViewById(R.id.profile_avatar);

        profileLayout.setVisibility(View.GONE);
        navigationView.getMenu().findItem(R.id.nav_item_logout).setVisible(false);
        navigationView.setItemIconTintList(null);

        if (!TextUtils.isEmpty(name)) {
            String fbId = PrefsHelper.getInstance(getApplicationContext()).getString("fbId");

            // The avatar is loaded from the Graph API picture address built from the stored fbId,
            // with a placeholder shown until it arrives.
            Picasso.with(this).load("https://graph.facebook.com/" + fbId + "/picture?type=large")
                    .placeholder(R.drawable.ic_placeholder_person).into(profileImage);
            profileName.setText(name);
            profileName.setVisibility(View.VISIBLE);
            navigationView.getMenu().findItem(R.id.nav_item_logout).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_item_logout).setVisible(false);
            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_placeholder_person));
            profileLayout.setVisibility(View.VISIBLE);
            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginManager.getInstance().logInWithReadPermissions(MainActivity.this,
                            FacebookLoginHelper.FACEBOOK_PERMISSIONS);
                    // Registered after login starts; the result comes back through
                    // onActivityResult, which forwards it to this callbackManager.
                    callbackManager = CallbackManager.Factory.create();

                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            handleLoginResult(loginResult);
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.e("FB", exception.getMessage());
                        }

                        // Fetches the profile only when no name is stored; this screen stays open,
                        // and the header is redrawn only when onEvent receives a LoginEvent.
                        public void handleLoginResult(LoginResult loginResult) {
                            String name = PrefsHelper.getInstance(getApplicationContext()).getStringWithDefault(
                                    "fbName", "");
                            if (TextUtils.isEmpty(name)) {
                                FacebookLoginHelper.fetchFacebookProfile(loginResult.getAccessToken(), getApplicationContext());
                            }
                        }
                    });
                }
            });
            profileName.setVisibility(View.GONE);
        }

        if (headerView != null) {
            headerView.setVisibility(View.GONE);

            navigationView.getMenu().findItem(R.id.nav_item_rate_app).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_item_share_app).setVisible(false);

            // Writes the diagnostics text into the website item of the drawer.
            Diagnostics.setupDiagnosticsText(this, (TextView) findViewById(R.id.nav_item_website));
        }
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        TextView versionNumber = (TextView) navigationView.findViewById(R.id.nav_item_version);
        TextView websiteLink = (TextView) navigationView.findViewById(R.id.nav_item_website);

        // Shows a fixed label in the drawer, not a value read from the package.
        versionNumber.setText("1.8.4A");
        websiteLink.setAutoLinkMask(0);
        websiteLink.setMovementMethod(LinkMovementMethod.getInstance());

        updateProfileHeader();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Returning false leaves the tapped item unmarked as selected in the
                // NavigationView; ids not listed here are ignored.
                switch (menuItem.getItemId()) {
                    case R.id.nav_item_share_app:
                        shareApp();
                        break;
                    case R.id.nav_item_send_feedback:
                        sendFeedback();
                        break;
                    case R.id.nav_item_rate_app:
                        rateApp();
                        break;
                    case R.id.nav_item_logout:
                        logoutFacebook();
                        break;
                    case R.id.nav_item_visit_website:
                        openWebsite();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        // The two string resources are used as the toggle's accessibility descriptions for opening
        // and closing.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.announcement_toggle_drawer,
                R.string.button_cancel) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the options menu whenever the drawer changes state.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        // With the indicator disabled the toggle no longer reacts to navigation clicks, so the
        // custom icon gets its own listener that opens or closes the start drawer.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_announcement);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerVisible(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        // Synced here and again in onPostCreate, after any saved state has been restored.
        drawerToggle.syncState();

        // Without this listener the toggle's onDrawerOpened and onDrawerClosed overrides would
        // never run.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Logs out of the SDK, cancels any avatar load still pending for profileImage, removes the
     * three stored profile keys and redraws the header, which then shows the logged-out layout.
     */
    private void logoutFacebook() {
        LoginManager.getInstance().logOut();
        Picasso.with(this).cancelRequest(profileImage);
        PrefsHelper.getInstance(getApplicationContext()).remove("fbName");
        PrefsHelper.getInstance(getApplicationContext()).remove("fbId");
        PrefsHelper.getInstance(getApplicationContext()).remove("fbProfilePictureUrl");
        updateProfileHeader();

        navigationView.getMenu().findItem(R.id.nav_item_logout).setVisible(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Sends a device_info event on every pause while that diagnostics option is enabled.
        if (Diagnostics.isDeviceInfoEnabled(getApplicationContext())) {
            Diagnostics.sendEvent(Diagnostics.buildEvent(this, "device_info"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        FeedbackUtils.prepareFeedback(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenTracker.trackScreen(this, R.string.screen_name_home);
    }

    @Override
    public void onBackPressed() {
        // A Facebook launch ends with RESULT_CANCELED for the caller and skips the fragment check.
        if (launchedFromFacebook) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
            // The fragment in the container gets the press first; if it returns true, the press
            // stops there.
            if (fragment == null || !(fragment instanceof BackPressHandler)
                    || !((BackPressHandler) fragment).onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home item first; any other item goes to the default
        // handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void shareApp() {
        getTracker().logShareSettingsPressed();

        // Shares the store page as plain text; without a matching app, a toast is shown instead of
        // a crash.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=me.zenrator.android");

        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.toast_no_app_found, Toast.LENGTH_LONG).show();
        }
    }

    private void sendFeedback() {
        // Request code 3; storage access is needed to attach the log file.
        requestPermissions(3, STORAGE, new BaseActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(String[] permissions, int[] grantResults) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("me.zenrator.android/email");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"hello@maskcam.example"});
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MaskCam");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, FeedbackUtils.getFeedbackText());

                    File file = FeedbackUtils.getLogFile(getApplicationContext());
                    // Integer division by 1024 drops files under 1 KB: for example, 900 bytes
                    // gives 0 and nothing is attached, while 1500 bytes gives 1 and the file is
                    // attached.
                    if (Integer.parseInt(String.valueOf(file.length() / 1024)) != 0) {
                        Uri uri = Uri.fromFile(file);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }

                    try {
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.toast_no_app_found, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.i(MainActivity.class.getSimpleName(), "permission denied for file attaching");
                }
            }
        });
    }

    private void rateApp() {
        getTracker().logRateAppPressed();

        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://details?id=me.zenrator.android"));
        // The market scheme is tried first; if no app handles it, a plain web address for the same
        // store page is opened instead.
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=me.zenrator.android")));
        }
    }

    private void openWebsite() {
        Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
        websiteIntent.setData(Uri.parse("http://maskcam.example"));
        startActivity(websiteIntent);
    }

    /**
     * Redraws the header only for SUCCESS_LOGIN and SUCCESS_DATA; other results are ignored.
     */
    @Subscribe
    public void onEvent(LoginEvent event) {
        switch (event.getResult()) {
            case SUCCESS_LOGIN:
            case SUCCESS_DATA:
                updateProfileHeader();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager stays null until the drawer's login row is clicked, so other results are
        // not forwarded.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
