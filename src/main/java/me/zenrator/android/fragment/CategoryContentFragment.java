/*
 * Shows the content items of one category in a grid and lets the user apply or download them.
 * Content comes from the repository when the category is already loaded; otherwise a load task is
 * queued and the grid is filled when the completion event arrives. Tapping a ready item selects
 * its effect in the grid adapter and tells the camera to update. Tapping a downloadable item
 * starts a download, whose progress events drive each item's donut. Load and download errors are
 * kept in pendingRequest behind a retry overlay, and retrying either requeues that request or
 * reloads the content.
 */
package me.zenrator.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;
import java.util.List;

import me.zenrator.android.R;
import me.zenrator.sdk.android.masques.model.Content;
import me.zenrator.sdk.android.view.CameraView;

import unnamed.CameraAdapterProvider;
import unnamed.CameraCommand;
import unnamed.CategoryLoadTask;
import unnamed.ContentAdapter;
import unnamed.ContentDownloader;
import unnamed.ContentErrorEvent;
import unnamed.ContentLoadEvent;
import unnamed.ContentRepository;
import unnamed.DownloadProgressEvent;
import unnamed.EventBus;
import unnamed.FilterDownloadTask;
import unnamed.FilterEffect;
import unnamed.FilterListener;
import unnamed.Filter;
import unnamed.PendingRequest;
import unnamed.StorageUtils;
import unnamed.Subscribe;
import unnamed.TaskManager;
import unnamed.ViewUtils;

