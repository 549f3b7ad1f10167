/*
 * Runs an audio encoder on its own looper thread and attaches an AudioRecordThread that feeds
 * captured PCM into it. Building the handler on the wrapper thread starts the recording thread;
 * stopping first ends recording and then posts the stop message that flushes the encoder, grouping
 * both fences when blocking.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

public class AudioEncoderWrapper extends BaseEncoderWrapper {
    private AudioRecordThread audioRecordThread;

    public AudioEncoderWrapper(AudioEncoder encoder) {
        super(encoder);
    }

    @Override
    protected EncoderHandler createHandler() {
        return new AudioEncoderHandler(this);
    }

    @Override
    public Fence stop(boolean blocking) {
        FenceGroup fences = new FenceGroup();
        fences.addFence(audioRecordThread.stopRecording(blocking));
        fences.addFence(super.stop(blocking));
        return blocking ? fences : null;
    }

    public void encodeFrame(ByteBuffer data, int limit, long timestampUs) {
        if (encoder != null) {
            encoder.queueInputFrame(data, limit, timestampUs);
        }
    }

    public class AudioEncoderHandler extends EncoderHandler {
        public AudioEncoderHandler(EncoderCallbacks owner) {
            super(owner);
            // Set on the wrapper thread while the handler is built, so the field is filled before
            // the wrapper's constructor returns.
            audioRecordThread = new AudioRecordThread(this);
            audioRecordThread.start();
        }

        public void handleFrame(ByteBuffer data, int limit, long timestampUs) {
            // Runs on the recording thread, not the looper; if the wrapper has been collected the
            // frame is dropped with a warning.
            AudioEncoderWrapper encoder = (AudioEncoderWrapper)owner.get();
            if (encoder == null) {
                Log.w("AudioEncoderWrapper", "EncoderHandler.handleMessage: encoder is null");
            } else {
                encoder.encodeFrame(data, limit, timestampUs);
            }
        }
    }
}
