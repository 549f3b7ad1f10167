/*
 * Entry screen that shows the camera preview and starts face tracking only when three conditions
 * hold: camera permission is granted, the preview has started and the activity is resumed. Each
 * condition arrives through its own callback, so each callback calls startTrackingIfReady, and
 * whichever arrives last starts the camera. The Proceed button or a successful Facebook login
 * clears the preference flags and replaces the whole task with MainActivity. Facebook login
 * results reach the CallbackManager created on click through onActivityResult.
 */
package me.zenrator.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.IOException;

import me.zenrator.sdk.android.view.CameraWidget;

import unnamed.Diagnostics;
import unnamed.FaceTracker;
import unnamed.FacebookLoginHelper;
import unnamed.PrefsHelper;

/**
 * Entry screen showing the camera preview with a proceed button and an optional Facebook login.
 */
public class LoginActivity extends BaseActivity {

    private CameraWidget cameraWidget;
    private Button proceedButton;
    private RelativeLayout facebookLayout;
    private TextView linkText, infoText;
    private CallbackManager callbackManager;

    /**
     * Readiness flags for startTrackingIfReady; resumed is also cleared in onPause.
     */
    private boolean permissionGranted = false;
    private boolean previewReady = false;
    private boolean resumed = false;

    /**
     * Holds the return value of startCamera, so it is true only after a successful start.
     */
    private boolean tracking = false;

    /**
     * Set on every resume and cleared once the camera view's onResume has been delivered, so that
     * call happens at most once per foreground period.
     */
    private boolean pendingStart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        cameraWidget = (CameraWidget) findViewById(R.id.camera_view);
        // createFaceTracker returns null when the models fail to load, so the camera view may get
        // a null tracker.
        cameraWidget.getCameraView().setFaceTracker(createFaceTracker(this));
        cameraWidget.initCamera();
        cameraWidget.setPreviewHandler(new CameraWidget.PreviewHandler() {
            @Override
            public void onPreviewStarted() {
                previewReady = true;
                // The preview callback only sets the flag; the readiness check and the camera
                // start are posted to the UI thread.
                runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startTrackingIfReady();
                            }
                        }
                );
            }

            @Override
            public void onPreviewStopped() {}

        });

        // MainActivity reads this flag to restart itself in a fresh task; openMainActivity clears
        // it.
        prefs.putBoolean("insideLoginActivity", true);

        // Uses request code 1 and checks only the first grant result; on denial tracking never
        // starts, but Proceed still works.
        requestPermissions(1, CAMERA, new BaseActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(String[] permissions, int[] grantResults) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    startTrackingIfReady();
                } else {
                    Log.i("LoginActivity", "CAMERA permission isn't granted, cannot proceed");
                }
            }
        });

        proceedButton = (Button) findViewById(R.id.button_proceed);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainActivity();
            }
        });

        facebookLayout = (RelativeLayout) findViewById(R.id.button_facebook_login);
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is started before the callback is registered; the result comes back later
                // through onActivityResult, which forwards it to this new callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                        FacebookLoginHelper.FACEBOOK_PERMISSIONS);

                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {}

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("FB", exception.getMessage());
                    }

                    // Fetches the profile only when no name is stored yet, and opens the main
                    // screen without waiting for that fetch.
                    public void handleLoginResult(LoginResult loginResult) {
                        String name = PrefsHelper.getInstance(getApplicationContext()).getStringWithDefault(
                                "fbName", "");
                        if (TextUtils.isEmpty(name)) {
                            FacebookLoginHelper.fetchFacebookProfile(loginResult.getAccessToken(), getApplicationContext());
                        }
                        openMainActivity();
                    }
                });
            }
        });

        linkText = (TextView) findViewById(R.id.link_service_terms);
        // With auto-linking off and LinkMovementMethod set, only links already present in the text
        // are clickable.
        linkText.setAutoLinkMask(0);
        linkText.setMovementMethod(LinkMovementMethod.getInstance());

        infoText = (TextView) findViewById(R.id.login_info);
        infoText.setAutoLinkMask(0);
        infoText.setMovementMethod(LinkMovementMethod.getInstance());

        // The diagnostics text goes into login_info, while the terms link and the Facebook button
        // are hidden, which leaves Proceed as the visible way forward.
        Diagnostics.setupDiagnosticsText(this, (TextView) findViewById(R.id.login_info));
        findViewById(R.id.link_service_terms).setVisibility(View.GONE);
        facebookLayout.setVisibility(View.GONE);

        // Track first launch event, until Proceed clears the flag
        if (prefs.getBoolean("firstLaunch", true))
            Diagnostics.sendEvent(Diagnostics.buildEvent(this, "zenrator_first_launch"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Marks that the camera view still owes an onResume for this foreground period.
        pendingStart = true;
        startTrackingIfReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        stopTracking();
    }

    /**
     * Example: permission is granted before the preview starts, so the first call does nothing;
     * onPreviewStarted then sets previewReady and the call it posts starts the camera. startCamera
     * runs again on every call made while all three flags hold.
     */
    private void startTrackingIfReady() {
        if (permissionGranted && previewReady && resumed) {
            tracking = cameraWidget.getCameraView().startCamera(cameraWidget.getCameraView().isUseFrontCamera());
        }

        // The camera view's onResume is delivered only once the camera has started, and only once
        // per resume.
        if (tracking && pendingStart) {
            cameraWidget.getCameraView().onResume();
            pendingStart = false;
        }
    }

    private void stopTracking() {
        // Called from onPause after resumed is cleared, so the first clause holds there and the
        // camera is stopped whenever tracking started. A still-pending onResume is delivered
        // before stopCamera so that the onPause/onResume calls stay paired.
        if (!(permissionGranted && previewReady && resumed) && tracking) {
            cameraWidget.getCameraView().onPause();
            if (pendingStart) {
                cameraWidget.getCameraView().onResume();
                pendingStart = false;
            }
            cameraWidget.getCameraView().stopCamera();
        }
    }

    /**
     * Loads three model assets into a new tracker and returns null when the context is null or
     * loading throws IOException.
     */
    private FaceTracker createFaceTracker(Context ctx) {
        if (ctx != null) {
            try {
                FaceTracker tracker = new FaceTracker();
                tracker.loadModels(ctx,
                        "tracker/face_detect_model.bin",
                        "tracker/face_align_model.bin",
                        "tracker/pdm_multires.bin");
                return tracker;
            } catch (IOException ex) {
                Log.e("LoginActivity", "Cannot load FaceTracker models");
            }
        }
        return null;
    }

    private void openMainActivity() {
        // Clearing firstLaunch stops the first-launch event on later launches.
        prefs.putBoolean("firstLaunch", false);
        prefs.putBoolean("insideLoginActivity", false);

        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the back stack, so Back from the main screen does not
        // return here; the zero transition and finish remove this screen without animation.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager stays null until the Facebook button is clicked, so other results are
        // ignored.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
