/*
 * Hosts the camera preview widget and a child container (effects_container) that switches between
 * a favourites list, a catalogue of categories and one category's effects, with two tabs kept in
 * step with what is shown. Each show method repoints favoritesListener, and the list screens also
 * repoint effectsProvider; the capture, favourite-checkbox and image-picker handlers then act on
 * whichever list is current. EventBus events drive recording, screenshots, effect updates,
 * category loading and sharing, and the fragment is subscribed only while its view exists. When a
 * capture finishes, it either starts a share intent or puts a result screen over the parent's
 * content_container. The time spent on each effect is measured from sessionStartTime and reported
 * to analytics in endSession.
 */
package me.zenrator.android.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;

import me.zenrator.android.R;
import me.zenrator.android.view.CustomTabView;
import me.zenrator.sdk.android.view.CameraWidget;

import unnamed.AppComponent;
import unnamed.AppInstallChecker;
import unnamed.BackPressHandler;
import unnamed.CameraEvent;
import unnamed.CatalogEvent;
import unnamed.FaceEffect;
import unnamed.EffectConfig;
import unnamed.EffectNameResolver;
import unnamed.EffectsList;
import unnamed.EffectsParams;
import unnamed.FacebookAnalytics;
import unnamed.FaceTracker;
import unnamed.FavoritesListener;
import unnamed.FilterManager;
import unnamed.GlUtil;
import unnamed.PrefsHelper;
import unnamed.ShareEvent;
import unnamed.ToggleFrontCameraEvent;

public class CameraFragment extends Fragment implements BackPressHandler, CameraWidget.OpenGLExtensionsInfoCallback {
    /**
     * Tags are used to find child fragments in the child manager, and the *_BACKSTACK names label
     * back stack entries. onBackPressed and isFavoritesOnBackStack read those entry names back.
     */
    private final String CATEGORY_CONTENT_FRAGMENT_TAG = "categoryContent";
    private final String CATALOGUE_FRAGMENT_TAG = "catalogueFragment";
    private final String RESULT_FRAGMENT_TAG = "resultFragment";
    private final String FAVORITES_FRAGMENT_TAG = "favoritesFragment";
    private final String CATEGORY_CONTENT_FRAGMENT_BACKSTACK = "categoryContentBackStack";
    private final String CATALOGUE_FRAGMENT_BACKSTACK = "catalogueFragmentBackStack";
    private final String RESULT_FRAGMENT_BACKSTACK = "resultFragmentBackStack";
    private final String FAVORITES_FRAGMENT_BACKSTACK = "favoritesFragmentBackStack";
    private final String CAMERA_LOG_TAG = "CameraFragment";
    /**
     * Preference key written by saveFrontCameraPref with the current facing.
     */
    private final String IS_FRONT_CAMERA = "isFrontCamera";
    /**
     * Preference key holding the wall-clock millis of the last GL extensions report; a missing
     * value reads as 0.
     */
    private final String LAST_EXTENSIONS_SENT_TIME = "lastOpenGlExtensionsSent";

