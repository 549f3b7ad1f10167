/*
 * Base fragment for an effects list screen. It inflates the list and two buttons, tracks photo
 * versus video mode and whether a recording runs, and turns taps into camera commands posted on
 * the default EventBus. Each capture first asks the hosting BaseActivity for permissions. Only the
 * granted callback posts the event, builds a timestamped path in the public DCIM/Camera folder
 * and, for recordings, locks the subclass layout. Subclasses supply the adapter, category,
 * parameters and favourite handling, and the interface methods at the end only forward to those
 * abstract methods. The mode and launch flags must be set before the view is created.
 */
package me.zenrator.android.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import me.zenrator.android.BaseActivity;
import me.zenrator.android.R;
import me.zenrator.android.view.HorizontalLayoutManager;
import me.zenrator.sdk.android.view.CameraView;

import unnamed.CameraEvent;
import unnamed.FaceEffect;
import unnamed.EffectNameResolver;
import unnamed.EffectsList;
import unnamed.EffectsParams;
import unnamed.FavoritesListener;

/**
 * A horizontal list of effects under the camera, with the capture control: in video mode it starts
 * and stops a recording, otherwise it takes a picture. The camera commands go out as CameraEvents,
 * which CameraFragment carries out.
 */
public abstract class BaseEffectsFragment extends Fragment implements EffectsList, FavoritesListener {
    private static final String TAG = "BaseEffectsFragment";

    public enum FragmentType {
        FAVORITE, CATEGORY_CONTENT
    }

    protected FragmentType fragmentType;
    protected boolean effectApplied;
    /**
     * Chosen by setVideoMode or the toggle button, and read on every capture tap and by
     * updateButtons to pick the icons.
     */
    private boolean videoMode;
    /**
     * Read only in onViewCreated, so a change after the view exists neither hides nor shows the
     * toggle.
     */
    private boolean launchedFromFacebook;
    /**
     * True from a granted START_RECORD until stopRecording; while it is true the toggle is ignored
     * and disabled.
     */
    private boolean recording = false;

    private RecyclerView recyclerView;
    private ImageButton captureButton;
    private Button toggleButton;

