/*
 * Builds one MP4 muxer plus a surface-fed video encoder and, if asked, an audio encoder, then
 * drives them through start, drain, stop and release. start creates a looper-thread wrapper per
 * encoder; with audio only the audio codec is started, and this class, as the audio encoder's
 * format listener, starts the video codec when the audio output format appears. stop and release
 * post to each existing wrapper and gather the returned fences.
 */
package unnamed;

import android.util.Log;
import android.view.Surface;

import java.io.File;

public class AudioVideoEncoder implements BaseEncoderCore.FormatListener {
    private BaseEncoderWrapper videoWrapper;
    private AudioEncoderWrapper audioWrapper;
    private boolean useAudio;
    private MediaMuxerWrapper muxer;
    private AudioEncoder audioEncoder;
    private VideoEncoder videoEncoder;

    public AudioVideoEncoder(int width, int height, DeviceConfig config, File outputFile, boolean useAudio) {
        this.useAudio = useAudio;

        try {
            // The track count decides when the muxer starts and when finish writes out: after that
            // many encoders add tracks or stop.
            muxer = new MediaMuxerWrapper(outputFile, this.useAudio ? 2 : 1);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }

        if (this.useAudio) {
            audioEncoder = new AudioEncoder(muxer, this, config);
        }

        videoEncoder = new VideoEncoder(width, height, muxer, config);
    }

    public Surface getInputSurface() {
        return videoEncoder.getInputSurface();
    }

    public void start() {
        // The video wrapper thread exists from here on, but with audio its codec starts only later
        // through onFormatChanged.
        startVideo();
        if (useAudio) {
            startAudio();
            audioEncoder.startEncoder();
        } else {
            videoEncoder.startEncoder();
        }
    }

    public void startVideo() {
        videoWrapper = new BaseEncoderWrapper(videoEncoder);
    }

    public void startAudio() {
        audioWrapper = new AudioEncoderWrapper(audioEncoder);
    }

    public void drainVideo() {
        if (videoWrapper != null) {
            videoWrapper.drain();
        }
    }

    public Fence stop(boolean blocking) {
        FenceGroup fence = new FenceGroup();
        if (videoWrapper != null) {
            Log.i("AudioVideoEncoder", "stopping recorder, mVideoEncoder=" + videoWrapper);
            fence.addFence(videoWrapper.stop(blocking));
        }

        if (audioWrapper != null) {
            Log.i("AudioVideoEncoder", "stopping recorder, mAudioEncoder=" + audioWrapper);
            fence.addFence(audioWrapper.stop(blocking));
        }

        return fence;
    }

    public Fence release(boolean blocking) {
        FenceGroup fence = new FenceGroup();

        if (videoWrapper != null) {
            Log.i("AudioVideoEncoder", "releasing recorder, mVideoEncoder=" + videoWrapper);
            fence.addFence(videoWrapper.release(blocking));
            videoWrapper = null;
        } else if (videoEncoder != null) {
            // Never started: no wrapper thread releases the codecs, and no encoder stop the muxer.
            videoEncoder.releaseEncoder();
            if (audioEncoder != null) {
                audioEncoder.releaseEncoder();
            }
            muxer.releaseMuxer();
        }

        videoEncoder = null;
        if (audioWrapper != null) {
            Log.i("AudioVideoEncoder", "releasing recorder, mAudioEncoder=" + audioWrapper);
            fence.addFence(audioWrapper.release(blocking));
            audioWrapper = null;
        }

        audioEncoder = null;
        muxer = null;
        return blocking ? fence : null;
    }

    /**
     * Returns how long the video encoder's most recent drain pass took, in milliseconds.
     */
    public long getDurationMs() {
        return videoEncoder.getLastDrainMs();
    }

    @Override
    public void onFormatChanged() {
        if (videoEncoder != null) {
            videoEncoder.startEncoder();
        }
    }

    /**
     * Fence group holding one fence per track, each signalled when that track first writes a
     * sample; null after release.
     */
    public Fence getPendingTasks() {
        return muxer != null ? muxer.getDoneTask() : null;
    }
}
