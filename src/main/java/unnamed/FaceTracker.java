/*
 * Wraps a native face tracker handle: the default constructor creates and owns one, loadModels
 * copies model assets to cache files for the native loader, setCameraParams and track pass calls
 * through, and release frees an owned handle once. track fills caller-supplied FaceResult slots
 * for each face found, while nativeTrack keeps timing statistics in static fields shared by every
 * instance.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.zenrator.sdk.android.tracking.NativeCalls;

public class FaceTracker {
    static
    {
        // The native library loads once with the class, before any native method can be called.
        System.loadLibrary("face-tracking");
        avgTime = 0;
        maxTime = 0;
        minTime = 0;
        frameCount = 0;
    }

    /**
     * Only an owned handle is destroyed; one given to the protected constructor with owned false
     * is just dropped on release.
     */
    private boolean owned;
    private long nativeHandle;
    public FaceTracker()
    {
        this(nativeCreate(), true);
    }
    protected FaceTracker(long handle, boolean owned)
    {
        this.owned = owned;
        nativeHandle = handle;
    }

    @Override
    protected void finalize()
    {
        release();
    }

    /**
     * Idempotent: the handle is zeroed on the first call, so later calls, including the one from
     * finalize, do nothing.
     */
    public synchronized void release()
    {
        if(nativeHandle != 0)
        {
            if(owned)
            {
                owned = false;
                nativeDestroy(nativeHandle);
            }
            nativeHandle = 0;
        }
    }

    protected static long nativeCreate() {
        return NativeCalls.n();
    }

    protected static void nativeDestroy(long handle) {
        NativeCalls.d(handle);
    }

    protected static void nativeLoadModels(long handle, String detectModel, String alignModel, String pdmModel) {
        NativeCalls.l(handle, detectModel, alignModel, pdmModel);
    }

    protected static void nativeSetCamera(long handle, float fx, float fy, float cx, float cy) {
        NativeCalls.c(handle, fx, fy, cx, cy);
    }

    protected static long frameCount = 0;
    protected static float avgTime = 0;
    protected static float maxTime = 0;
    protected static float minTime = 0;

    protected static int nativeTrack(long handle, byte[] nv21, int width, int height, int rotation, boolean usefrontcamera, int maxFaces, float threshold) {
        long beforecall = System.nanoTime();
        int result =  NativeCalls.r(handle,nv21,width,height,rotation,usefrontcamera,maxFaces,threshold);
        long elapsed = (System.nanoTime() - beforecall)/1000000;

        // Only calls with a non-zero result enter the statistics, as a running mean: 20 ms over 3
        // frames plus a 40 ms call gives (60+40)/4 = 25 ms.
        if(result != 0){
            if(frameCount == 0) {
                avgTime = elapsed;
                minTime = avgTime;
                maxTime = avgTime;
            }else{
                avgTime = (avgTime*frameCount + elapsed)*1.0f/(frameCount+1);
                minTime = Math.min(elapsed,minTime);
                maxTime = Math.max(elapsed,maxTime);
            }
            frameCount++;
        }
        // frameCount moves only on non-zero results, so while it rests on a multiple of ten,
        // including 0, every call logs.
        if(frameCount%10 == 0)
            Log.i("FaceTracker","avgTime: "+avgTime + "ms, maxTime: "+maxTime+"ms, minTime: "+minTime+"ms");
        return result;
    }

    protected static boolean nativeGetLandmarks(long handle, int index, float[] transform, float[] landmarks2d, float[] landmarks3d) {
        return NativeCalls.f(handle, index, transform, landmarks2d, landmarks3d);
    }

    protected static float nativeGetConfidence(long handle, int index) {
        return NativeCalls.b(handle, index);
    }

    public static File copyAssetToCache(Context c, String assetPath, String filename) throws IOException
    {
        final File f = new File(c.getCacheDir(), filename);
        try {
            InputStream src = c.getAssets().open(assetPath);
            try {
                OutputStream dst = new FileOutputStream(f);
                try {
                    byte[] buffer = new byte[1024 * 1024]; //1 MB buffer
                    int len;
                    // read returns -1 at end of stream, ending the copy; the nested finally blocks
                    // close both streams on every path.
                    while ( (len = src.read(buffer)) > 0 )
                        dst.write(buffer, 0, len);
                } finally {
                    dst.close();
                }
            } finally {
                src.close();
            }
        } catch (IOException e) {
            // Any failure, whether opening or copying, is rethrown with the asset path and the
            // original cause.
            throw new IOException("Could not open " + assetPath, e);
        }
        return f;
    }

    public void loadModels(Context context, String detectModel, String alignModel, String pdmModel) throws IOException
    {
        // Each model is copied to a fixed cache name, and all three copies are deleted as soon as
        // setModels returns.
        final File detectModelFile = copyAssetToCache(context, detectModel, "1.bin");
        final File alignModelFile = copyAssetToCache(context, alignModel, "2.bin");
        final File pdmModelFile = copyAssetToCache(context, pdmModel, "3.bin");
        setModels(detectModelFile.getAbsolutePath(), alignModelFile.getAbsolutePath(), pdmModelFile.getAbsolutePath());
        detectModelFile.delete();
        alignModelFile.delete();
        pdmModelFile.delete();
    }

    public void setModels(String detectModel, String alignModel, String pdmModel)
    {
        nativeLoadModels(nativeHandle, detectModel, alignModel, pdmModel);
    }

    public void setCameraParams(float fx, float fy, float cx, float cy)
    {
        nativeSetCamera(nativeHandle, fx, fy, cx, cy);
    }

    public void setFlag(boolean flag){
        NativeCalls.hp(nativeHandle,flag);
    }

    public int track(byte[] data, int width, int height, int rotation, boolean mirror, FaceResult[] results, int maxFaces) {
        // The detection threshold is fixed at 0.8; the returned count says how many leading slots
        // of results get filled, so results needs at least that many entries.
        int count = nativeTrack(nativeHandle, data, width, height, rotation, mirror, maxFaces, 0.8f);
        for (int i=0; i<count; i++) {
            FaceResult result = results[i];
            nativeGetLandmarks(nativeHandle, i, result.transform, result.landmarks2d, result.landmarks3d);
            result.confidence = nativeGetConfidence(nativeHandle, i);
            // The timestamp is taken when the result is read out, not when the frame was captured.
            result.timestamp = System.nanoTime();
        }
        return count;
    }

}
