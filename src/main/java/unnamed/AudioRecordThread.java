/*
 * Captures microphone PCM on a dedicated thread and pushes each read straight into the audio
 * encoder through its handler, then asks that handler to drain. It tries a list of audio sources
 * until one initializes, reads in 1024-byte steps while the volatile recording flag holds, and
 * stamps each read with a non-decreasing microsecond time. stopRecording only clears the flag; the
 * thread itself stops and releases the recorder and then signals stoppedFence.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioRecordThread extends Thread {
    private static final String TAG = "AudioRecordThread";
    private volatile boolean recording = true;
    /**
     * Tried in this order; the first source whose AudioRecord reaches STATE_INITIALIZED is used.
     */
    private final int audioSources[] = {
        MediaRecorder.AudioSource.MIC,
        MediaRecorder.AudioSource.DEFAULT,
        MediaRecorder.AudioSource.CAMCORDER,
        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
        MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };
    private long lastTimestampUs = System.nanoTime() / 1000;
    private Fence stoppedFence = new BlockingFence("AudioRecordThread");
    private EncoderHandler handler;

    public AudioRecordThread(EncoderHandler handler) {
        this.handler = handler;
    }

    public Fence stopRecording(boolean blocking) {
        recording = false;
        Log.i(TAG, "stopping recording");
        return blocking ? stoppedFence : null;
    }

    /**
     * Clamps to the previous value so timestamps never go backwards; equal values are allowed.
     */
    private long nextTimestamp() {
        long timestampUs = System.nanoTime() / 1000;
        if (timestampUs < lastTimestampUs) {
            timestampUs = lastTimestampUs;
        }
        lastTimestampUs = timestampUs;
        return timestampUs;
    }

    @Override
    public void run() {
        AudioRecord record = null;
        try {
            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            int sampleRateHz = 44100;
            int format = AudioFormat.ENCODING_PCM_16BIT;
            int bufSize = AudioRecord.getMinBufferSize(sampleRateHz, channelConfig, format);
            int chunkSize = 25600;
            // The recorder buffer is at least 25600 bytes; if the device minimum is larger it is
            // rounded up to whole KiB and doubled, so a minimum of 30000 gives (29 + 1) * 1024 * 2
            // = 61440.
            if (chunkSize < bufSize) {
                chunkSize = (bufSize / 1024 + 1) * 1024 * 2;
            }

            for (int source : audioSources) {
                try {
                    record = new AudioRecord(source, sampleRateHz, channelConfig, format, chunkSize);
                    if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                        record = null;
                    }
                } catch (final Exception e) {
                    record = null;
                }

                if (record != null) {
                    break;
                }
            }

            if (record == null) {
                Log.e(TAG, "failed to initialize AudioRecord");
            } else if (recording) {
                ByteBuffer data = ByteBuffer.allocateDirect(1024);
                record.startRecording();
                try {
                    while (recording) {
                        data.clear();
                        int size = record.read(data, 1024);
                        if (size > 0) {
                            // AudioRecord.read does not move the buffer position, so position is
                            // set to the byte count and flipped to expose exactly those bytes.
                            data.position(size);
                            data.flip();
                            ((AudioEncoderWrapper.AudioEncoderHandler) handler).handleFrame(data, size, nextTimestamp());
                            // Message 2 makes the encoder thread drain whatever output this frame
                            // produced.
                            handler.sendEmptyMessage(2);
                        }
                    }
                } finally {
                    record.stop();
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, "AudioThread#run", e);
        } finally {
            if (record != null) {
                record.release();
            }
        }

        // A stopRecording(true) call returns stoppedFence, also once this thread has ended. It is
        // signalled after the recorder has been stopped and released.
        if (stoppedFence != null) {
            stoppedFence.signal();
        }
    }
}