    private CameraWidget cameraWidget;
    private CheckBox favoriteCheckBox;
    private ImageButton switchCameraButton;
    private CustomTabView catalogueTab;
    private CustomTabView favoritesTab;
    private CategoryEffectsFragment categoryFragment;
    private CatalogueFragment catalogueFragment;
    private FavoriteEffectsFragment favoritesFragment;
    private FilterManager favoriteStore;
    private String currentEffectName;
    private String pendingCategory;
    /**
     * Set by START_RECORD and cleared by STOP_RECORD or onPause. While it is true, the camera
     * switch button does nothing, and onPause stops the recording before releasing the camera.
     */
    private boolean pendingStop = false;
    /**
     * Which list was last shown. It is null before the first show, and onViewCreated then falls
     * back to favourites.
     */
    private BaseEffectsFragment.FragmentType contentType;
    private FacebookAnalytics analytics;
    /**
     * A value of 0 means no timing session is open, and endSession logs nothing.
     */
    private long sessionStartTime = 0;
    /**
     * Text of the last START_RECORD or TAKE_SCREENSHOT event. It is passed on to the result screen
     * or the share intent when the capture finishes.
     */
    private String outputName;
    private String outputTitle;
    /**
     * The current effects list. It supplies video mode, fragment type, category id and the effect
     * provider used by the image picker.
     */
    private EffectsList effectsProvider;
    private FavoritesListener favoritesListener;
    /**
     * Flipped on each ToggleFrontCameraEvent and persisted. The switch button passes it to
     * startCamera.
     */
    private boolean frontCamera = true;
    /**
     * Holds the awaited result of startRecording. While it is true, clicks on the catalogue tab
     * are ignored.
     */
    private boolean recording = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AppComponent appComponent = AppComponent.getInstance(getActivity());
        // Favourite state is read from this store when likes and unlikes are logged.
        favoriteStore = appComponent.getFilterManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        // The subscription follows the view's lifetime and is removed in onDestroyView. Events
        // posted while no view exists are not delivered here.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // analytics is assigned only here, and STOP_RECORD, TAKE_SCREENSHOT and endSession
            // dereference it, so they depend on onStart having run with an activity.
            analytics = FacebookAnalytics.getInstance(getActivity().getApplicationContext());
        }
        // The timer restarts on every start, so time spent in the background between onStop and
        // onStart is not counted for the effect.
        sessionStartTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the running effect session and logs its length; onStart opens a fresh one.
        endSession();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);

        // An empty child back stack means first display. A Facebook launch shows the catalogue
        // without a back stack entry. A non-favourite contentType re-shows the category stored in
        // pendingCategory. Otherwise favourites is shown. A non-empty stack only needs the tabs
        // re-synced.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            if (getArguments().getBoolean("is_launched_from_facebook")) {
                showCatalogueFragment(false);
            } else if (contentType != null
                    && contentType != BaseEffectsFragment.FragmentType.FAVORITE) {
                showCategoryFragment(pendingCategory);
            } else {
                showFavoritesFragment();
                contentType = BaseEffectsFragment.FragmentType.FAVORITE;
            }

        } else {
            restoreTabSelection();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved.
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preview is started both here and from the widget's onPreviewStarted callback.
        cameraWidget.getCameraView().startCamera(cameraWidget.getCameraView().isUseFrontCamera());
        // Resumes the camera view's rendering after startCamera has been requested with its stored
        // facing.
        cameraWidget.getCameraView().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingStop) {
            // An unfinished recording is stopped and awaited with a 2000L limit before the view
            // pauses and the camera is released.
            cameraWidget.getCameraView().stopRecording().await(2000L);
        }
        cameraWidget.getCameraView().onPause();
        cameraWidget.getCameraView().stopCamera();
        // Reset so that the next resume starts from an idle, non-recording state.
        pendingStop = false;
    }

    @Subscribe
    public void onEvent(ToggleFrontCameraEvent event) {
        frontCamera = !frontCamera;
        saveFrontCameraPref();
    }

    private void setupViews(View view) {

        // Existing child fragments are looked up before the listeners below use them. A favourites
        // fragment is created if none exists, so showFavoritesFragment always has an instance.
        ensureFavoritesFragment();
        ensureCategoryFragment();
        // The button found here switches between the front and back cameras.
        switchCameraButton = (ImageButton) view.findViewById(R.id.record_button);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With EventBus's default posting thread mode, the ToggleFrontCameraEvent
                // subscriber flips frontCamera before startCamera reads it on the next line.
                if (!pendingStop) {
                    EventBus.getDefault().post(new ToggleFrontCameraEvent());
                    cameraWidget.getCameraView().startCamera(frontCamera);
                }
            }
        });
        favoriteCheckBox = (CheckBox) view.findViewById(R.id.favorite_checkbox);
        favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the listener runs, the click has already toggled the checkbox. The
                // checked state is therefore the new favourite state, and it is stored as the
                // effect config's enabled flag before the current list is told.
                FaceEffect currentEffect = cameraWidget.getCurrentEffect();
                if (favoriteCheckBox.isChecked()) {
                    FaceEffect selectedEffect = cameraWidget.getCurrentEffect();
                    if (selectedEffect != null) {
                        selectedEffect.getConfig().setEnabled(true);
                        if (favoritesListener != null) {
                            favoritesListener.onFavoriteAdded(selectedEffect);
                        }
                    }
                } else {
                    if (currentEffect != null) {
                        currentEffect.getConfig().setEnabled(false);
                        if (favoritesListener != null) {
                            favoritesListener.onFavoriteRemoved(currentEffect);
                        }
                    }

                }
                if (currentEffect != null) {
                    // This is read after the listener has been notified. The like or unlike is
                    // logged with the store's current active flag for that filter id.
                    boolean isFavorite = favoriteStore.isActive(currentEffect.getFilterId());
                    if (favoriteCheckBox.isChecked()) {
                        FacebookAnalytics.getInstance(getActivity()).logMaskLiked(currentEffect.getFilterId(), isFavorite);
                    } else {
                        FacebookAnalytics.getInstance(getActivity()).logMaskUnliked(currentEffect.getFilterId(), isFavorite);
                    }
                }

            }
        });


        favoritesTab = (CustomTabView) view.findViewById(R.id.favorites_tab);
        favoritesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!favoritesTab.isChecked()) {
                    selectFavoritesTab();
                    showFavoritesFragment();
                }
            }
        });
        // The favourites tab starts selected. It is hidden for a Facebook launch, because then the
        // catalogue is shown first.
        favoritesTab.setChecked(true);
        if (getArguments().getBoolean("is_launched_from_facebook")) {
            favoritesTab.setVisibility(View.GONE);
        }


        catalogueTab = (CustomTabView) view.findViewById(R.id.info_tab);
        catalogueTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignored if the catalogue is already selected or a recording is running.
                // Otherwise the tab is selected, the catalogue is created if needed and pushed
                // onto the back stack.
                if (!catalogueTab.isChecked()
                        && !recording) {
                    selectCatalogueTab();
                    ensureCatalogueFragment();
                    showCatalogueFragment(true);
                    if (isAdded()) {
                        FacebookAnalytics.getInstance(getActivity()).logCatalogShown();
                    }
                }

            }

        });

        cameraWidget = (CameraWidget) view.findViewById(R.id.camera_widget);
        // The tracker is null if the context is missing or the models fail to load.
        cameraWidget.getCameraView().setFaceTracker(createFaceTracker(getActivity()));
        cameraWidget.getCameraView().setUseFrontCamera(getArguments().getBoolean("is_front_camera"));
        // The watermark is drawn on every capture except for Facebook launches.
        cameraWidget.getCameraView().setDoDrawWatermark(!getArguments().getBoolean("is_launched_from_facebook"));
        cameraWidget.setPreviewHandler(new CameraWidget.PreviewHandler() {
            @Override
            public void onPreviewStarted() {
                // The preview callback starts the camera with the widget's own stored facing, not
                // with frontCamera.
                cameraWidget.getCameraView().startCamera(cameraWidget.getCameraView().isUseFrontCamera());

            }

            @Override
            public void onPreviewStopped() {
                cameraWidget.getCameraView().stopCamera();

            }
        });
        // Capabilities arrive later through onOpenGLExtensionsInfo.
        cameraWidget.setOpenGLExtensionsInfoCallback(this);
        cameraWidget.setEventHandler(new CameraWidget.EventHandler() {
            @Override
            public void onCaptureFinished() {
                // A Facebook launch with the checked app installed goes straight to sharing. Any
                // other case opens the result screen. Both handlers are called directly here
                // rather than posted on the bus.
                if (getArguments().getBoolean("is_launched_from_facebook")
                        && AppInstallChecker.isAppInstalled(getActivity())) {
                    ShareEvent shareEvent = new ShareEvent(outputName, effectsProvider.isVideoMode(), cameraWidget.getCurrentEffect().getFilterId());
                    CameraFragment.this.onEvent(shareEvent);

                } else {
                    EffectsParams params = new EffectsParams(effectsProvider.isVideoMode(), outputName, outputTitle,
                            effectsProvider.getFragmentType(), effectsProvider.getCategoryId());
                    CameraFragment.this.onEvent(params);
                }
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.camera_error, Toast.LENGTH_LONG).show();
                }
            }
        });


    }



    /**
     * Keeps the two tabs mutually exclusive. catalogueTab is null-checked, but favoritesTab must
     * already be bound.
     */
    private void selectCatalogueTab() {
        if (catalogueTab != null) {
            catalogueTab.setChecked(true);
        }
        favoritesTab.setChecked(false);
    }

    private void selectFavoritesTab() {
        favoritesTab.setChecked(true);
        if (catalogueTab != null) {
            catalogueTab.setChecked(false);
        }
    }


    /**
     * Reuses a category fragment the child manager still holds, for example after a view rebuild.
     * It becomes the provider and listener only if it is still added.
     */
    private void ensureCategoryFragment() {
        if (categoryFragment == null) {
            categoryFragment = (CategoryEffectsFragment) getChildFragmentManager()
                    .findFragmentByTag(CATEGORY_CONTENT_FRAGMENT_TAG);
            if (categoryFragment != null && categoryFragment.isAdded()) {
                effectsProvider = categoryFragment;
                favoritesListener = categoryFragment;
            }
        }
    }

    /**
     * A found favourites fragment becomes provider and listener only if it is added. If none is
     * found, a new one is built with the video-mode and Facebook flags from this fragment's
     * arguments.
     */
    private void ensureFavoritesFragment() {
        if (favoritesFragment == null) {
            favoritesFragment = (FavoriteEffectsFragment) getChildFragmentManager()
                    .findFragmentByTag(FAVORITES_FRAGMENT_TAG);
            if (favoritesFragment != null && favoritesFragment.isAdded()) {
                effectsProvider = favoritesFragment;
                favoritesListener = favoritesFragment;
            }
        }
        if (favoritesFragment == null) {
            favoritesFragment = FavoriteEffectsFragment.newInstance(BaseEffectsFragment.FragmentType.FAVORITE);
            favoritesFragment.setVideoMode(getArguments().getBoolean("is_video_mode"));
            favoritesFragment.setLaunchedFromFacebook(getArguments().getBoolean("is_launched_from_facebook"));
        }
    }

    /**
     * Created once per instance. Arguments are copied only for a Facebook launch, which makes the
     * catalogue ask for the requested category as soon as its data is ready.
     */
    private void ensureCatalogueFragment() {
        if (catalogueFragment == null) {
            catalogueFragment = new CatalogueFragment();
            if (getArguments().getBoolean("is_launched_from_facebook")) {
                Bundle args = new Bundle();
                args.putBoolean("is_launched_from_facebook",
                        getArguments().getBoolean("is_launched_from_facebook"));
                args.putString("effect_category", getArguments().getString("effect_category"));
                args.putString("effect_id", getArguments().getString("effect_id"));
                catalogueFragment.setArguments(args);
            }
        }
    }


    private void restoreTabSelection() {
        if (isFavoritesOnBackStack()) {
            selectFavoritesTab();
        } else {
            selectCatalogueTab();
        }
    }


    /**
     * The top entry counts as favourites if its name matches either the tag or the back stack
     * name. An empty stack returns true, so the favourites tab is selected.
     */
    private boolean isFavoritesOnBackStack() {
        int count = getChildFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            String name = getChildFragmentManager().getBackStackEntryAt(count - 1).getName();
            return FAVORITES_FRAGMENT_TAG.equals(name) || FAVORITES_FRAGMENT_BACKSTACK.equals(name);
        }
        return true;
    }


    /**
     * Every call adds another back stack entry. commitAllowingStateLoss lets the transaction go
     * through even when it is reached after the activity has saved its state.
     */
    private void showFavoritesFragment() {
        contentType = BaseEffectsFragment.FragmentType.FAVORITE;
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.effects_container, favoritesFragment, FAVORITES_FRAGMENT_TAG)
                .addToBackStack(FAVORITES_FRAGMENT_BACKSTACK)
                .commitAllowingStateLoss();
        effectsProvider = favoritesFragment;
        favoritesListener = favoritesFragment;

    }

    /**
     * The catalogue lists categories, not effects, so effectsProvider keeps pointing at the
     * previous list. Only favoritesListener moves, and CatalogueFragment ignores those calls.
     */
    private void showCatalogueFragment(boolean addToBackStack) {
        ensureCatalogueFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.effects_container, catalogueFragment, CATALOGUE_FRAGMENT_TAG);
        if (addToBackStack) {
            transaction.addToBackStack(CATALOGUE_FRAGMENT_BACKSTACK);
        }
        transaction.commitAllowingStateLoss();
        favoritesListener = catalogueFragment;

    }

    /**
     * A new instance is built on each call. Its argument Bundle is written to directly, so
     * newInstance must have set one. The Facebook flag and effect id are copied in for the list to
     * use.
     */
    private void showCategoryFragment(String category) {
        selectCatalogueTab();
        contentType = BaseEffectsFragment.FragmentType.CATEGORY_CONTENT;
        categoryFragment = CategoryEffectsFragment.newInstance(BaseEffectsFragment.FragmentType.CATEGORY_CONTENT, category);
        categoryFragment.setVideoMode(getArguments().getBoolean("is_video_mode"));
        categoryFragment.setLaunchedFromFacebook(getArguments().getBoolean("is_launched_from_facebook"));
        categoryFragment.getArguments().putBoolean("is_launched_from_facebook",
                getArguments().getBoolean("is_launched_from_facebook"));
        categoryFragment.getArguments().putString("effect_id",
                getArguments().getString("effect_id"));

        getChildFragmentManager().beginTransaction()
                .replace(R.id.effects_container, categoryFragment, CATEGORY_CONTENT_FRAGMENT_TAG)
                .addToBackStack(CATEGORY_CONTENT_FRAGMENT_BACKSTACK).commitAllowingStateLoss();
        effectsProvider = categoryFragment;
        favoritesListener = categoryFragment;
        if (isAdded()) {
            FacebookAnalytics.getInstance(getActivity()).logCategoryOpened(category);
        }
    }


    //
    // Events
    //

    @Subscribe
    public void onEvent(EffectsParams params) {
        // Builds the result screen's arguments from the capture parameters and the current facing.
        // It replaces content_container in the parent manager with a fade and a back stack entry,
        // so that back returns to the camera.
        Fragment resultFragment = new ResultFragment();
        Bundle resultFragmentBundle = new Bundle();
        resultFragmentBundle.putBoolean("is_video", params.isVideo());
        resultFragmentBundle.putBoolean("is_front_camera", frontCamera);
        resultFragmentBundle.putString("result_uri", params.getResultUri());
        resultFragmentBundle.putString("effect_name", params.getEffectName());
        resultFragmentBundle.putSerializable("fragment_type", params.getFragmentType());
        resultFragmentBundle.putString("category_id", params.getCategoryId());
        resultFragment.setArguments(resultFragmentBundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.content_container, resultFragment, RESULT_FRAGMENT_TAG);
        transaction.addToBackStack(RESULT_FRAGMENT_BACKSTACK);
        transaction.commitAllowingStateLoss();
    }


    @Subscribe
    public void onEvent(final CatalogEvent event) {
        if (isAdded()) {
            switch (event.getType()) {
                case LOAD_CATEGORY_CONTENT:
                    pendingCategory = event.getCategory();
                    showCategoryFragment(event.getCategory());
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(ShareEvent event) {
        Intent intent = AppInstallChecker.createShareIntent(getActivity(),
                Uri.parse("file://" + event.getFilePath()), event.getEffectId(), event.isVideo(),
                getArguments().getBundle("profile_media_extras"));

        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Concatenating with "" keeps the log call from receiving a null message.
                Log.e(CAMERA_LOG_TAG, "" + e.getMessage());
            }
        }
    }

    private FaceEffect getCurrentEffect() {
        if (cameraWidget != null) {
            return cameraWidget.getCurrentEffect();
        }
        return null;
    }

    /**
     * Returns "" when there is no current effect, and the analytics calls log that value.
     */
    private String getCurrentEffectName() {
        EffectConfig config = getCurrentEffectState();
        return config != null ? config.getTitle() : "";
    }

    public EffectConfig getCurrentEffectState() {
        FaceEffect effect = getCurrentEffect();
        return effect != null ? effect.getConfig() : null;
    }

    @Subscribe
    public void onEvent(final CameraEvent event) {

        switch (event.getType()) {
            case START_RECORD:
                // The event text becomes outputName. The recording flag is whatever startRecording
                // reports after an await with a 2000L limit.
                outputName = event.getText();
                recording = cameraWidget.getCameraView().startRecording(
                        event.getFlag(), event.getText()).await(2000L);
                // A pause from now on stops the recording first.
                pendingStop = true;
                // While recording, the switch button is disabled and dimmed to alpha 0x7F, which
                // is 127 of 255.
                switchCameraButton.setEnabled(false);
                switchCameraButton.setImageAlpha(0x7F);
                break;
            case STOP_RECORD:
                // Stops the recording and waits on it, clears both flags, and restores the button
                // to full alpha 0xFF before logging the video with the current facing.
                cameraWidget.getCameraView().stopRecording().await(2000L);
                pendingStop = false;
                recording = false;
                switchCameraButton.setEnabled(true);
                switchCameraButton.setImageAlpha(0xFF);
                analytics.logVideoCreated(getCurrentEffectName(), frontCamera ? FacebookAnalytics.CameraFacing.FRONT
                        : FacebookAnalytics.CameraFacing.BACK);
                break;
            case UPDATE_CURRENT_EFFECT:
                // When the resolved name differs from the last one, the previous effect's session
                // is closed and a new timer starts. For example, moving from A to B after 12,700
                // ms logs A with 12.
                cameraWidget.updateCurrentEffect();

                String effectName = EffectNameResolver.getName(getCurrentEffectState());
                if (!TextUtils.equals(currentEffectName, effectName)) {
                    endSession();
                    currentEffectName = effectName;
                    sessionStartTime = System.currentTimeMillis();
                }

                // The checkbox mirrors the config's enabled flag, which is the same flag the
                // checkbox listener sets and clears as the favourite marker.
                if (cameraWidget.getCurrentEffect().getConfig().isEnabled()) {
                    favoriteCheckBox.setChecked(true);
                } else {
                    favoriteCheckBox.setChecked(false);
                }
                break;
            case TAKE_SCREENSHOT:
                outputName = event.getText();
                // outputTitle is set only by screenshots. It reaches the result screen through
                // EffectsParams.
                outputTitle = event.getSecondaryText();
                cameraWidget.getCameraView().takeScreenshot(event.getText());
                analytics.logPhotoCreated(getCurrentEffectName(), frontCamera ? FacebookAnalytics.CameraFacing.FRONT
                        : FacebookAnalytics.CameraFacing.BACK);
                break;
            case IMAGE_PICKER_PREPARED:
                // Hands the current list's effect provider to the camera view for image-picker
                // mode.
                cameraWidget.getCameraView().setEffectProvider(effectsProvider.getEffectProvider());
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onBackPressed() {
        // Back is handled only when more than one entry exists, so the first list is never popped.
        // With one entry or none, false lets the host handle back. The tab is chosen from the
        // entry about to be popped.
        int count = getChildFragmentManager().getBackStackEntryCount();
        if (count > 1) {
            String fragmentBackStack = getChildFragmentManager().getBackStackEntryAt(count - 1).getName();
            selectTabForBackStack(fragmentBackStack);
            getChildFragmentManager().popBackStackImmediate();
            // The list shown again supplies the effects and takes the favourite changes.
            Fragment shown = getChildFragmentManager().findFragmentById(R.id.effects_container);
            if (shown instanceof EffectsList) {
                effectsProvider = (EffectsList) shown;
            }
            favoritesListener = (FavoritesListener) shown;
            return true;
        }
        return false;
    }


    /**
     * A category or favourites entry selects the catalogue tab. Any other name selects the
     * favourites tab.
     */
    private void selectTabForBackStack(String fragmentBackStack) {
        if (fragmentBackStack.equals(CATEGORY_CONTENT_FRAGMENT_BACKSTACK)) {
            selectCatalogueTab();
        } else if (fragmentBackStack.equals(FAVORITES_FRAGMENT_BACKSTACK)) {
            selectCatalogueTab();
        } else {
            selectFavoritesTab();
        }
    }

    @Override
    public void onOpenGLExtensionsInfo(GlUtil.GlCapabilities capabilities) {
        // Null capabilities or a detached fragment are ignored.
        if (capabilities != null
                && isAdded()) {

            PrefsHelper prefsHelper = PrefsHelper.getInstance(getActivity());
            // A missing timestamp reads as 0, so the first call always reports. The interval is
            // 24*60*60*1000*7 = 604,800,000 ms, which still fits in int arithmetic before it is
            // added to the long.
            long time = prefsHelper.getLong(LAST_EXTENSIONS_SENT_TIME, 0L);

            // Report the extensions at most once a week.
            if (System.currentTimeMillis() > time + (24 * 60 * 60 * 1000 * 7)) {
                FacebookAnalytics.getInstance(getActivity())
                        .logGlExtensions(capabilities.toBundle());
                prefsHelper.putLong(LAST_EXTENSIONS_SENT_TIME, System.currentTimeMillis());
            }
        }
    }


    private void saveFrontCameraPref() {
        // Writes only while the fragment is attached, since PrefsHelper needs the activity.
        if (isAdded()) {
            PrefsHelper.getInstance(getActivity())
                    .putBoolean(IS_FRONT_CAMERA, frontCamera);
        }
    }


    /**
     * Loads three asset model files into a new tracker. It returns null when the context is null
     * or an IOException occurs, and the camera view then gets a null tracker.
     */
    private FaceTracker createFaceTracker(Context context) {
        if (context != null) {
            try {
                FaceTracker newFaceTracker = new FaceTracker();
                newFaceTracker.loadModels(context,
                        "tracker/face_detect_model.bin",
                        "tracker/face_align_model.bin",
                        "tracker/pdm_multires.bin");
                return newFaceTracker;
            } catch (IOException ex) {
                Log.e(CAMERA_LOG_TAG, "Cannot load FaceTracker models");
            }
        }
        return null;
    }



    /**
     * Logs only when a session is open and an effect name is known. The duration is whole seconds,
     * truncated: 95,400 ms logs as 95.
     */
    private void endSession() {
        if (sessionStartTime > 0 && !TextUtils.isEmpty(currentEffectName)) {
            long duration = (System.currentTimeMillis() - sessionStartTime) / 1000;
            trackSessionDuration(currentEffectName, duration);
        }
    }

    private void trackSessionDuration(String effectName, long duration) {
        analytics.logExposeTiming(effectName, duration);
    }


}
