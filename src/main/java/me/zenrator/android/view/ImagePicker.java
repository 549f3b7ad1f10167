/*
 * Shows the effect list as a horizontal pager and keeps the selected effect in step with the
 * adapter and the rest of the app. After the first layout pass it works out how many pages fit
 * side by side, builds an EffectPagerAdapter from EffectRepository and selects page 0. Every
 * selection, whether from onPageChanged, nextPage or previousPage, goes through showPage, which
 * marks the adapter item, moves the pager and posts an UPDATE_CURRENT_EFFECT event. While auto
 * play runs, a handler reports the selected effect to CameraEffectController every 5000 ms.
 */
package me.zenrator.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.CameraEffectController;
import unnamed.DefaultEffects;
import unnamed.Effect;
import unnamed.EffectEvent;
import unnamed.EffectPagerAdapter;
import unnamed.EffectRepository;
import unnamed.EventDispatcher;
import unnamed.PageChangeListener;
import unnamed.PickerHandler;

/**
 * Pager that lets the user pick an effect.
 */
public class ImagePicker extends ViewPager implements PageChangeListener {

    /**
     * Returns the PickerHandler set through setHandler, not a handler owned by the view.
     */
    @Override
    public Handler getHandler() {
        return getListener();
    }

    /**
     * Holds the picker only weakly, so queued messages do not keep a detached view alive; what 0
     * is the only message it acts on.
     */
    static class PeriodicUpdateHandler extends Handler {
        private WeakReference<ImagePicker> pickerRef;

        public PeriodicUpdateHandler(ImagePicker picker) {
            this.pickerRef = new WeakReference<>(picker);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ImagePicker picker = pickerRef.get();
                    if (picker != null) {
                        boolean isFrontCamera = AppPreferences.getInstance(picker.getContext()).getBoolean("isFrontCamera", true);
                        final Effect currentItem = picker.getCurrentItemData();
                        if (currentItem != null) {
                            picker.cameraManager.onEffectShown(currentItem.getEffectId(), isFrontCamera ? CameraEffectController.Facing.FRONT : CameraEffectController.Facing.BACK);
                        }
                    }
                    // Reschedules itself even when the picker is gone, so the 5000 ms chain runs
                    // until removeMessages(0) in startAutoPlay or stopAutoPlay ends it.
                    sendEmptyMessageDelayed(0, 5000);
                    break;
            }
        }
    }

    private int visibleCount;
    private long lastTouchTime;
    private PeriodicUpdateHandler handler;
    private PickerHandler listener;
    private CameraEffectController cameraManager;
    private boolean autoPlaying = false;
    private Context context;

    public ImagePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // The view's size is unknown in the constructor, so sizing and adapter setup wait for the
        // first layout; the listener removes itself so this runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateVisibleCount(getWidth(), getHeight());
                if (getAdapter() != null) {
                    showPage(0);
                    getAdapter().notifyDataSetChanged();
                }
            }
        });

        cameraManager = CameraEffectController.getInstance(getContext());
        handler = new PeriodicUpdateHandler(this);
    }

    private void updateVisibleCount(int width, int height) {
        if (width <= 0 || height <= 0) return;

        // Counts how many pages as wide as the view is tall fit, as an odd number around the
        // selected one: 1080x200 gives ((880/2)/200)*2+1 = 5. Integer division truncates toward
        // zero, so any width below three times the height gives 1.
        int computedVisibleCount = (((width - height) / 2) / height) * 2 + 1;

        visibleCount = computedVisibleCount > 1 ? computedVisibleCount : 1;

        // The adapter is created here only if none exists yet, after visibleCount is set, so it
        // receives the computed count.
        if (getAdapter() == null) {
            setupAdapter();
        }
    }

    public void setupAdapter() {
        List<Effect> effects = EffectRepository.getInstance().getEffects();
        if (effects.isEmpty()) {
            // An empty repository is filled with the default effects before the adapter is built.
            EffectRepository.getInstance().setEffects(DefaultEffects.create(getContext()));
            effects = EffectRepository.getInstance().getEffects();
        }
        EffectPagerAdapter adapter = new EffectPagerAdapter(getContext(), effects);
        adapter.setVisibleCount(visibleCount);
        adapter.setPageListener(this);
        setAdapter(adapter);
        getAdapter().notifyDataSetChanged();
    }

    public void showPage(int position) {
        EffectPagerAdapter adapter = (EffectPagerAdapter)getAdapter();
        if (adapter != null) {
            // The adapter selection is updated before the pager moves and before the event below
            // is posted.
            adapter.setSelectedItem(adapter.getItemAt(position));
        }
        setCurrentItem(position);

        EventDispatcher.post(new EffectEvent(EffectEvent.Type.UPDATE_CURRENT_EFFECT));
    }

    @Override
    public void onPageChanged(int currentPage) {
        EffectPagerAdapter adapter = (EffectPagerAdapter)getAdapter();
        if (adapter != null) {
            // Adapter page numbers are offset by getSideItemCount from effect positions; with 2
            // side items, page 5 selects effect 3.
            showPage(currentPage - adapter.getSideItemCount());
        }
    }

    public void nextPage() {
        EffectPagerAdapter adapter = (EffectPagerAdapter)getAdapter();
        int currentItem = getCurrentItem();

        // The last selectable index is getCount() - 1 minus both side paddings; with 10 pages and
        // 2 side items, nextPage stops at 5.
        if (adapter != null && currentItem < (adapter.getCount() - 1 - adapter.getSideItemCount() * 2)) {
            showPage(currentItem + 1);
        }
    }

    public void previousPage() {
        EffectPagerAdapter adapter = (EffectPagerAdapter)getAdapter();
        int currentItem = getCurrentItem();

        if (adapter != null && currentItem != 0) {
            showPage(currentItem - 1);
        }
    }

    /**
     * @return null if adapter is not setup
     */
    public Effect getCurrentItemData() {
        EffectPagerAdapter adapter = (EffectPagerAdapter)getAdapter();
        if (adapter != null) {
            return adapter.getSelectedEffect();
        } else {
            return null;
        }
    }

    public void startAutoPlay() {
        lastTouchTime = System.currentTimeMillis();
        autoPlaying = true;
        // Clearing pending messages first keeps a single 5000 ms chain even if auto play is
        // started twice.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    public void stopAutoPlay() {
        if (autoPlaying) {
            handler.removeMessages(0);
            autoPlaying = false;
        }
    }

    public PickerHandler getListener() {
        return listener;
    }

    public void setHandler(PickerHandler handler) {
        this.listener = handler;
    }
}
