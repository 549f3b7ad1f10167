package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Device and build details: shown as text on the screens, sent as analytics events and used to
 * serve file:// URLs to RequestManager.
 */
public class Diagnostics {

    public static class Event {
        private final Context context;
        private final String name;
        private final Bundle params = new Bundle();

        Event(Context context, String name) {
            this.context = context;
            this.name = name;
        }
    }

    /**
     * For example "1.8.4A, Google Pixel 3, Android 9".
     */
    public static void setupDiagnosticsText(Activity activity, TextView view) {
        view.setText(getVersionName(activity) + ", " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE);
    }

    public static Event buildEvent(Activity activity, String name) {
        Event event = new Event(activity.getApplicationContext(), name);
        event.params.putString("version", getVersionName(activity));
        event.params.putString("device", Build.MANUFACTURER + " " + Build.MODEL);
        event.params.putString("os", Build.VERSION.RELEASE);
        event.params.putString("screen", activity.getClass().getSimpleName());
        return event;
    }

    public static void sendEvent(Event event) {
        AppEventsLogger.newLogger(event.context).logEvent(event.name, event.params);
    }

    /**
     * Device details go out on every pause of debuggable builds only.
     */
    public static boolean isDeviceInfoEnabled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Reads the local file a file:// URL names; a missing file throws.
     */
    public static byte[] readFile(Context context, String url) throws IOException {
        InputStream in = new FileInputStream(Uri.parse(url).getPath());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
