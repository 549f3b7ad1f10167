/*
 * Configures a surface-input video encoder from DeviceConfig with bit rate, frame rate and
 * key-frame interval, and exposes its input Surface for rendering; it passes no format listener,
 * so it notifies no one of format changes.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

/**
 * This class wraps up the core components used for video encoding.
 */
public class VideoEncoder extends BaseEncoderCore {
    private Surface inputSurface;

    public VideoEncoder(int width, int height, MediaMuxerWrapper muxer, DeviceConfig config) {
        super(muxer, config.getVideoMimeType(), null);
        final String mimeType = config.getVideoMimeType();

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.getVideoBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.getVideoFramerate());
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.getVideoIFrameInterval());

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before the codec starts.
        inputSurface = codec.createInputSurface();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    public void signalEndOfStream() {
        // Surface input has no buffers to flag, so end of stream is signalled on the codec
        // directly.
        codec.signalEndOfInputStream();
    }


}
