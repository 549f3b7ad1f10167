/*
 * Reads the default display through the window service on every call, then reports its refresh
 * interval or its rotation in degrees; nothing is cached, so results follow display changes.
 */
package unnamed;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class MiscUtils {

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * One display refresh in nanoseconds, e.g. 16666666 at 60 Hz.
     */
    public static long getRefreshIntervalNs(Context context) {
        // A long divided by the float rate is float division, and the cast truncates, e.g. 90 Hz
        // gives 11111111.
        return (long) (1000000000L / getDisplay(context).getRefreshRate());
    }

    public static int getScreenRotationDegrees(Context context) {
        switch (getDisplay(context).getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                // ROTATION_0 and any unknown value count as 0 degrees.
                return 0;
        }
    }
}
