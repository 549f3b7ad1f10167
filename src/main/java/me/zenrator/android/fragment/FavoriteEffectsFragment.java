/*
 * Shows the user's favorite effects in a horizontal list built from the FilterManager's active
 * filters. For the FAVORITE type, the adapter is created after the first layout pass. At that
 * point the view width gives the offset that centers the items, and IMAGE_PICKER_PREPARED is
 * posted. CameraEvents then drive the selection. On IMAGE_PICKER_PREPARED with nothing selected,
 * the first effect is picked, or the remembered effect is picked by name. On
 * UPDATE_CURRENT_EFFECT, the list scrolls and remembers the new key.
 */
package me.zenrator.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.zenrator.android.view.HorizontalLayoutManager;
import me.zenrator.sdk.android.view.CameraView;

import unnamed.AppComponent;
import unnamed.CameraEvent;
import unnamed.DisplayUtils;
import unnamed.FaceEffect;
import unnamed.EffectsAdapter;
import unnamed.EffectsParams;
import unnamed.FacebookAnalytics;
import unnamed.FilterManager;

public class FavoriteEffectsFragment extends BaseEffectsFragment {
    /**
     * Pixel offset that places an item at the middle of the viewport; it stays zero until a layout
     * with nonzero size.
     */
    private int centerOffset;
    /**
     * Static, so each onViewCreated overwrites the single instance shared by every
     * FavoriteEffectsFragment.
     */
    private static FacebookAnalytics tracker;
    /**
     * Key of the effect to select when the list becomes ready; empty means pick the first.
     */
    private String pendingEffectId;
    private FilterManager favorites;

    /**
     * Only the type goes into the arguments, since favorites have no category.
     */
    public static FavoriteEffectsFragment newInstance(FragmentType fragmentType) {
        FavoriteEffectsFragment fragment = new FavoriteEffectsFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("fragmentType", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.favorites = AppComponent.getInstance(this.getActivity()).getFilterManager();
        this.fragmentType = (FragmentType) getArguments().getSerializable("fragmentType");
    }


    /**
     * Does not call super, so nothing is written to outState here.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tracker = FacebookAnalytics.getInstance(getActivity());
        if (fragmentType == FragmentType.FAVORITE) {
            // The adapter needs the laid-out width to center the items
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Removed on its first call, so setup runs once, from the first measured size.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateCenterOffset(view.getWidth(), view.getHeight());
                    // Skipped when detached or when an adapter is already set.
                    if (isAdded() && getCurrentAdapter() == null) {
                        Context context = getActivity().getApplicationContext();

                        getRecyclerView().setAdapter(new EffectsAdapter(favorites.getActiveFilters(), context, centerOffset));
                        EventBus.getDefault().post(new CameraEvent(CameraEvent.CameraEventType.IMAGE_PICKER_PREPARED));
                    }

                }
            });
        }
    }

    @Override
    public EffectsParams buildParams() {
        // Empty category, as favorites belong to none.
        return new EffectsParams(getSelectedPosition(), getScrollOffset(), getSelectedEffectId(), fragmentType, "");
    }

    /**
     * Half the viewport width minus half of 70dp. The cast binds before the division, so the pixel
     * value is truncated and then halved as an int. Example: if 70dp gives 210.5px, this becomes
     * 210 and then 105, so a 1080px width yields 540 - 105 = 435. A zero width or height keeps the
     * previous value.
     */
    private void updateCenterOffset(int viewportWidth, int viewportHeight) {
        if (viewportWidth > 0 && viewportHeight > 0) {
            float dp70 = DisplayUtils.dpToPx(70.0F, getActivity());
            int extraPadding = (int) dp70 / 2;
            centerOffset = viewportWidth / 2 - extraPadding;
        }
    }

    @Override
    public void onEffectFavorited(FaceEffect effect) {
        // The manager changes first, then every item is redrawn rather than a single one.
        favorites.saveEffect(effect);
        getCurrentAdapter().notifyDataSetChanged();
    }

    @Override
    public void onEffectUnfavorited(FaceEffect effect) {
        favorites.removeFilter(effect);
        getCurrentAdapter().notifyDataSetChanged();
    }

    @Override
    public CameraView.EffectProvider getEffectAdapter() {
        return (EffectsAdapter) getCurrentAdapter();
    }

    @Subscribe
    public void onEvent(CameraEvent cameraEvent) {
        switch (cameraEvent.getType()) {
            case IMAGE_PICKER_PREPARED:
                // Acts only when nothing is selected. Example: with pendingEffectId empty,
                // selectFirst runs and its returned key is kept; after UPDATE_CURRENT_EFFECT has
                // stored a key, that effect is chosen by name instead.
                if (isAdded() && getFavoritesAdapter().getEffect() == null) {
                    if (TextUtils.isEmpty(pendingEffectId)) {
                        pendingEffectId = getFavoritesAdapter().selectFirst();
                    } else {
                        getFavoritesAdapter().selectByName(pendingEffectId);
                    }
                }
                break;

            case UPDATE_CURRENT_EFFECT:
                // Scrolls to the event's index and keeps its key, so the next
                // IMAGE_PICKER_PREPARED with nothing selected restores that effect.
                getRecyclerView().scrollToPosition(cameraEvent.getIndex());
                pendingEffectId = cameraEvent.getEffectKey();
                break;
        }
    }

    private EffectsAdapter getFavoritesAdapter() {
        return (EffectsAdapter) getCurrentAdapter();
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.FAVORITE;
    }

    @Override
    public String getCategory() {
        // Matches the empty category in buildParams.
        return "";
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }


    /**
     * Same as the category list's lock, but it reads the adapter from the recycler view, which
     * must hold an EffectsAdapter.
     */
    @Override
    protected void lockLayout() {
        ((HorizontalLayoutManager) getRecyclerView().getLayoutManager()).setScrollEnabled(false);
        ((EffectsAdapter) getRecyclerView().getAdapter()).setLocked(true);
        getRecyclerView().getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void unlockLayout() {
        ((HorizontalLayoutManager) getRecyclerView().getLayoutManager()).setScrollEnabled(true);
        ((EffectsAdapter) getRecyclerView().getAdapter()).setLocked(false);
        getRecyclerView().getAdapter().notifyDataSetChanged();
    }
}
