/*
 * Sends two kinds of analytics events, each through a new AppEventsLogger: a screen name read from
 * a string resource, and a fixed share event.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

/**
 * Screen views and shares, logged next to FacebookAnalytics' events on the same AppEventsLogger.
 */
public class ScreenTracker {

    /**
     * Logs "{screen}_SCREEN_SHOWN", for example HOME_SCREEN_SHOWN, as CATALOG_SCREEN_SHOWN is.
     */
    public static void trackScreen(Activity activity, int screenNameId) {
        // The string resource's text is used unchanged as the event name's prefix.
        AppEventsLogger.newLogger(activity).logEvent(activity.getString(screenNameId) + "_SCREEN_SHOWN");
    }

    public static void trackShare(Context context) {
        AppEventsLogger.newLogger(context).logEvent("SHARE_SENT");
    }
}
