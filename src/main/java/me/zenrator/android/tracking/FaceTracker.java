/*
 * Wraps a native face tracker whose address is kept in nativePtr. The public constructor asks
 * native code for a new object, and each instance method passes that address to a matching native
 * call. Callers load model files by path and may set camera calibration. They then call track for
 * each frame, which fills the arrays held by a TrackingOutput. copyAssetToCache can turn bundled
 * assets into cache files whose paths suit loadModelFiles. The native object is deleted through
 * release when the instance is finalized.
 */
package me.zenrator.android.tracking;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.TrackingOutput;

/**
 * Java wrapper around the native face tracker.
 */
public class FaceTracker {

    static {
        // The native methods resolve against this library, so it is loaded during class
        // initialization, before any instance can be created.
        System.loadLibrary("face-tracking");
    }

    /**
     * Address of the native object; zero marks it as released, after which release does nothing.
     */
    private long nativePtr;
    private boolean ownsHandle = true;

    protected static final native void deleteObject(long nativePtr);

    protected static final native long newObject();

    protected final native void loadModels(long nativePtr, String faceModelFilename,
            String configFilename, String haarCascadeFilename);

    protected final native boolean run(long nativePtr, byte[] data, int width, int height,
            int cameraRotation, boolean frontFacing, float[] outRotation, float[] outTranslation,
            float[] outLandmarks, float probablityThreshold);

    protected final native void setCalibration(long nativePtr, float imageWidth, float imageHeight,
            float focalLengthX, float focalLengthY);

    private FaceTracker(long nativePtr, boolean ownsHandle) {
        this.nativePtr = nativePtr;
    }

    @Override
    protected void finalize() {
        release();
    }

    /**
     * Synchronized, and it zeroes nativePtr, so repeated calls delete the native object at most
     * once.
     */
    private synchronized void release() {
        if (nativePtr != 0) {
            if (ownsHandle) {
                // The flag is cleared before deletion, so a later call never deletes the same
                // object again.
                ownsHandle = false;
                deleteObject(nativePtr);
            }
            nativePtr = 0;
        }
    }

    public FaceTracker() {
        this(newObject(), true);
    }

    public final void loadModelFiles(String faceModelFile, String configFile,
            String haarCascadeFile) {
        loadModels(nativePtr, faceModelFile, configFile, haarCascadeFile);
    }

    public final void applyCalibration(float imageWidth, float imageHeight, float focalLengthX,
            float focalLengthY) {
        setCalibration(nativePtr, imageWidth, imageHeight, focalLengthX, focalLengthY);
    }

    public final boolean track(byte[] data, int width, int height, int cameraRotation,
            boolean frontFacing, TrackingOutput output) {
        // Native code writes into the rotation, translation and landmarks arrays of output, so
        // they must already be allocated. The detection threshold is fixed at 0.8, and the boolean
        // comes straight from the native call.
        return run(nativePtr, data, width, height, cameraRotation, frontFacing, output.rotation,
                output.translation, output.landmarks, 0.8f);
    }

    /**
     * Copy the asset from the app's assets to a location in the app's cache and
     * return this file.
     * 
     * @param context
     *            The application context.
     * @param assetName
     *            The name of the asset to get.
     * @param fileName
     *            The name of the target file.
     * @return The copied file.
     * @throws IOException
     *             If the file cannot be copied correctly.
     */
    public static File copyAssetToCache(Context context, String assetName, String fileName)
            throws IOException {
        // FileOutputStream truncates, so an existing cache file with this name is overwritten on
        // every call.
        File file = new File(context.getCacheDir(), fileName);

        try (InputStream in = context.getAssets().open(assetName);
                FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException ex) {
            // Failures while opening the asset or writing the file are rethrown with the asset
            // name and the original cause.
            throw new IOException("Could not open " + assetName, ex);
        }

        return file;
    }
}
