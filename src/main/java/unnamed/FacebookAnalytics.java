/*
 * Keeps one Facebook App Events logger for the app and exposes named analytics calls, each of
 * which hands the logger and its parameters to FacebookEventHelper. startSession or onAppOpened
 * creates the logger, so one of them must run before any log method, which would otherwise pass a
 * null logger. The first session on an install also records a first-launch event, guarded by a
 * flag in preferences.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookAnalytics {
    /**
     * These enum names are sent lowercased as event parameters, for example FRONT becomes "front".
     */
    public static enum CameraFacing { FRONT, BACK }
    /**
     * ui_expose_timing_seconds here and effects below are the category and action that
     * logExposeTiming sends.
     */
    public static enum EventCategory { Deep, UI, Error, ui_expose_timing_seconds }
    public static enum EventAction { Click, Video, ShareEffect, ShareEffectFBSpecific, TakeEffectPhoto, TakeEffectVideo, Deep,
        effects }

    public static enum MaskType { PHOTO, VIDEO }

    private static volatile FacebookAnalytics instance;

    /**
     * Static, but set from the constructor, which runs only once because of the singleton.
     */
    private static PrefsHelper prefs;

    private AppEventsLogger logger;
    private Context context;

    private Application application;

    /**
     * Double-checked locking over the volatile field; only the context from the first call is
     * kept, and later contexts are ignored.
     */
    public static FacebookAnalytics getInstance(Context context) {
        FacebookAnalytics localInstance = instance;
        if (localInstance == null) {
            synchronized (FacebookAnalytics.class) {
                localInstance = instance;
                if (localInstance == null) instance = localInstance = new FacebookAnalytics(context);
            }
        }
        return localInstance;
    }

    private FacebookAnalytics(Context context) {
        this.context = context;
        prefs =  PrefsHelper.getInstance(context);
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void onAppOpened() {
        startSession();
    }

    /**
     * Static App Events calls bound to the stored context.
     */
    public void activateApp() {
        AppEventsLogger.activateApp(context);
    }

    public void deactivateApp() {
        AppEventsLogger.deactivateApp(context);
    }

    /**
     * Each call replaces the logger with a new one.
     */
    public void startSession() {
        initLogger();
    }

    private void initLogger() {
        logger = AppEventsLogger.newLogger(context);
        // The flag lives in preferences and survives restarts, so the first-launch event is sent
        // once for as long as the stored preferences last.
        if (!prefs.getBoolean("isReturnedLaunchFb", false)) {
            prefs.putBoolean("isReturnedLaunchFb", true);
            FacebookEventHelper.logFirstLaunch(logger);
        }
    }

    public void logSessionStart() {
        FacebookEventHelper.logSessionStart(logger);
    }

    public void logShareSettingsPressed() {
        FacebookEventHelper.logShareSettings(logger);
    }

    public void logRateAppPressed() {
        FacebookEventHelper.logRateApp(logger);
    }

    public void logCatalogShown() {
        FacebookEventHelper.logCatalogShown(logger);
    }

    public void logShareSent(String mask, MaskType type, CameraFacing camera, String share) {
        FacebookEventHelper.logShare(logger, mask, type, camera, share);
    }

    public void logShareError(String mask, MaskType type, CameraFacing camera, String share, String error) {
        FacebookEventHelper.logShareError(logger, mask, type, camera, share, error);
    }

    public void logPhotoCreated(String mask, CameraFacing camera) {
        FacebookEventHelper.logContentCreated(logger, mask, MaskType.PHOTO, camera);
    }

    public void logVideoCreated(String mask, CameraFacing camera) {
        FacebookEventHelper.logContentCreated(logger, mask, MaskType.VIDEO, camera);
    }

    public void logExposeTiming(String label, long value) {
        // The label becomes the event name: a label "catalog" with value 7 logs the event
        // "catalog" with Value "7".
        FacebookEventHelper.logExposeTiming(logger, label, EventCategory.ui_expose_timing_seconds,
                EventAction.effects, value);
    }

    /**
     * defaultsMask is sent as 1 or 0.
     */
    public void logMaskLiked(String mask, boolean defaultsMask) {
        FacebookEventHelper.logMaskLiked(logger, mask, defaultsMask);
    }

    public void logMaskUnliked(String mask, boolean defaultsMask) {
        FacebookEventHelper.logMaskUnliked(logger, mask, defaultsMask);
    }

    public void logCategoryOpened(String category) {
        FacebookEventHelper.logCategoryOpened(logger, category);
    }

    public void logMaskDownloading(String category, String mask) {
        FacebookEventHelper.logMaskDownloading(logger, category, mask);
    }

    public void logMaskDownloaded(String category, String mask) {
        FacebookEventHelper.logMaskDownloaded(logger, category, mask);
    }

    public void logGlExtensions(Bundle extensions) {
        FacebookEventHelper.logGlExtensions(logger, extensions);
    }
}