    /**
     * In photo mode capture takes a screenshot. In video mode it starts recording, or stops a
     * recording already running.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener, so it dispatches on the view id; any other id does
            // nothing.
            switch (v.getId()) {
                case R.id.btnCapture:
                    // Photo mode always takes a picture; in video mode the recording flag chooses
                    // between start and stop, so the same button both begins and ends a recording.
                    if (!videoMode) {
                        takeScreenshot();
                    } else if (!recording) {
                        startRecording();
                    } else {
                        stopRecording();
                    }
                    break;
                case R.id.btnToggle:
                    // Mode cannot change while recording.
                    if (!recording) {
                        videoMode = !videoMode;
                        // Refreshes the icon and label at once so they match the new mode.
                        updateButtons();
                    }
                    break;
            }
        }
    };

    public abstract EffectsParams buildParams();

    public abstract void onEffectFavorited(FaceEffect effect);

    public abstract void onEffectUnfavorited(FaceEffect effect);

    public abstract CameraView.EffectProvider getEffectAdapter();

    public abstract String getCategory();

    protected abstract void lockLayout();

    protected abstract void unlockLayout();

    /**
     * Only stores the flag; the buttons show it at the next updateButtons, which onViewCreated
     * runs.
     */
    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    /**
     * A Facebook launch shares the capture straight back, so the photo/video toggle is hidden.
     */
    public void setLaunchedFromFacebook(boolean launchedFromFacebook) {
        this.launchedFromFacebook = launchedFromFacebook;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effects, container, false);
        // The subclass is registered while its view exists, undone in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.effects_list);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(getActivity()));
        captureButton = (ImageButton) view.findViewById(R.id.btnCapture);
        captureButton.setOnClickListener(clickListener);
        toggleButton = (Button) view.findViewById(R.id.btnToggle);
        toggleButton.setOnClickListener(clickListener);
        // Hidden rather than disabled, so in a Facebook launch the mode stays whatever
        // setVideoMode gave.
        toggleButton.setVisibility(launchedFromFacebook ? View.GONE : View.VISIBLE);
        // Must come after both buttons are found, because updateButtons dereferences them.
        updateButtons();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so the bus holds no reference once the view is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks BaseActivity for storage permission; only on a grant does it post TAKE_SCREENSHOT with
     * a new .jpg path and the selected effect's title, and a denial only logs.
     */
    private void takeScreenshot() {
        ((BaseActivity) getActivity()).requestPermissions(4, BaseActivity.STORAGE,
                new BaseActivity.PermissionCallback() {
                    @Override
                    public void onPermissionResult(String[] permissions, int[] grantResults) {
                        // An empty result array is treated the same as a denial. The callback can
                        // arrive after the fragment is detached.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                                && isAdded()) {
                            EventBus.getDefault().post(new CameraEvent(CameraEvent.CameraEventType.TAKE_SCREENSHOT,
                                    getOutputPath(".jpg"), getEffectTitle()));
                        } else {
                            Log.i(TAG, "'write external storage' isn't granted, cannot proceed with taking screenshot");
                        }
                    }
                });
    }

    /**
     * Storage is looked up by name in the returned arrays rather than by index, since audio can be
     * granted or refused on its own.
     */
    private void startRecording() {
        ((BaseActivity) getActivity()).requestPermissions(2, BaseActivity.STORAGE_AND_AUDIO_PERMISSIONS,
                new BaseActivity.PermissionCallback() {
                    @Override
                    public void onPermissionResult(String[] permissions, int[] grantResults) {
                        boolean writeExternalStorageGranted = false;
                        boolean audioGranted = false;
                        // Storage permission is required. Audio is optional and is passed on as a
                        // flag, so a recording can start without sound.
                        for (int i = 0; i < grantResults.length; i++) {
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                                writeExternalStorageGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                            } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                                audioGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                            }
                        }
                        // isAdded guards against a callback that arrives after detach; state
                        // changes only past this check, so a denial leaves the buttons as they
                        // were.
                        if (writeExternalStorageGranted && isAdded()) {
                            // Set before updateButtons, so the capture icon turns to stop and the
                            // toggle greys out.
                            recording = true;
                            EventBus.getDefault().post(new CameraEvent(CameraEvent.CameraEventType.START_RECORD,
                                    audioGranted, getOutputPath(".mp4")));
                            // The subclass freezes its layout for as long as the recording runs;
                            // unlockLayout in stopRecording undoes it.
                            lockLayout();
                            updateButtons();
                        } else {
                            Log.i(TAG, "'write external storage' isn't granted, cannot proceed with recording");
                        }
                    }
                });
    }

    /**
     * Posts STOP_RECORD directly, with no permission request, and clears the flag before the
     * refresh so the record icon and the toggle come back.
     */
    private void stopRecording() {
        EventBus.getDefault().post(new CameraEvent(CameraEvent.CameraEventType.STOP_RECORD));
        recording = false;
        unlockLayout();
        updateButtons();
    }

    private void updateButtons() {
        // Photo mode shows the photo icon whatever the flag says; in video mode a running
        // recording shows stop, otherwise record.
        captureButton.setImageResource(!videoMode ? R.drawable.capture_photo
                : recording ? R.drawable.capture_stop : R.drawable.capture_record);
        toggleButton.setText(videoMode ? R.string.mode_video : R.string.mode_photo);
        toggleButton.setEnabled(!recording);
    }

    private String getOutputPath(String extension) {
        // Photos and videos share this folder; mkdirs creates it when it is missing and leaves an
        // existing one alone.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // The name is ZENRATOR_ plus the current millisecond count plus the extension, e.g.
        // ZENRATOR_123456.mp4 when the clock reads 123456.
        return new File(dir, "ZENRATOR_" + System.currentTimeMillis() + extension).getAbsolutePath();
    }

    private FaceEffect getSelectedEffect() {
        // Null while the subclass has no adapter; otherwise the adapter's current effect, which
        // may itself be null.
        return getEffectProvider() != null ? getEffectProvider().getEffect() : null;
    }

    private String getEffectTitle() {
        FaceEffect effect = getSelectedEffect();
        // A missing effect passes a null config on to EffectNameResolver instead of failing here.
        return EffectNameResolver.getName(effect != null ? effect.getConfig() : null);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.Adapter getCurrentAdapter() {
        // Null before onViewCreated has run or while no adapter is set.
        return recyclerView != null ? recyclerView.getAdapter() : null;
    }

    public View getContentView() {
        return recyclerView;
    }

    protected int getSelectedPosition() {
        // The cast holds because onViewCreated installs a HorizontalLayoutManager, which is a
        // LinearLayoutManager; this needs onViewCreated to have run.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    protected int getScrollOffset() {
        // Left edge of the first attached child, negative when that child is partly scrolled off,
        // and 0 with no children; with getSelectedPosition it gives the first item's position and
        // pixel offset.
        View first = recyclerView.getChildAt(0);
        return first != null ? first.getLeft() : 0;
    }

    protected String getSelectedEffectId() {
        FaceEffect effect = getSelectedEffect();
        // Null when no effect is selected.
        return effect != null ? effect.getFilterId() : null;
    }

    @Override
    public boolean isVideoMode() {
        return videoMode;
    }

    @Override
    public CameraView.EffectProvider getEffectProvider() {
        return getEffectAdapter();
    }

    @Override
    public String getCategoryId() {
        return getCategory();
    }

    @Override
    public void onFavoriteAdded(FaceEffect effect) {
        onEffectFavorited(effect);
    }

    @Override
    public void onFavoriteRemoved(FaceEffect effect) {
        onEffectUnfavorited(effect);
    }
}
