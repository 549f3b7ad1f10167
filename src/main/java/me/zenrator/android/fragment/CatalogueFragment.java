/*
 * Shows a grid of effect categories from the shared FilterManager, and asks RequestManager to
 * fetch them when the store is not marked loaded. Completion and failures come back as
 * CatalogEvent and ErrorEvent on the bus and are applied on the UI thread. A failed categories or
 * content request shows the error view, and the request is kept for the retry button. For a
 * Facebook launch, once categories are ready it posts LOAD_CATEGORY_CONTENT with the requested
 * category, which the camera screen opens. The favourite callbacks are intentionally empty.
 */
package me.zenrator.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.List;

import me.zenrator.android.R;
import me.zenrator.sdk.android.masques.model.Category;

import unnamed.AppComponent;
import unnamed.BaseRequest;
import unnamed.CatalogEvent;
import unnamed.CategoryAdapter;
import unnamed.FaceEffect;
import unnamed.ErrorEvent;
import unnamed.FavoritesListener;
import unnamed.FilterManager;
import unnamed.GetCategoriesRequest;
import unnamed.GetContentRequest;
import unnamed.RequestManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CatalogueFragment extends Fragment implements FavoritesListener {

    private GridView gridView;
    /**
     * This shared store's loaded flag decides whether populateCatalogue fetches or renders
     * straight away.
     */
    private FilterManager catalogueManager;
    private View errorView;
    /**
     * The request that last failed, kept so retry can run it again. Null means retry falls back to
     * a full populateCatalogue.
     */
    private BaseRequest pendingRequest;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent appComponent = AppComponent.getInstance(getActivity());
        catalogueManager = appComponent.getFilterManager();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalogue, container, false);

        EventBus.getDefault().register(this);
        return view;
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.categories_grid);


        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The spinner stays visible until categories are shown or an error arrives.
        progressBar.setVisibility(View.VISIBLE);

        errorView = view.findViewById(R.id.error_view);
        errorView.findViewById(R.id.retry_button).setOnClickListener(new RetryClickListener());

        populateCatalogue();
    }

    private void populateCatalogue() {
        // A fetch does not render anything itself; the grid is filled when LOAD_CATEGORY_COMPLETED
        // arrives.
        if (!catalogueManager.isLoaded()) {
            GetCategoriesRequest getCategoriesRequest = new GetCategoriesRequest(catalogueManager);
            RequestManager.getInstance(getActivity()).execute(getCategoriesRequest);
        } else {
            gridView.setAdapter(new CategoryAdapter(catalogueManager.getCategories(), getActivity()));
            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // With cached data, a Facebook launch both shows the grid and asks for the requested
            // category.
            if (isLaunchedFromFacebook()) {
                EventBus.getDefault().post(new CatalogEvent(getArguments().getString("effect_category"),
                        CatalogEvent.CatalogEventType.LOAD_CATEGORY_CONTENT));
            }
        }
    }

    private void retryPendingRequest() {
        if (pendingRequest != null) {
            RequestManager.getInstance(getActivity()).execute(pendingRequest);
            if (pendingRequest instanceof GetCategoriesRequest
                    || pendingRequest instanceof GetContentRequest) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Cleared after re-running, so the retry that follows repopulates from scratch unless
            // a new error stores another request.
            pendingRequest = null;
        }
    }

    private boolean isLaunchedFromFacebook() {
        // False when the fragment has no arguments, which is the case outside Facebook launches.
        return getArguments() != null && getArguments().getBoolean("is_launched_from_facebook");
    }

    @Override
    public void onFavoriteAdded(FaceEffect effect) {
    }

    @Override
    public void onFavoriteRemoved(FaceEffect effect) {
    }

    @Subscribe
    public void onEvent(final CatalogEvent event) {
        if (isAdded()) {
            switch (event.getType()) {
                case LOAD_CATEGORY_COMPLETED:
                    // Events may be delivered off the main thread, so view work is moved onto the
                    // UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLaunchedFromFacebook()) {
                                EventBus.getDefault().post(new CatalogEvent(getArguments().getString("effect_category"),
                                        CatalogEvent.CatalogEventType.LOAD_CATEGORY_CONTENT));
                            } else {
                                List<Category> categoryList = catalogueManager.getCategories();
                                gridView.setAdapter(new CategoryAdapter(categoryList, getActivity()));

                                progressBar.setVisibility(View.GONE);
                                gridView.setVisibility(View.VISIBLE);
                                // Only this path marks the store loaded, so a later
                                // populateCatalogue uses the cached categories.
                                catalogueManager.setLoaded(true);
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(final ErrorEvent errorEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error view replaces the grid only for category or content requests. Any
                // error still hides the spinner and stores its request for retry.
                pendingRequest = errorEvent.getRequest();
                if (pendingRequest != null) {
                    if (pendingRequest instanceof GetCategoriesRequest
                            || pendingRequest instanceof GetContentRequest) {
                        errorView.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }
                }
                pendingRequest = errorEvent.getRequest();
                progressBar.setVisibility(View.GONE);
            }
        });
        Log.e("error", errorEvent.getMessage());
    }

    class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // In both branches the error view is hidden, and the spinner returns while the request
            // runs.
            if (pendingRequest != null) {
                retryPendingRequest();
            } else {
                populateCatalogue();
                progressBar.setVisibility(View.VISIBLE);
            }

            errorView.setVisibility(View.GONE);

        }
    }

}
