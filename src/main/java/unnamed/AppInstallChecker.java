/*
 * Static helpers around the Facebook app. A package lookup tells whether it is installed, the
 * launch intent's action tells whether it started this app, and share intents are aimed at its
 * package. shareMedia wraps a file path as a file URI and reports whether an activity took it.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;

/**
 * The Facebook app: whether it is installed, whether it launched us, and sharing media to it.
 */
public class AppInstallChecker {

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * The action Facebook starts MainActivity with, the category and effect ids in its extras.
     */
    public static final String ACTION_FACEBOOK_LAUNCH = "me.zenrator.android.action.FACEBOOK_LAUNCH";

    public static boolean isLaunchedFromFacebook(Activity activity) {
        // The constant is on the left, so an intent with no action gives false.
        return ACTION_FACEBOOK_LAUNCH.equals(activity.getIntent().getAction());
    }

    public static boolean isAppInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAvailable() {
        // Uses the Facebook SDK's application context, so the caller needs no context of its own.
        return isAppInstalled(FacebookSdk.getApplicationContext());
    }

    /**
     * The photo or video for the Facebook app, with the effect id (under the key the launch gave
     * it) and the launch's profile media extras handed back.
     */
    public static Intent createShareIntent(Activity activity, Uri uri, String effectId, boolean video,
                                           Bundle profileMediaExtras) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage limits delivery to the Facebook app; when that app is absent, startActivity
        // throws ActivityNotFoundException.
        intent.setPackage(FACEBOOK_PACKAGE);
        // Videos are labelled as MP4, and pictures with the image wildcard type.
        intent.setType(video ? "video/mp4" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra("\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440_\u043c\u0430\u0441\u043a\u0438", effectId);
        intent.putExtra("profile_media_extras_bundle", profileMediaExtras);
        return intent;
    }

    /**
     * @return false when the Facebook app cannot take it
     */
    public static boolean shareMedia(Activity activity, String path, boolean video) {
        try {
            // A plain share gives no effect id and no profile extras, so both of those extras are
            // null.
            activity.startActivity(createShareIntent(activity, Uri.parse("file://" + path), null, video, null));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
