package me.zenrator.android.application;

import android.app.Application;

import com.facebook.FacebookSdk;

public class ZENRATORApplication extends Application {
    public static final String TAG = ZENRATORApplication.class.getSimpleName();

    /**
     * Set in onCreate; getInstance returns null until the application object has been created.
     */
    private static ZENRATORApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        // Before any screen: analytics and login use the SDK from the first onCreate on.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static synchronized ZENRATORApplication getInstance() {
        return mInstance;
    }
}
