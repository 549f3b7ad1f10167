package me.zenrator.android.application;

import android.app.Application;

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
    }

    public static synchronized ZENRATORApplication getInstance() {
        return mInstance;
    }
}
