/*
 * Static JNI bindings. n takes no arguments and returns a long, while every other method takes a
 * long named packedPointer as its first argument. Calling any of them before the library that
 * implements them is loaded throws UnsatisfiedLinkError.
 */
package me.zenrator.sdk.android.tracking;

// Entry points of the native tracking library; the method names are bound through JNI.
public final class NativeCalls {

    public static native long n();

    public static native void d(long packedPointer);

    public static native void l(long packedPointer,
                                String lmDataPath, String zerPath, String zerPath2);

    public static native void c(long packedPointer, float fx, float fy, float cx, float cy);

    public static native boolean hp(long packedPointer, boolean flag);

    public static native int r(long packedPointer, byte[] nv21, int width, int height, int rotation, boolean mirrored, int maxFaces, float threshold);

    public static native boolean f(long packedPointer, int faceNum, float[] transform, float[] landmarks2d, float[] landmarks3d);

    public static native float b(long packedPointer, int faceNum);

}