public class CategoryContentFragment extends Fragment implements FilterListener,
        CameraAdapterProvider {

    private ProgressBar progressBar;
    private TextView statusText;
    private GridView gridView;
    private String categoryId;
    private View overlayView;
    /**
     * Set by the error handler on the UI thread and cleared once retried; while it is non-null,
     * the retry button requeues it instead of reloading the category.
     */
    private PendingRequest pendingRequest;

    /**
     * The id travels in the arguments bundle under "categoryId", the same key onCreate reads, so
     * the fragment can be recreated with it.
     */
    public static CategoryContentFragment newInstance(String categoryId) {
        CategoryContentFragment fragment = new CategoryContentFragment();
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getArguments().getString("categoryId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_content,
                container, false);

        // Paired with the unregister in onDestroyView, so the event handlers below only run while
        // this fragment has a view.
        EventBus.register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Grid position i is read as adapter item i - 1, while setItemChecked marks
                // position i itself.
                Content c = (Content) gridView.getAdapter().getItem(i - 1);
                // 2: ready to be applied
                if (c.getAvailability() == 2) {
                    gridView.setItemChecked(i, true);
                    // A downloaded filter reuses the repository's effect. Otherwise an effect is
                    // built from <filter root>/masques/<filter_id>/, for example <filter
                    // root>/masques/abc/ for the filter id "abc".
                    if (ContentRepository.getInstance().isDownloaded(c)) {
                        ((ContentAdapter) gridView.getAdapter()).selectEffect(ContentRepository.getInstance().getFilterEffect(c.getFilter_id()));

                    } else {
                        String rootPath = StorageUtils.getFilterRootDir(getActivity()) + File.separator + "masques/" + c.getFilter_id() + File.separator;
                        FilterEffect e = new FilterEffect(getActivity(), rootPath, c.getFilter_id(), false);
                        ((ContentAdapter) gridView.getAdapter()).selectEffect(e);

                    }
                    // Posted after selectEffect, so the camera reads the effect that was just
                    // selected.
                    EventBus.post(new CameraCommand(CameraCommand.Type.UPDATE_CURRENT_EFFECT));
                // 1: can be downloaded
                } else if (c.getAvailability() == 1) {
                    // 3: downloading
                    c.setDownloadStatus(3);
                    ((ContentAdapter) gridView.getAdapter()).startDownload(c);
                }
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        statusText = (TextView) view.findViewById(R.id.statusText);
        overlayView = view.findViewById(R.id.overlayView);
        overlayView.findViewById(R.id.retry_button).setOnClickListener(new RetryClickListener());

        progressBar.setVisibility(View.VISIBLE);
        loadContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    /**
     * With a cached category the grid is filled at once. Otherwise the queued task leads to a
     * ContentLoadEvent, and the handler below does the same adapter setup without setting a
     * selection.
     */
    private void loadContent() {
        if (!ContentRepository.getInstance().isCategoryLoaded(categoryId)) {
            CategoryLoadTask task = new CategoryLoadTask(getActivity(), categoryId);
            TaskManager.getInstance(getActivity()).enqueue(task);
        } else {
            gridView.setAdapter(new ContentAdapter(getActivity(), ContentRepository.getInstance().getCategoryContent(categoryId), categoryId));

            EventBus.post(new CameraCommand(CameraCommand.Type.IMAGE_PICKER_PREPARED));

            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // The selection is set to position 1 only here, on the cached path.
            gridView.setSelection(1);
        }
    }

    /**
     * Requeues the request that failed last. A category-load task brings the spinner back until
     * its content arrives; a download brings the grid back, whose item shows its progress. These
     * are the cases where the error handler shows the overlay.
     */
    private void retryPending() {
        // Nothing to requeue when this is null; the retry listener then calls loadContent instead.
        if (pendingRequest != null) {
            TaskManager.getInstance(getActivity()).enqueue(pendingRequest);

            if (pendingRequest instanceof CategoryLoadTask) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (pendingRequest instanceof FilterDownloadTask) {
                gridView.setVisibility(View.VISIBLE);
            }

            // Cleared after enqueueing, so a second tap on retry reloads the content rather than
            // queueing the same request twice.
            pendingRequest = null;
        }
    }

    @Subscribe
    public void onEvent(ContentLoadEvent event) {
        if (isAdded()) {
            switch (event.getStatus()) {
                // Only completion is handled; any other status leaves the view as it is.
                case LOAD_CATEGORY_CONTENT_COMPLETED:
                    // Views are changed only through runOnUiThread, whatever thread posted the
                    // event.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Content> data = ContentRepository.getInstance().getCategoryContent(categoryId);
                            gridView.setAdapter(new ContentAdapter(getActivity(), data, categoryId));
                            EventBus.post(new CameraCommand(CameraCommand.Type.IMAGE_PICKER_PREPARED));
                            progressBar.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(ContentErrorEvent event) {
        // Dropped once the fragment is detached, when getActivity is null.
        if (!isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pendingRequest = event.getPendingRequest();
                // Only download and category-load failures hide the grid behind the retry overlay.
                // Any other error only hides the spinner, and the request is still kept for a
                // later retry.
                if (pendingRequest != null && (pendingRequest instanceof FilterDownloadTask || pendingRequest instanceof CategoryLoadTask)) {
                    overlayView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }

                progressBar.setVisibility(View.GONE);

            }
        });
        // Logged on the posting thread, so it can appear before the UI runnable has run.
        Log.e("error", event.getMessage());
    }

    @Subscribe
    public void onEvent(DownloadProgressEvent event) {

        if (!isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDownloadProgress(event.getProgress(), event.getFilterId());
            }
        });

    }

    /**
     * Every item whose filter id matches gets the new progress in its model, even when its view is
     * off screen. At 100 or more the item's status becomes 2, its donut and its downloaded_marker
     * are hidden, and the downloader is told the download is complete. A progress of 40 only
     * updates the donut and keeps it visible.
     */
    private void updateDownloadProgress(int progress, String filterId) {
        List<Content> data = ((ContentAdapter) gridView.getAdapter()).getItems();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getFilter_id().equals(filterId)) {
                data.get(i).setProgress(progress);
                // Item i's view is reached at child i + 1. A null result means the item has no
                // view at the moment, so only the model is updated.
                ViewGroup itemContainer = (ViewGroup) ViewUtils.getChildAt(gridView, i + 1);
                if (itemContainer != null) {
                    DonutProgress progressView = (DonutProgress) itemContainer.findViewById(R.id.progress);
                    progressView.setProgress(progress);
                    if (progress >= 100) {
                        progressView.setVisibility(View.GONE);
                        data.get(i).setDownloadStatus(2);

                        ContentDownloader.getInstance(progressView.getContext()).markComplete(categoryId, filterId);


                        itemContainer.findViewById(R.id.downloaded_marker).setVisibility(View.GONE);

                    } else {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    itemContainer.invalidate();
                }
            }
        }
    }

    /**
     * Retries the pending request, or reloads the content when none is pending, and hides the
     * overlay in both cases.
     */
    class RetryClickListener implements View.OnClickListener {
        private RetryClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (pendingRequest != null) {
                retryPending();
            } else {
                loadContent();
            }
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * The grid adapter must already be set, which only happens after content has loaded; the
     * repository change is then shown through notifyDataSetChanged.
     */
    @Override
    public void addItem(Filter filter) {
        ContentRepository.getInstance().addFilter(filter);
        ((ContentAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void removeItem(Filter filter) {
        ContentRepository.getInstance().removeFilter(filter);
        ((ContentAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * The camera drives effects through the grid's adapter. This returns null until loadContent or
     * the load event has set one.
     */
    @Override
    public CameraView.EffectAdapter getCameraAdapter() {
        return (ContentAdapter) gridView.getAdapter();
    }
}
