/*
 * Hosts the filter picker and the capture and mode-toggle buttons, and sends every camera action
 * as a CameraCommand on the event bus. When photoMode is false, the capture button asks for
 * storage permission and then takes a screenshot. When it is true, a tap asks for storage and
 * audio permissions and starts a recording, and the next tap stops it. refreshState derives the
 * button images, the progress timer and the toggle dimming from photoMode and recording, and it
 * runs on view creation, on resume and on every recording change. While recording, a Timer fills a
 * donut over 30 seconds and stops the recording once that time has passed.
 */
package me.zenrator.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.Timer;
import java.util.TimerTask;

import me.zenrator.android.MainActivity;
import me.zenrator.android.R;
import me.zenrator.android.view.ImagePicker;
import me.zenrator.sdk.android.BaseActivity;
import me.zenrator.sdk.android.view.CameraView;

import unnamed.CameraAdapterProvider;
import unnamed.CameraCommand;
import unnamed.CaptureSavedEvent;
import unnamed.ContentRepository;
import unnamed.EventBus;
import unnamed.Filter;
import unnamed.FilterListener;
import unnamed.ImagePickerAdapter;
import unnamed.PickerCameraAdapter;
import unnamed.RecordingSavedEvent;
import unnamed.StorageUtils;

/**
 * Fragment shows filter selector {@link ImagePicker} and main camera controls
 */
public class FavoritesFragment extends Fragment implements FilterListener, CameraAdapterProvider {
    /**
     * The longest a recording can run, 30 000 ms; ProgressTask stops the recording once this much
     * time has passed.
     */
    private static final long CAPTURE_TIMEOUT = 30 * 1000;
    /**
     * Milliseconds between progress updates, about 30 updates a second.
     */
    private static final int UPDATE_DELAY = 33;
    /**
     * The donut's maximum, so progress runs from 0 to 1000 rather than 0 to 100 for a finer
     * display.
     */
    private static final int MAX_PROGRESS = 1000;
    /**
     * Chooses the capture branch in clickListener. The toggle button flips it only while no
     * recording is running.
     */
    private boolean photoMode = true;
    private boolean recording = false;

    private ImageButton captureButton;
    private ImageButton toggleButton;
    private DonutProgress progressBar;

