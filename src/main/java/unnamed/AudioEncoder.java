/*
 * Configures a MediaCodec audio encoder from DeviceConfig with the AAC low-complexity profile, bit
 * rate and maximum input size, and links it to the shared muxer and a format listener; raw PCM
 * frames reach it through queueInputFrame.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * This class wraps up the core components used for audio encoding.
 */
public class AudioEncoder extends BaseEncoderCore {

    public AudioEncoder(MediaMuxerWrapper muxer, FormatListener formatListener, DeviceConfig config) {
        super(muxer, config.getAudioMimeType(), formatListener);
        MediaFormat format = MediaFormat.createAudioFormat(config.getAudioMimeType(),
                config.getAudioSampleRate(), config.getAudioChannelCount());
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.getAudioBitrate());
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, config.getAudioMaxInputSize());
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    @Override
    public void signalEndOfStream() {
        // A zero limit makes queueInputFrame queue an empty buffer flagged as end of stream.
        queueInputFrame(null, 0, System.nanoTime() / 1000);
    }
}
