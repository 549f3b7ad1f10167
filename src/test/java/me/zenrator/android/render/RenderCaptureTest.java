/*
 * Robolectric tests for the capture paths of the preview: a screenshot written as a JPEG and
 * recordings written as MP4, with and without a slow video encoder. Each test starts the login
 * screen's preview through AppHost, then installs a widget handler whose onCaptureFinished bumps a
 * counter that waitFor polls. addMicrophone registers a pass-through AAC encoder and a real-time
 * microphone with Robolectric's shadows, and it is static so other tests in the package can call
 * it.
 */
package me.zenrator.android.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import me.zenrator.android.AppHost;
import me.zenrator.sdk.android.view.CameraWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class RenderCaptureTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * The counter is atomic because the widget's handler increments it while waitFor reads it from
     * the test thread.
     */
    private final AtomicInteger finished = new AtomicInteger();

    /** Starts the login screen's preview; the widget's handler counts the finished captures. */
    private void startPreview() {
        host.startPreview(null);
        host.widget.setEventHandler(new CameraWidget.EventHandler() {
            @Override
            public void onCaptureFinished() {
                finished.incrementAndGet();
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * The host's AAC encoder takes the 1024-byte reads, and its microphone delivers them in real
     * time (1024 bytes of 16-bit mono at 44.1 kHz last about 11.6 ms).
     */
    static void addMicrophone() {
        ShadowMediaCodec.addEncoder("audio/mp4a-latm",
                new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                try {
                    // Sleeping 12 ms per read keeps the source no faster than real audio.
                    Thread.sleep(12);
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 bytes, so a stopping recorder is not kept
                    // waiting.
                    return 0;
                }
                // The read claims the lesser of the space left and the size requested, and moves
                // the position past it without writing the bytes.
                int read = Math.min(buffer.remaining(), size);
                buffer.position(buffer.position() + read);
                return read;
            }
        });
    }

    /** A screenshot is the rendered frame read back and written as a JPEG file. */
    @Test
    public void screenshotWritesTheRenderedFrame() throws Exception {
        startPreview();
        File photo = new File(host.app.getCacheDir(), "photo.jpg");

        host.view.takeScreenshot(photo.getPath());
        // The finished count reaching 1 means the file has been written and the capture reported.
        host.waitFor(() -> finished.get() == 1);

        ImageReader jpeg = ImageIO.getImageReadersByFormatName("jpeg").next();
        jpeg.setInput(ImageIO.createImageInputStream(photo));
        // The JPEG keeps the full size of the rendered frame.
        assertEquals(AppHost.WIDTH, jpeg.getWidth(0));
        assertEquals(AppHost.HEIGHT, jpeg.getHeight(0));
    }

    /** A recording with sound: frames and microphone samples go through the encoders to the file. */
    @Test
    public void recordingWritesVideoAndSoundToTheFile() {
        addMicrophone();
        startPreview();
        File clip = new File(host.app.getCacheDir(), "clip.mp4");

        // The first argument asks for sound; await reports whether the recording started within 5
        // s.
        assertTrue(host.view.startRecording(true, clip.getPath()).await(5000));
        host.recordFrames(3);
        // Stopping gets up to 20 s, since both encoders must drain their end of stream first.
        assertTrue(host.view.stopRecording().await(20000));
        host.waitFor(() -> finished.get() == 1);

        // Robolectric's muxer writes the samples it is given, video and sound.
        assertTrue(clip.length() > 3 * 512);
    }

    /**
     * A recording with sound stopped at once, as the camera screen stops it: with no frame drawn
     * in between, the video track is added only while the encoders stop, and the host's video
     * encoder takes its time over the end of stream, so the sound track stops first. Both
     * encoders still end cleanly, the file is written and the capture reported.
     */
    @Test
    public void recordingStoppedAtOnceEndsCleanly() {
        addMicrophone();
        // This video encoder waits 200 ms before passing each buffer on, and produces nothing if
        // it is interrupted.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            out.put(in);
        }));
        startPreview();
        File clip = new File(host.app.getCacheDir(), "clip.mp4");

        assertTrue(host.view.startRecording(true, clip.getPath()).await(2000));
        // Whether stop finishes within 2 s is not asserted; the test requires only that the
        // capture is reported and the file is non-empty.
        host.view.stopRecording().await(2000);
        host.waitFor(() -> finished.get() == 1);
        assertTrue(clip.length() > 0);
    }
}