    /**
     * Non-null only between startProgressTimer and stopProgressTimer.
     */
    private Timer timer;
    private long recordingStartTime;
    private ImagePicker picker;
    private boolean hideToggle;
    /**
     * Set when a screenshot or recording starts, and sent again in the saved event when the
     * recording stops.
     */
    private String savedPath;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnCapture:
                    // Request code 4 asks for storage permission only.
                    if (!photoMode) {
                        ((MainActivity) getActivity()).requestPermissionsWithCallback(4,
                                MainActivity.WRITE_STORAGE_PERMISSIONS,
                                new BaseActivity.PermissionCallback() {
                                    @Override
                                    public void onPermissionsResult(String[] permissions, int[] grantResults) {
                                        // An empty result array, which Android gives when the
                                        // request is interrupted, is treated as a denial.
                                        if (grantResults.length > 0) {
                                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                                final Activity activity = getActivity();
                                                // The activity can be gone by the time the
                                                // permission result arrives.
                                                if (activity != null) {
                                                    savedPath = StorageUtils.getScreenshotPath(activity);
                                                    EventBus.post(new CameraCommand(
                                                            CameraCommand.Type.TAKE_SCREENSHOT,
                                                            savedPath,
                                                            getFilterTitle()
                                                    ));
                                                } else {
                                                    Log.i("CameraFragment", "cannot take screenshot");

                                                }
                                            } else {
                                                Log.i("CameraFragment", "'write external storage' isn't granted, cannot proceed with taking screenshot");
                                            }
                                        } else {
                                            Log.i("CameraFragment", "'write external storage' isn't granted, cannot proceed with taking screenshot");
                                        }
                                    }
                                }
                        );

                    } else {
                        // Request code 2 asks for storage and audio together; a tap during a
                        // recording skips the request and stops it.
                        if (!recording) {
                            ((MainActivity) getActivity()).requestPermissionsWithCallback(2,
                                    MainActivity.STORAGE_AND_AUDIO_PERMISSIONS, new BaseActivity.PermissionCallback() {
                                        @Override
                                        public void onPermissionsResult(String[] permissions, int[] grantResults) {
                                            boolean writeExternalStorageGranted = false;
                                            boolean audioGranted = false;
                                            if (grantResults.length > 0) {
                                                // read the result of each requested permission
                                                for (int i = 0; i < permissions.length; i++) {
                                                    switch (permissions[i]) {
                                                        case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                                            writeExternalStorageGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                                                            break;
                                                        case android.Manifest.permission.RECORD_AUDIO:
                                                            audioGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                                                            break;
                                                    }
                                                }
                                                if (!writeExternalStorageGranted) {
                                                    Log.i("CameraFragment", "'write external storage' isn't granted, cannot proceed with recording");
                                                } else if (isAdded()) {
                                                    // Set before refreshState so the progress timer
                                                    // starts and the toggle dims. The callback can
                                                    // arrive after the fragment is detached.
                                                    recording = true;
                                                    recordingStartTime = SystemClock.elapsedRealtime();
                                                    Context appContext = getActivity().getApplicationContext();
                                                    savedPath = StorageUtils.getRecordingPath(appContext);
                                                    EventBus.post(new CameraCommand(
                                                            CameraCommand.Type.START_RECORD,
                                                            audioGranted,
                                                            savedPath
                                                    ));
                                                    refreshState();
                                                }
                                            } else {
                                                Log.i("CameraFragment", "movie recording permissions isn't granted, cannot proceed with recording");
                                            }
                                        }
                                    }
                            );

                        } else {
                            stopRecording();
                        }
                    }
                    break;
                case R.id.btnToggle:
                    // Taps during a recording are ignored, so the mode cannot change under a
                    // running recording.
                    if (!recording) {
                        photoMode = !photoMode;
                        updateButtons();
                    }
                    break;
            }
        }
    };

    /**
     * when set to true toggle button (for switching between photo/movie) will be hidden.
     */
    void setHideToggle(boolean hideToggle) {
        this.hideToggle = hideToggle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        captureButton = (ImageButton) view.findViewById(R.id.btnCapture);
        captureButton.setOnClickListener(clickListener);
        toggleButton = (ImageButton) view.findViewById(R.id.btnToggle);
        toggleButton.setOnClickListener(clickListener);
        // setHideToggle has to be called before the view is created for it to take effect here.
        toggleButton.setVisibility(hideToggle ? View.GONE : View.VISIBLE);
        picker = (ImagePicker) view.findViewById(R.id.picker);
        picker.setSoundEffectsEnabled(false);
        picker.setVisibility(View.VISIBLE);
        picker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ImagePickerAdapter adapter = (ImagePickerAdapter) picker.getAdapter();
                Filter selectedItem = adapter.getItem(position);
                adapter.setSelectedFilter(selectedItem);
                EventBus.post(new CameraCommand(CameraCommand.Type.UPDATE_CURRENT_EFFECT));

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Autoplay runs only while the pager is idle and pauses during dragging or
                // settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    picker.startAutoPlay();
                } else {
                    picker.stopAutoPlay();
                }
            }
        });

        progressBar = (DonutProgress) view.findViewById(R.id.btnTakePhoto);
        progressBar.setMax(MAX_PROGRESS);

        // Brings the UI in line with the current state. If a recording is still running when the
        // view is rebuilt, the timer restarts from recordingStartTime.
        refreshState();

        EventBus.post(new CameraCommand(CameraCommand.Type.IMAGE_PICKER_PREPARED));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts the timer again through refreshState.
        stopProgressTimer();
    }


    @Override
    public void addItem(Filter filter) {
        ContentRepository.getInstance().addFilter(filter);
        // getPicker is null until onViewCreated has run.
        getPicker().getAdapter().notifyDataSetChanged();
    }

    @Override
    public void removeItem(Filter filter) {
        ContentRepository.getInstance().removeFilter(filter);
        getPicker().getAdapter().notifyDataSetChanged();
    }

    @Override
    public CameraView.EffectAdapter getCameraAdapter() {
        // A new wrapper around the picker is built on each call.
        return new PickerCameraAdapter(picker);
    }

    /**
     * In photoMode the capture image depends on whether a recording is running. Otherwise it
     * always shows the record image.
     */
    private void updateButtons() {
        if (photoMode) {
            if (recording) {
                captureButton.setImageResource(R.drawable.circle_tab_active_r);
            } else {
                captureButton.setImageResource(R.drawable.circle_tab_ph2ph);
            }
            toggleButton.setImageResource(R.drawable.toggle_mode_ph2v);
        } else {
            captureButton.setImageResource(R.drawable.circle_tab_record);
            toggleButton.setImageResource(R.drawable.toggle_mode_v2ph);
        }
    }

    /**
     * STOP_RECORD is posted before the flag is cleared, and refreshState then cancels the timer
     * and restores the toggle. With hideToggle the saved event carries the filter name; otherwise
     * it carries the mode and the filter title.
     */
    private void stopRecording() {
        EventBus.post(new CameraCommand(
                CameraCommand.Type.STOP_RECORD
        ));
        recording = false;
        refreshState();
        if (hideToggle) {
            EventBus.post(new RecordingSavedEvent(savedPath, getFilterName()));
        } else {
            EventBus.post(new CaptureSavedEvent(photoMode, savedPath, getFilterTitle()));
        }
    }

    /**
     * Empty when the picker has no current filter or the filter has no title resource id above 0.
     */
    private String getFilterTitle() {
        Filter currentFilter = picker.getCurrentItemData();
        return currentFilter != null && currentFilter.getTitleResId() > 0 ? getString(currentFilter.getTitleResId()) : "";
    }

    /**
     * Empty when the picker has no current filter.
     */
    private String getFilterName() {
        Filter currentFilter = picker.getCurrentItemData();
        return currentFilter != null && currentFilter.getName() != "" ? currentFilter.getName() : "";
    }

    /**
     * Any running timer is cancelled first, so only one ProgressTask ticks at a time. The zero
     * delay makes the first update immediate.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        timer = new Timer();
        timer.scheduleAtFixedRate(new ProgressTask(), 0, UPDATE_DELAY);
    }

    private void stopProgressTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's thread and posts each update to the UI thread. It does nothing while the
     * fragment is detached.
     */
    class ProgressTask extends TimerTask {
        /**
         * When the recording started, so a timer started again after a pause or a new view goes on
         * from there.
         */
        long startTime = recordingStartTime;

        public ProgressTask() {
        }

        @Override
        public void run() {
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long passedTime = (SystemClock.elapsedRealtime() - startTime);
                        // Past 30 000 ms the donut is filled and stopRecording runs. That clears
                        // recording, and refreshState then cancels this timer.
                        if (passedTime > CAPTURE_TIMEOUT) {
                            progressBar.setProgress(MAX_PROGRESS);
                            // stop recording after timeout
                            stopRecording();
                        } else {
                            // The elapsed time is scaled to the donut's range in long arithmetic.
                            // For example, 15 000 ms × 1000 / 30 000 = 500, which is half full.
                            progressBar.setProgress((int) (passedTime * MAX_PROGRESS / CAPTURE_TIMEOUT));
                        }
                    }
                });
            }
        }
    }

    /**
     * Also has the activity rebuild its options menu. The dimming is only visual; clicks still
     * arrive, and clickListener ignores them while recording.
     */
    private void dimToggleButton() {
        if (isAdded()) {
            getActivity().invalidateOptionsMenu();
            toggleButton.setAlpha(0.5f);
        }
    }

    private void restoreToggleButton() {
        if (isAdded()) {
            getActivity().invalidateOptionsMenu();
            toggleButton.setAlpha(1f);
        }
    }

    /**
     * The one place where photoMode and recording are turned into button images, the timer state
     * and the toggle appearance.
     */
    private void refreshState() {
        updateButtons();
        if (recording) {
            startProgressTimer();
            dimToggleButton();
        } else {
            stopProgressTimer();
            restoreToggleButton();
        }

    }

    /**
     * Does not refresh the buttons; the new mode shows at the next refreshState or updateButtons
     * call.
     */
    public void setPhotoMode(boolean photoMode) {
        this.photoMode = photoMode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A recording that is still running restarts its progress timer from the original start
        // time.
        refreshState();
    }

    public ImagePicker getPicker() {
        return picker;
    }

    public boolean isPhotoMode() {
        return photoMode;
    }
}
