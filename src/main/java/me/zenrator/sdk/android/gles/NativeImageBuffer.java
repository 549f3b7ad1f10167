/*
 * Wraps a natively allocated image of a given size, format and usage set, tracked through the
 * pointer in nativePtr. The constructor allocates at once; allocate rebuilds the image, dispose
 * frees it, and bindTexture attaches it to a texture only while it is allocated.
 */
package me.zenrator.sdk.android.gles;

import java.util.EnumSet;

public class NativeImageBuffer {

    public enum Usage {
        CpuRead, CpuWrite, Texture, Target, Draw2D
    }

    public enum Format {
        Rgb565, Rgb888
    }

    private long nativePtr;
    private int width;
    private int height;
    private EnumSet<Usage> usages;
    private Format format;

    public NativeImageBuffer(int width, int height, EnumSet<Usage> usages, Format format) {
        this.width = width;
        this.height = height;
        this.usages = usages;
        this.format = format;

        allocate();
    }

    /**
     * Usages cross into native code as an Object array of the enum constants.
     */
    private native long init(int width, int height, Object[] usages, Format imageFormat);
    private native void release(long nativePtr);

    private native void attachToTexture(long nativePtr);

    public void allocate() {
        // An image allocated earlier is freed first.
        dispose();
        nativePtr = init(width, height, usages.toArray(), format);
    }

    /**
     * Frees the native image once; nativePtr is 0 afterwards, so a second call does nothing.
     */
    public void dispose() {
        if (nativePtr != 0) {
            release(nativePtr);
            nativePtr = 0;
        }
    }

    public void bindTexture() {
        // A zero pointer means no image is allocated.
        if (nativePtr == 0) {
            throw new IllegalStateException("image buffer disposed");
        }
        attachToTexture(nativePtr);
    }
}
