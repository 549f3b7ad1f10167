/*
 * Drives the capture flow of the main screen through the AppHost rule and checks the
 * ResultFragment that then fills the content container. Each test launches with a chosen set of
 * granted permissions, clicks the toggle and capture buttons, and reads the result's "result_uri"
 * and "is_video" arguments through the result helper. Capture starts in video mode, as the .mp4
 * result in the video test shows, so photo tests go through capturePhoto, which toggles once
 * first. Video tests feed frames with recordFrames, and the last test checks that capture waits
 * for the answer to its permission request before producing anything.
 */
package me.zenrator.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import me.zenrator.android.AppHost;
import me.zenrator.android.R;
import me.zenrator.android.fragment.ResultFragment;
import me.zenrator.android.view.SquareImageView;
import me.zenrator.android.view.SquareVideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.FaceEffect;

/** The capture control of the favourites list, and the result screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * The recording source copies its first size bytes from this block on every read, so reads
     * must ask for at most 1024 bytes.
     */
    private static final byte[] TONE = new byte[1024];

    static {
        // Every byte is the same, so the whole block can later be searched for in the file as one
        // contiguous run, wherever a read boundary fell.
        Arrays.fill(TONE, (byte) 0x5A);
    }

    /**
     * A fresh host per test, so permissions, the server and the activity do not carry over between
     * tests.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void photoCaptureShowsTheImageOnTheResultScreenAndOkGoesBack() {
        host.launch(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String path = capturePhoto();

        assertTrue(new File(path).length() > 0);
        SquareImageView image = (SquareImageView) host.main.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        // A non-zero bitmap width shows the captured file was decoded into the view, not only that
        // the view became visible.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);

        host.click(R.id.btnOK);
        // OK removes the result screen, so the content container no longer holds a fragment.
        assertNull(result());
    }

    @Test
    public void videoCaptureRecordsWithSoundAndTheListLockedAndTheResultScreenLoopsIt() throws Exception {
        // A microphone that hears a steady tone (bytes of 0x5A), a 1024-byte read every 11 ms of real
        // time, as a device's (the host's SystemClock.sleep only moves its simulated clock). The
        // host's codecs copy their input, so the tone stands in the file where sound reached it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(11));
                buffer.put(TONE, 0, size);
                // A full read every time, so the recorder never sees a short or failed read.
                return size;
            }
        });
        host.launch(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // Kept so the test can check that the list tap and the catalogue tab click during
        // recording leave the applied effect as it was.
        FaceEffect applied = host.widget.getCurrentEffect();
        host.click(R.id.btnCapture);
        // While recording, the list's layout manager refuses horizontal scrolling; the second
        // capture click unlocks it again.
        assertFalse(host.list().getLayoutManager().canScrollHorizontally());
        host.item(2).performClick();
        host.click(R.id.info_tab);
        assertSame(applied, host.widget.getCurrentEffect());
        // The record button stays disabled while a recording runs.
        assertFalse(host.main.findViewById(R.id.record_button).isEnabled());

        // Five frames reach the encoder before the second capture click stops the recording.
        host.recordFrames(5);
        host.click(R.id.btnCapture);
        // Stopping finishes the file off the test thread, so the test waits until the fragment
        // exists and its view has been created.
        host.waitFor(() -> result() != null && result().getView() != null);
        assertTrue(host.list().getLayoutManager().canScrollHorizontally());
        String path = result().getArguments().getString("result_uri");
        assertTrue(path.endsWith(".mp4"));
        // ISO-8859-1 maps each byte to exactly one char, so contains performs a byte search for
        // the full 1024-byte tone block.
        String recorded = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1);
        assertTrue(recorded.contains(new String(TONE, StandardCharsets.ISO_8859_1)));
        SquareVideoView video = (SquareVideoView) host.main.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The video view plays the very path passed to the fragment as "result_uri".
        assertEquals(path, shadow.getVideoURIString());
        assertTrue(video.isPlaying());
        MediaPlayer player = new MediaPlayer();
        // The prepared listener is called by hand with a new player; it must turn looping on,
        // which is what makes the result loop.
        shadow.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
    }

    @Test
    public void leavingTheAppWhileRecordingEndsTheRecordingAndItsResultShowsOnReturn() {
        host.launch(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.click(R.id.btnCapture);
        host.recordFrames(5);
        // Pausing mid-recording has to end the recording by itself, with no second capture click.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.main);
        host.waitFor(() -> result() != null);
        // The fragment is added while paused but its view is only checked after resume, hence the
        // two separate waits.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.main);
        host.waitFor(() -> result().getView() != null);
        assertTrue(new File(result().getArguments().getString("result_uri")).length() > 0);
    }

    @Test
    public void shareOpensTheChooserWithTheFile() {
        host.launch(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String path = capturePhoto();

        host.click(R.id.share_result);
        Intent chooser = shadowOf(host.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("file://" + path), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutStorageNothingIsCapturedAndTheAnswerIsAwaited() {
        // Only the camera is granted, so storage must be asked for at capture time.
        host.launch(Manifest.permission.CAMERA);
        host.click(R.id.btnCapture);
        ShadowActivity.PermissionsRequest request = shadowOf(host.main).getLastRequestedPermission();
        // In video mode the capture click asks with request code 2, and the list still scrolling
        // shows no recording began.
        assertEquals(2, request.requestCode);
        assertTrue(host.list().getLayoutManager().canScrollHorizontally());

        host.click(R.id.btnToggle);
        host.click(R.id.btnCapture);
        request = shadowOf(host.main).getLastRequestedPermission();
        // After the toggle the photo capture asks with request code 4.
        assertEquals(4, request.requestCode);
        host.main.onRequestPermissionsResult(4, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // After a denial and an idle looper there is still no result screen.
        host.idle();
        assertNull(result());

        // A grant answering the same request finishes the photo without a further capture click.
        host.main.onRequestPermissionsResult(4, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        host.waitFor(() -> result() != null);
    }

    /** Switches the list to photo mode and takes a picture; returns the file the result screen shows. */
    private String capturePhoto() {
        // One toggle from the starting video mode selects photos, which the is_video check below
        // confirms.
        host.click(R.id.btnToggle);
        host.click(R.id.btnCapture);
        host.waitFor(() -> result() != null && result().getView() != null);
        assertFalse(result().getArguments().getBoolean("is_video"));
        String path = result().getArguments().getString("result_uri");
        assertNotNull(path);
        return path;
    }

    private ResultFragment result() {
        Fragment fragment = host.main.getFragmentManager().findFragmentById(R.id.content_container);
        // Null when the container is empty; a fragment of another type there would throw
        // ClassCastException.
        return (ResultFragment) fragment;
    }
}
