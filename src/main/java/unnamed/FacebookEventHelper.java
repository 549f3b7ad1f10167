/*
 * Turns analytics calls into App Events: each method picks a fixed event name and, where needed,
 * builds a Bundle of string or int parameters before logging it on the given logger. The share and
 * content events start from the mask, type and camera bundle made by buildMaskBundle, adding a
 * channel and, for errors, an error text. The methods keep no state; the logger comes from
 * FacebookAnalytics.
 */
package unnamed;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookEventHelper {
    public static void logFirstLaunch(AppEventsLogger logger) {
        logger.logEvent("LAUNCH_FIRST_TIME");
    }

    public static void logSessionStart(AppEventsLogger logger) {
        logger.logEvent("LAUNCH_SESSION_START");
    }

    public static void logShareSettings(AppEventsLogger logger) {
        logger.logEvent("SETTINGS_SHARE_PRESSED");
    }

    public static void logRateApp(AppEventsLogger logger) {
        logger.logEvent("SETTINGS_RATE_APP_PRESSED");
    }

    public static void logCatalogShown(AppEventsLogger logger) {
        logger.logEvent("CATALOG_SCREEN_SHOWN");
    }

    public static void logContentCreated(AppEventsLogger logger, String mask,
                                         FacebookAnalytics.MaskType type, FacebookAnalytics.CameraFacing camera) {
        // Used for both photos and videos, and the type parameter tells them apart, for example
        // "photo" with camera "back".
        logger.logEvent("HOME_CONTENT_CREATED", buildMaskBundle(mask, type, camera));
    }

    public static void logShare(AppEventsLogger logger, String mask,
                                FacebookAnalytics.MaskType type,
                                FacebookAnalytics.CameraFacing camera,
                                String share) {
        Bundle params = buildMaskBundle(mask, type, camera);
        // The share target goes under "channel", next to the mask, type and camera keys.
        params.putString("channel", share);
        logger.logEvent("HOME_SHARE_PRESSED", params);
    }

    public static void logShareError(AppEventsLogger logger, String mask, FacebookAnalytics.MaskType type, FacebookAnalytics.CameraFacing camera, String share, String error) {
        Bundle params = buildMaskBundle(mask, type, camera);
        params.putString("channel", share);
        // Same keys as a successful share plus "error", sent under a separate event name.
        params.putString("error", error);
        logger.logEvent("HOME_SHARE_ERROR", params);
    }

    public static void logExposeTiming(AppEventsLogger logger, String name, FacebookAnalytics.EventCategory category,
                                       FacebookAnalytics.EventAction action, long value) {
        // The caller's name is the event name; the category and action enum names go in as they
        // are, not lowercased, and the value as a decimal string, so 42 becomes "42".
        Bundle parameters = new Bundle();
        parameters.putString("Category", category.toString());
        parameters.putString("Action", action.toString());
        parameters.putString("Value", Long.toString(value));
        logger.logEvent(name, parameters);
    }

    public static void logMaskLiked(AppEventsLogger logger, String mask, boolean defaultsMask) {
        logMaskToggle(logger, mask, defaultsMask, true);
    }

    public static void logMaskUnliked(AppEventsLogger logger, String mask, boolean defaultsMask) {
        logMaskToggle(logger, mask, defaultsMask, false);
    }

    private static void logMaskToggle(AppEventsLogger logger, String mask, boolean defaultsMask, boolean like) {
        Bundle parameters = new Bundle();
        parameters.putString("mask", mask);
        // Stored as an int, not a string: 1 for a default mask, 0 otherwise.
        parameters.putInt("default", defaultsMask ? 1 : 0);
        // The like flag only picks the event name; both events carry the same parameters.
        if (like) logger.logEvent("HOME_MASK_LIKED", parameters);
        else logger.logEvent("HOME_MASK_UNLIKED", parameters);
    }

    public static void logCategoryOpened(AppEventsLogger logger, String category) {
        Bundle parameters = new Bundle();
        parameters.putString("category", category);
        logger.logEvent("CATALOG_CATEGORY_OPENED", parameters);
    }

    public static void logMaskDownloading(AppEventsLogger logger, String category, String mask) {
        Bundle parameters = new Bundle();
        parameters.putString("category", category);
        parameters.putString("mask", mask);
        // The downloading and downloaded events carry the same category and mask keys and differ
        // only in name.
        logger.logEvent("CATALOG_MASKDOWNLOADING_STARTED", parameters);
    }

    public static void logMaskDownloaded(AppEventsLogger logger, String category, String mask) {
        Bundle parameters = new Bundle();
        parameters.putString("category", category);
        parameters.putString("mask", mask);
        logger.logEvent("CATALOG_MASK_DOWNLOADED", parameters);
    }

    public static void logGlExtensions(AppEventsLogger logger, Bundle extensions) {
        // The caller's Bundle is passed straight through as the event parameters.
        logger.logEvent("OPENGL_EXTENSIONS_INFO", extensions);
    }

    public static Bundle buildMaskBundle(String mask, FacebookAnalytics.MaskType type, FacebookAnalytics.CameraFacing camera) {
        Bundle params = new Bundle();
        params.putString("mask", mask);
        // Enum names are lowercased with the default locale, so VIDEO gives "video" and FRONT
        // gives "front".
        params.putString("type", type.toString().toLowerCase());
        params.putString("camera", camera.toString().toLowerCase());
        return params;
    }

}
