/*
 * Shared base for the app's screens that fetches the preference, analytics and component
 * singletons from the application context, then reports an app open. On every pause it deactivates
 * analytics and stores a last-active timestamp. On resume it activates analytics again, and first
 * starts a new session when that timestamp is missing or older than twenty minutes. Subclasses
 * call setupToolbar after setContentView, once the app_bar view exists.
 */
package me.zenrator.android;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import java.util.Calendar;
import java.util.Locale;

import unnamed.AppComponent;
import unnamed.FacebookAnalytics;
import unnamed.PrefsHelper;

/**
 * Base activity that sets up preferences and analytics and keeps track of the session activity.
 */
public abstract class BaseActivity extends me.zenrator.sdk.android.base.BaseActivity {

    /**
     * Static, so every onCreate overwrites it and other screens read the same instance; it is
     * assigned before onPause and onResume can run, because onCreate always comes first.
     */
    public static PrefsHelper prefs;

    protected AppComponent appComponent;
    private FacebookAnalytics tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PrefsHelper.getInstance(getApplicationContext());
        tracker = FacebookAnalytics.getInstance(getApplicationContext());
        appComponent = AppComponent.getInstance(getApplicationContext());

        // getTracker returns the field assigned just above, so these calls depend on that order.
        getTracker().setApplication(getApplication());
        getTracker().onAppOpened();
    }

    protected void setupToolbar() {
        // The result is null when the current layout has no app_bar view, and then the action bar
        // is left as it is.
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setShowHideAnimationEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    public FacebookAnalytics getTracker() {
        return tracker;
    }

    @Override
    protected void onPause() {
        super.onPause();
        tracker.deactivateApp();
        // Written on every pause, so isSessionActive measures the time since the user last left
        // any screen.
        prefs.putLong("sessionLastActiveTime", Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: paused at time T and resumed at T plus 19 minutes keeps the session with no
        // event; resumed at T plus 21 minutes logs a session start and refreshes the timestamp.
        if (!isSessionActive()) {
            tracker.logSessionStart();
            prefs.putLong("sessionLastActiveTime", Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
        }
        tracker.activateApp();
    }

    protected boolean isSessionActive() {
        long lastTime = prefs.getLong("sessionLastActiveTime", 0);
        // The limit is 1,200,000 ms; a stored value of 0 means no timestamp was ever saved, so the
        // first resume counts as a new session.
        long currentTime = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();

        // A session stays active for 20 minutes after the last pause
        return lastTime != 0 && currentTime - lastTime <= 20 * 60 * 1000;
    }

}
