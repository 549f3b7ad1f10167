/*
 * Shows one catalog category's effects in a horizontal list and keeps that list in step with
 * loading, downloads, favorites and errors. onViewCreated hides the list, shows the progress bar
 * and calls loadEffects. loadEffects sends a content request unless the "hasRequestedData"
 * argument flag is set, in which case it builds the adapter at once. EventBus events (downloads,
 * progress, errors, catalog completion) each move to the UI thread, and only the download-progress
 * handler skips adding the posted work when the fragment is detached. A failed category or content
 * request is kept so the retry button can resend it. When "is_launched_from_facebook" is set, the
 * "effect_id" effect is scrolled to, downloaded if needed, and selected once its download
 * completes.
 */
package me.zenrator.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import me.zenrator.android.R;
import me.zenrator.android.view.HorizontalLayoutManager;
import me.zenrator.sdk.android.view.CameraView;

import unnamed.AppComponent;
import unnamed.BaseRequest;
import unnamed.CameraEvent;
import unnamed.CatalogEvent;
import unnamed.ContentAdapter;
import unnamed.DownloadProgressEvent;
import unnamed.FaceEffect;
import unnamed.EffectDownloadedEvent;
import unnamed.EffectsParams;
import unnamed.ErrorEvent;
import unnamed.FacebookAnalytics;
import unnamed.FilterManager;
import unnamed.GetCategoriesRequest;
import unnamed.GetContentRequest;
import unnamed.RequestManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CategoryEffectsFragment extends BaseEffectsFragment {
    private String categoryName;
    /**
     * Read from the "effect_id" argument, which newInstance does not put in, so it stays null
     * unless a caller adds it; it is used only on the launch path.
     */
    private String effectId;
    /**
     * The request from the most recent ErrorEvent, of any type; retryPendingRequest resends it and
     * clears it to null.
     */
    private BaseRequest pendingRequest;
    private View errorView;
    private ProgressBar loadingBar;
    private FilterManager favorites;

    /**
     * Only type and category go into the arguments; onCreate reads them back, so a fragment made
     * some other way needs the same keys set.
     */
    public static CategoryEffectsFragment newInstance(FragmentType fragmentType, String category) {
        CategoryEffectsFragment fragment = new CategoryEffectsFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("fragmentType", fragmentType);
        args.putString("effect_category", category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads all its state from the arguments, so they must be non-null here.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.favorites = AppComponent.getInstance(this.getActivity()).getFilterManager();
        this.categoryName = getArguments().getString("effect_category");
        this.effectId = getArguments().getString("effect_id");
        this.fragmentType = (FragmentType) getArguments().getSerializable("fragmentType");
    }

    @Override
    public EffectsParams buildParams() {
        // Packs the current position, scroll offset and selected effect id with this fragment's
        // type and category name.
        return new EffectsParams(getSelectedPosition(), getScrollOffset(), getSelectedEffectId(), fragmentType, this.categoryName);
    }

    @Override
    public CameraView.EffectProvider getEffectAdapter() {
        // The cast holds because createAdapter is the only code here that sets this fragment's
        // recycler view adapter.
        return (ContentAdapter) getCurrentAdapter();
    }

    @Override
    public String getCategory() {
        return this.categoryName;
    }

    @Subscribe
    public void onEvent(final EffectDownloadedEvent event) {
        // Dropped once the fragment is detached, when getActivity is null.
        if (!isAdded()) return;
        // Bus events may arrive off the main thread, so adapter and view work is posted to the UI
        // thread; the added check is repeated inside only for the analytics call.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (CategoryEffectsFragment.this.isAdded()) {
                    FacebookAnalytics.getInstance(CategoryEffectsFragment.this.getActivity()).logMaskDownloaded(CategoryEffectsFragment.this.categoryName, event.getFilterId());
                }
                // The downloaded effect's item is redrawn only for the CATEGORY_CONTENT type and
                // only once an adapter exists.
                if (fragmentType == FragmentType.CATEGORY_CONTENT && getCurrentAdapter() != null) {
                    final ContentAdapter adapter = getCategoryAdapter();
                    adapter.replaceContent(event.getFilterId());

                    // Select the effect the app was launched with once it has been downloaded
                    if (getArguments() != null && getArguments().getBoolean("is_launched_from_facebook")
                            && effectId.equals(event.getFilterId()) && !effectApplied) {
                        // The effectApplied check stops a later download event for the same id
                        // from overriding the selection; it is cleared again only when the
                        // adapter's setSelection receives null.
                        adapter.setSelection(favorites.createFilter(adapter.getContent(effectId), getActivity()));
                        // Subscribers learn of the new current effect, then every item is redrawn
                        // to show the selection.
                        EventBus.getDefault().post(new CameraEvent(CameraEvent.CameraEventType.UPDATE_CURRENT_EFFECT));

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    /**
     * The list stays hidden until an adapter is set, either here through loadEffects or later by
     * LOAD_CATEGORY_CONTENT_COMPLETED.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loadingBar = (ProgressBar) view.findViewById(R.id.loadingBar);
        this.errorView = view.findViewById(R.id.errorView);
        // The retry button is looked up inside errorView, so the layout must nest it there.
        View retryButton = this.errorView.findViewById(R.id.btnRetry);
        this.getContentView().setVisibility(View.GONE);

        retryButton.setOnClickListener(new CategoryEffectsFragment.RetryClickListener());

        loadingBar.setVisibility(View.VISIBLE);
        loadEffects();
    }

    /**
     * True when there are no arguments or the flag is unset. Example: a new fragment gives true
     * and sends a request; once the flag has been written to its arguments, it gives false and the
     * adapter is rebuilt without a request.
     */
    private boolean shouldRequestData() {
        Bundle args = getArguments();
        return args == null || !args.getBoolean("hasRequestedData");
    }

    /**
     * Writes the flag into the arguments so the next loadEffects skips the network request.
     */
    private void markDataRequested() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("hasRequestedData", true);
    }

    @Subscribe
    public void onEvent(final ErrorEvent error) {
        if (!isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                // Any failed request is kept for retry, but only category and content failures
                // replace the list with the error view; the progress bar hides for every error.
                pendingRequest = error.getRequest();
                if (pendingRequest != null &&
                        (pendingRequest instanceof GetCategoriesRequest || pendingRequest instanceof GetContentRequest)) {
                    errorView.setVisibility(View.VISIBLE);
                    getContentView().setVisibility(View.GONE);
                }
                loadingBar.setVisibility(View.GONE);
            }
        });
        // Logged at once on the posting thread, before the UI runnable runs.
        Log.e("error", error.getMessage());
    }

    @Subscribe
    public void onEvent(final CatalogEvent catalogEvent) {
        if (isAdded()) {
            // Both handled branches use the activity, so the whole switch is skipped while
            // detached.
            switch (catalogEvent.getType()) {
                case LOAD_CATEGORY_CONTENT_COMPLETED:
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (isAdded()) {
                                // Each completion gets a fresh adapter, so selection state from an
                                // earlier adapter is not kept.
                                getRecyclerView().setAdapter(createAdapter());
                                // Tells subscribers that the list now has an adapter.
                                EventBus.getDefault().post(new CameraEvent(CameraEvent.CameraEventType.IMAGE_PICKER_PREPARED));
                                if (getArguments() != null && getArguments().getBoolean("is_launched_from_facebook")) {
                                    String effectId = getArguments().getString("effect_id");
                                    ContentAdapter categoryAdapter = getCategoryAdapter();
                                    // The launch's effect is brought into view and its download
                                    // started; the resulting EffectDownloadedEvent then selects
                                    // it.
                                    categoryAdapter.setHasHeader(false);
                                    categoryAdapter.scrollToContent(effectId);
                                    categoryAdapter.downloadIfNeeded(effectId);
                                }
                                loadingBar.setVisibility(View.GONE);
                                getContentView().setVisibility(View.VISIBLE);
                            }
                            // Outside the added check, so the flag is written even if the fragment
                            // detached before this ran.
                            markDataRequested();
                        }
                    });
                    break;

                case BACK_PRESSED:
                    // A BACK_PRESSED event is handed to the activity's own back handling.
                    getActivity().onBackPressed();
                    break;
            }
        }
    }

    @Override
    public void onEffectFavorited(FaceEffect effect) {
        // The manager is updated before the item is redrawn so replaceContent shows the new
        // favorite state.
        favorites.saveEffect(effect);
        ((ContentAdapter) getCurrentAdapter()).replaceContent(effect.getFilterId());
    }

    @Override
    public void onEffectUnfavorited(FaceEffect effect) {
        // Same order as favoriting: the manager is changed first, then that one item is redrawn.
        favorites.removeFilter(effect);
        ((ContentAdapter) getCurrentAdapter()).replaceContent(effect.getFilterId());
    }


    private void loadEffects() {
        if (shouldRequestData()) {
            // Carries the shared FilterManager and this category; this fragment handles the
            // failure of such a request in the ErrorEvent handler.
            GetContentRequest getContentRequest =
                    new GetContentRequest(favorites, categoryName);
            RequestManager.getInstance(getActivity()).execute(getContentRequest);

        } else if (isAdded()) {
            // Data was requested before, so the list is rebuilt and shown straight away without
            // waiting for an event.
            getRecyclerView().setAdapter(createAdapter());
            EventBus.getDefault().post(new CameraEvent(CameraEvent.CameraEventType.IMAGE_PICKER_PREPARED));
            loadingBar.setVisibility(View.GONE);
            getContentView().setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEvent(final DownloadProgressEvent downloadProgressEvent) {

        if (!isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Redraws only the item whose download advanced; nothing happens before an adapter
                // exists.
                ContentAdapter adapter = getCategoryAdapter();
                if (adapter != null) {
                    adapter.notifyContentChanged(downloadProgressEvent.getFilterId());
                }
            }
        });
    }

    /**
     * The list's adapter. Every effect it applies (a tap, the scroll to the launch's effect, or the
     * launch's effect once downloaded) sets effectApplied; a launch's effect not yet downloaded
     * applies none.
     */
    private ContentAdapter createAdapter() {
        return new ContentAdapter(getActivity(), favorites, categoryName) {
            @Override
            public void setSelection(FaceEffect effect) {
                super.setSelection(effect);
                // Example: a tap selects an effect and sets the flag to true; a null selection
                // sets it to false, which lets the launch's effect be selected again when its
                // download completes.
                effectApplied = effect != null;
            }
        };
    }

    private ContentAdapter getCategoryAdapter() {
        return (ContentAdapter) getCurrentAdapter();
    }

    @Override
    public FragmentType getFragmentType() {
        // Always CATEGORY_CONTENT, whatever the fragmentType field read from the arguments holds.
        return FragmentType.CATEGORY_CONTENT;
    }

    /**
     * Clearing after resending stops a second tap from sending the same request again; the
     * progress bar comes back only for the two request types whose failure showed the error view.
     */
    private void retryPendingRequest() {
        if (pendingRequest != null) {
            RequestManager.getInstance(getActivity()).execute(pendingRequest);
            if (pendingRequest instanceof GetCategoriesRequest ||
                    pendingRequest instanceof GetContentRequest) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            pendingRequest = null;
        }
    }

    class RetryClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // With no stored request the tap falls back to a full load; in both cases the error
            // view is hidden.
            if (pendingRequest != null) {
                retryPendingRequest();
            } else {
                loadEffects();
            }
            errorView.setVisibility(View.GONE);
        }
    }


    /**
     * Stops horizontal scrolling and marks the adapter locked, then redraws every item; this needs
     * a HorizontalLayoutManager and an adapter already set.
     */
    @Override
    protected void lockLayout() {
        ((HorizontalLayoutManager) getRecyclerView().getLayoutManager()).setScrollEnabled(false);
        ContentAdapter adapter = getCategoryAdapter();
        adapter.setLocked(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Undoes lockLayout in the same order.
     */
    @Override
    protected void unlockLayout() {
        ((HorizontalLayoutManager) getRecyclerView().getLayoutManager()).setScrollEnabled(true);
        ContentAdapter adapter = getCategoryAdapter();
        adapter.setLocked(false);
        adapter.notifyDataSetChanged();
    }
}
