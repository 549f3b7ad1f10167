/*
 * Checks how EffectsAdapter steps through the active favourites, watching both the effect it
 * selects and the positions it posts on the bus as CameraEvents. Positions run one above list
 * indices because the header holds position 0, so effect i is reported at i + 1.
 */
package me.zenrator.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.zenrator.android.AppHost;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppComponent;
import unnamed.CameraEvent;
import unnamed.FaceEffect;
import unnamed.EffectsAdapter;

/** Stepping through the favourites: the header sits at position 0, the steps stop at both ends. */
@RunWith(RobolectricTestRunner.class)
public class EffectsAdapterTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * CameraEvent indices in posting order; filled only after host.register below.
     */
    private final List<Integer> positions = new ArrayList<>();

    @Subscribe
    public void onEvent(CameraEvent event) {
        positions.add(event.getIndex());
    }

    @Test
    public void nextAndPreviousStepFromTheFirstEffectAndStopAtTheEnds() {
        List<FaceEffect> effects = AppComponent.getInstance(host.app).getFilterManager().getActiveFilters();
        assertTrue(effects.size() >= 2);
        EffectsAdapter adapter = new EffectsAdapter(effects, host.app, 0);
        host.register(this);
        adapter.selectFirst();
        // Stepping back from the first effect stays on it rather than moving onto the header.
        adapter.previousEffect();
        assertSame(effects.get(0), adapter.getEffect());
        adapter.nextEffect();
        assertSame(effects.get(1), adapter.getEffect());
        // size steps from index 1 overshoot the end and clamp; with three effects the steps reach
        // index 2, the rest stay there, and the last posted position is 3, equal to size.
        for (int i = 0; i < effects.size(); i++) {
            adapter.nextEffect();
        }
        assertSame(effects.get(effects.size() - 1), adapter.getEffect());
        // The first event is from selectFirst, at position 1.
        assertEquals(Integer.valueOf(1), positions.get(0));
        assertEquals(Integer.valueOf(effects.size()), positions.get(positions.size() - 1));

        // Selecting by filter id posts the same position as stepping would: index 1 gives position
        // 2.
        adapter.selectByName(effects.get(1).getFilterId());
        assertEquals(Integer.valueOf(2), positions.get(positions.size() - 1));
        adapter.previousEffect();
        assertSame(effects.get(0), adapter.getEffect());
    }
}
