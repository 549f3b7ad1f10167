/*
 * Each surface frame becomes one input buffer of zero bytes, filled to the buffer's capacity,
 * where a device encoder reads the drawn pixels from its input surface.
 */
package stubs;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in (registered in robolectric.properties): Robolectric's MediaCodec only encodes
 * input buffers, so an encoder fed through an input surface never gets a frame nor its end of
 * stream. This gives the encoder an input surface; each frame drawn into it (see HostEgl14) is
 * queued as one input buffer of the host's blank pixels, and signalEndOfInputStream queues the
 * end-of-stream buffer. Robolectric's buffers hold 512 bytes whatever the format asks; here they
 * hold the format's KEY_MAX_INPUT_SIZE where it is set, as a device's do. Everything else stays
 * Robolectric's ShadowMediaCodec.
 */
@Implements(MediaCodec.class)
public class HostMediaCodec extends ShadowMediaCodec {
    private static final Map<Object, MediaCodec> inputSurfaces = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final AtomicInteger framesQueued = new AtomicInteger();

    @RealObject
    private MediaCodec codec;

    /**
     * Output buffers grow with the input ones, since Robolectric's codec copies each input buffer
     * into its output buffer.
     */
    @Implementation
    protected void native_start() {
        MediaFormat format = codec.getInputFormat();
        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            int size = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            for (String field : new String[] {"inputBuffers", "outputBuffers"}) {
                ByteBuffer[] buffers = ReflectionHelpers.getField(this, field);
                for (int i = 0; i < buffers.length; i++) {
                    buffers[i] = ByteBuffer.allocateDirect(Math.max(size, buffers[i].capacity())).order(ByteOrder.LITTLE_ENDIAN);
                }
            }
        }
        super.native_start();
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        inputSurfaces.put(surface, codec);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        // Queues an empty end-of-stream input buffer, waiting up to 100 ms for one; the real call
        // uses no input buffer.
        queue(codec, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM, 100000);
    }

    /**
     * A frame the encoder has no free buffer for is dropped, as a device drops it.
     */
    static void onFrameDrawn(Object window) {
        MediaCodec target = inputSurfaces.get(window);
        if (target != null && queue(target, Integer.MAX_VALUE, 0, 0)) {
            framesQueued.incrementAndGet();
        }
    }

    /** Frames the host's encoders have taken from their input surfaces so far. */
    public static int framesQueued() {
        return framesQueued.get();
    }

    private static boolean queue(MediaCodec target, int size, int flags, long timeoutUs) {
        int index = target.dequeueInputBuffer(timeoutUs);
        if (index >= 0) {
            ByteBuffer input = target.getInputBuffer(index);
            input.clear();
            size = Math.min(size, input.capacity());
            input.put(new byte[size]);
            target.queueInputBuffer(index, 0, size, System.nanoTime() / 1000, flags);
        }
        return index >= 0;
    }
}
