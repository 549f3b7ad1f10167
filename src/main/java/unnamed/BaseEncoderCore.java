/*
 * Shared MediaCodec encoder logic: audio or video subclasses configure the codec, then frames are
 * queued and output is drained into a per-track ChunkList held by MediaMuxerWrapper. The first
 * output-format change registers the track, tries to start the muxer, fetches the track's
 * ChunkList and notifies the weakly held listener. Draining and stopping do nothing until
 * startEncoder sets running; stopEncoder stops the codec and reports the track finished to the
 * muxer, which writes buffered samples once the last track finishes.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public abstract class BaseEncoderCore {
    protected MediaCodec.BufferInfo bufferInfo;
    protected MediaCodec codec;
    private MediaMuxerWrapper.ChunkList muxerTrack;
    private long lastDrainMs = 0;
    /**
     * Presentation time of the last real input frame, used so the end-of-stream buffer is never
     * stamped earlier.
     */
    private long lastPtsUs = 0;
    private String mimeType;
    private MediaMuxerWrapper muxer;
    private boolean muxerStarted;
    private int trackIndex;
    /**
     * Weak, so the encoder does not keep its listener alive; a collected listener is simply not
     * notified.
     */
    private WeakReference<FormatListener> listener;
    private volatile boolean running = false;


    public BaseEncoderCore(MediaMuxerWrapper muxer, String mimeType, FormatListener formatListener) {
        try {
            this.mimeType = mimeType;
            listener = new WeakReference<FormatListener>(formatListener);
            this.muxer = muxer;
            bufferInfo = new MediaCodec.BufferInfo();
            codec = MediaCodec.createEncoderByType(mimeType);
            trackIndex = -1;
            muxerStarted = false;
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public void startEncoder() {
        if (codec != null) {
            codec.start();
            running = true;
        }
    }

    public void stopEncoder() {
        if (running) {
            if (codec != null) {
                codec.stop();
            }

            if (muxer != null) {
                muxer.finish();
            }

            running = false;
        }
    }

    /**
     * Leaves codec null, so a second call does nothing.
     */
    public void releaseEncoder() {
        if (codec != null) {
            codec.release();
        }
        codec = null;
    }

    long getLastDrainMs() {
        return lastDrainMs;
    }

    public synchronized void queueInputFrame(ByteBuffer buf, int limit, long timestampUs) {
        ByteBuffer[] inputBuffers = codec.getInputBuffers();

        int index;
        // Polls in 2 ms steps until an input buffer frees up, so this call blocks for as long as
        // the codec holds every buffer.
        do {
            index = codec.dequeueInputBuffer(2000L);
        } while (index < 0);

        ByteBuffer input = inputBuffers[index];
        input.clear();
        if (buf != null) {
            // Copies the remaining bytes of buf; the caller must have set its position and limit
            // to the frame.
            input.put(buf);
        }

        // A non-positive limit is the end-of-stream marker: with lastPtsUs 5000 and timestampUs
        // 4000, the empty buffer is stamped 5000.
        if (limit <= 0) {
            codec.queueInputBuffer(index, 0, 0, Math.max(timestampUs, lastPtsUs), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            lastPtsUs = timestampUs;
            codec.queueInputBuffer(index, 0, limit, timestampUs, 0);
        }
    }

    public void drainEncoder(boolean endOfStream) {
        if (running) {

            long now = System.nanoTime();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            while (true) {
                int status = codec.dequeueOutputBuffer(bufferInfo, 2000L);
                // Without end of stream an empty poll ends this pass; with it the loop keeps
                // polling until the codec emits its end-of-stream buffer.
                if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!endOfStream) {
                        break;
                    }
                } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Each encoder may add its track to the muxer only once.
                    if (muxerStarted) {
                        throw new RuntimeException(mimeType + ": format changed twice");
                    }

                    MediaFormat format = codec.getOutputFormat();
                    Log.i("BaseEncoderCore", mimeType + ": encoder output format changed: " + format);
                    trackIndex = muxer.addTrack(format);
                    muxer.startIfReady(trackIndex);
                    muxerTrack = muxer.getTrackBuffer(trackIndex);

                    FormatListener listener = this.listener.get();
                    if (listener != null) {
                        listener.onFormatChanged();
                    }

                    muxerStarted = true;
                } else if (status < 0) {
                    Log.w("BaseEncoderCore", mimeType + ": unexpected result from encoder.dequeueOutputBuffer: " + status);
                } else {
                    ByteBuffer output = outputBuffers[status];
                    if (output == null) {
                        throw new RuntimeException(mimeType + ": encoderOutputBuffer " + status + " was null");
                    }

                    // Codec-config data is not written as a sample; the output format passed to
                    // addTrack already carries it.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0) {
                        if (!muxerStarted) {
                            throw new RuntimeException(mimeType + ": muxer hasn't started");
                        }

                        output.position(bufferInfo.offset);
                        output.limit(bufferInfo.offset + bufferInfo.size);
                        // Samples go to the track's in-memory chunks, not the muxer; they are
                        // written out in MediaMuxerWrapper.finish.
                        muxerTrack.writeSample(output, bufferInfo);
                    }

                    codec.releaseOutputBuffer(status, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w("BaseEncoderCore", mimeType + ": reached end of stream unexpectedly");
                        }

                        break;
                    }
                }
            }

            // Elapsed wall time of this drain pass in milliseconds, not media duration.
            lastDrainMs = (System.nanoTime() - now) / 1000000;
        }
    }

    public abstract void signalEndOfStream();

    public interface FormatListener {
        void onFormatChanged();
    }
}
