/*
 * Static helpers for the legacy android.hardware.Camera API. Most pick a preview size, picture
 * size, fps range or focus mode and write it into the given Camera.Parameters. These choices take
 * effect only when the caller hands the parameters back with Camera.setParameters. The others read
 * a camera's facing and orientation through Camera.getCameraInfo, or log the chosen configuration.
 * choosePictureSize takes a preview size to match its aspect ratio.
 */
package unnamed;

import android.hardware.Camera;
import android.util.Log;

public class CameraHelper {
    private static final String TAG = "CameraHelper";

    /**
     * Sets and returns the supported preview size equal to width x height, or else the largest
     * one that fits within it.
     */
    public static Camera.Size choosePreviewSize(Camera.Parameters params, int width, int height) {
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            // An exact match ends the search at once.
            if (size.width == width && size.height == height) {
                best = size;
                break;
            }
            // Otherwise keeps the largest area that fits both bounds. For a 1280x960 request with
            // 1920x1080, 1280x720 and 640x480 supported, 1920x1080 is too wide, and 1280x720
            // (921600 pixels) beats 640x480 (307200).
            if (size.width <= width && size.height <= height
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        params.setPreviewSize(best.width, best.height);
        return best;
    }

    /**
     * The largest supported picture size with the preview's aspect ratio, if there is one.
     */
    public static void choosePictureSize(Camera.Parameters params, Camera.Size previewSize) {
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPictureSizes()) {
            // Cross multiplication compares ratios without dividing: 4000x2250 against 1280x720
            // gives 4000*720 = 2880000 = 2250*1280, a match.
            if (size.width * previewSize.height == size.height * previewSize.width
                    && (best == null || size.width > best.width)) {
                best = size;
            }
        }
        // With no size of the same ratio, the camera's picture size is left as it was.
        if (best != null) {
            params.setPictureSize(best.width, best.height);
        }
    }

    /**
     * Rotation that makes the preview upright for a display rotated by rotationDegrees; the front
     * camera's image is mirrored, so its angle is compensated the other way.
     */
    public static int getDisplayOrientation(int cameraId, int rotationDegrees) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera with orientation 270 on an unrotated display gives (360 -
            // 270) % 360 = 90.
            return (360 - (info.orientation + rotationDegrees) % 360) % 360;
        }
        // Adding 360 keeps the result non-negative: a back camera with orientation 90 on a display
        // rotated 180 gives (90 - 180 + 360) % 360 = 270.
        return (info.orientation - rotationDegrees + 360) % 360;
    }

    /**
     * Picks the supported fps range (in thousandths) that contains fps and is the narrowest, and
     * keeps the camera default when none contains it.
     */
    public static void setPreviewFpsRange(Camera.Parameters params, int fps) {
        int[] best = null;
        for (int[] range : params.getSupportedPreviewFpsRange()) {
            int min = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            // Example with fps 30000 and the ranges 15000-30000, 30000-30000 and 7500-60000: all
            // contain it, and 30000-30000 has width 0, so it wins. On a tie the earlier range
            // stays.
            if (min <= fps && fps <= max && (best == null
                    || max - min < best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])) {
                best = range;
            }
        }
        if (best != null) {
            params.setPreviewFpsRange(best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
    }

    public static void setContinuousVideoFocus(Camera.Parameters params) {
        // When continuous video focus is unsupported, the focus mode is left unchanged.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    public static void logCameraConfig(Camera.Parameters params, int cameraId) {
        Camera.Size size = params.getPreviewSize();
        int[] range = new int[2];
        params.getPreviewFpsRange(range);
        // Ranges come in thousandths, so dividing by 1000f prints frames per second, e.g. 30000 as
        // 30.0.
        Log.i(TAG, "camera " + cameraId + ": preview " + size.width + "x" + size.height
                + ", fps " + range[0] / 1000f + "-" + range[1] / 1000f + ", focus " + params.getFocusMode());
    }

    /**
     * The first camera facing the requested way; camera 0 when there is none.
     */
    public static int findCameraId(boolean front) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // Compares the facing flag with the request, so front false finds the first camera
            // that does not face front.
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                return i;
            }
        }
        return 0;
    }

    public static boolean isFrontCamera(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
