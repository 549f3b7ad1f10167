/*
 * Drives the catalogue tab of MainActivity against host.server, covering the category grid, the
 * effect list of each category, downloads with their progress ring, and the error view with its
 * retry button. The test subscribes at several priorities to see and steer events around the
 * screen's own subscribers. Priority 1 handlers can stop one chosen event before the screen sees
 * it, priority -1 can stall the download thread once the screen has shown progress, and priority
 * -2 confirms an event finished delivery. SubscriberExceptionEvents from CategoryEffectsFragment
 * are kept so a test can assert that late events broke nothing after the user left.
 */
package me.zenrator.android.catalogue;

import static me.zenrator.android.AppHost.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.zenrator.android.AppHost;
import me.zenrator.android.MainActivity;
import me.zenrator.android.R;
import me.zenrator.android.fragment.CategoryEffectsFragment;
import me.zenrator.sdk.android.view.CameraWidget;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.EffectsServer;
import unnamed.AppComponent;
import unnamed.ContentAdapter;
import unnamed.DownloadProgressEvent;
import unnamed.DownloadTracker;
import unnamed.EditorEffect;
import unnamed.FaceEffect;
import unnamed.EffectDownloadedEvent;
import unnamed.ErrorEvent;
import unnamed.FileHelper;

/** The online catalogue from the main screen's catalogue tab, against the stand-in effects server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueScreenTest {
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity main;
    /**
     * Progress and error events seen by the test, in arrival order.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * When set, each progress event blocks the posting thread for up to ten seconds until counted
     * down; volatile because that thread reads it.
     */
    private volatile CountDownLatch holdDownload;
    private final List<SubscriberExceptionEvent> failures = new CopyOnWriteArrayList<>();
    /**
     * The exact type to catch next, and the instance caught; only one event is ever held per
     * leaveWhileHeld call.
     */
    private volatile Class<?> holdType;
    private volatile Object heldEvent;
    /**
     * Index 0 opens when the event is caught, 1 lets it go on, 2 opens when it has passed every
     * subscriber; leaveWhileHeld recreates all three before each use.
     */
    private final CountDownLatch[] latches = new CountDownLatch[3];

    @Before
    public void setUp() {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        main = host.start(MainActivity.class, null).get();
        host.register(this);
    }

    /** Called after the screen's own subscriber; can hold the download thread while the ring shows. */
    @Subscribe(priority = -1)
    public void onEvent(DownloadProgressEvent event) throws InterruptedException {
        events.add(event);
        CountDownLatch hold = holdDownload;
        if (hold != null) {
            // The wait returns after ten seconds even without a countDown, so a held download only
            // stalls and never hangs the run.
            hold.await(10, TimeUnit.SECONDS);
        }
    }

    @Subscribe
    public void onEvent(ErrorEvent event) {
        events.add(event);
    }

    /** Called before the screen's own subscribers; hold the next event of holdType until the test lets it go. */
    @Subscribe(priority = 1)
    public void hold(DownloadProgressEvent event) throws InterruptedException {
        holdIfAwaited(event);
    }

    @Subscribe(priority = 1)
    public void hold(EffectDownloadedEvent event) throws InterruptedException {
        holdIfAwaited(event);
    }

    @Subscribe(priority = 1)
    public void hold(ErrorEvent event) throws InterruptedException {
        holdIfAwaited(event);
    }

    private void holdIfAwaited(Object event) throws InterruptedException {
        // Class identity, not instanceof, so only the exact type is caught.
        if (event.getClass() == holdType) {
            // Cleared before blocking so later events of the same type go straight through.
            holdType = null;
            heldEvent = event;
            latches[0].countDown();
            // Blocks the posting thread while the test thread presses back in leaveWhileHeld.
            latches[1].await(10, TimeUnit.SECONDS);
        }
    }

    /** Called after every other subscriber, the event's type's before its supertype's. */
    @Subscribe(priority = -2)
    public void passed(Object event) {
        // Reference equality picks out the held instance; since this runs last, latch 2 opens only
        // after every screen subscriber has handled it.
        if (event == heldEvent) {
            latches[2].countDown();
        }
    }

    @Subscribe
    public void onEvent(SubscriberExceptionEvent event) {
        // Only failures raised in the category fragment count; exceptions from other subscribers
        // are ignored.
        if (event.causingSubscriber instanceof CategoryEffectsFragment) {
            failures.add(event);
        }
    }

    @Test
    public void catalogueTabShowsTheServersCategories() {
        GridView grid = openCatalogue();
        // The server's root lists two categories, in this order.
        assertEquals(2, grid.getChildCount());
        assertEquals("Hats", ((Button) grid.getChildAt(0)).getText().toString());
        assertEquals("Faces", ((Button) grid.getChildAt(1)).getText().toString());
        // The icons come, a garbage collection while they load notwithstanding.
        System.gc();
        host.waitFor(() -> ((Button) grid.getChildAt(0)).getCompoundDrawables()[0] != null
                && ((Button) grid.getChildAt(1)).getCompoundDrawables()[0] != null);
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(2, AppComponent.getInstance(main).getFilterManager().getCategories().size());
    }

    @Test
    public void openingACategoryListsItsEffectsAndTheHeaderGoesBack() {
        RecyclerView list = openCategory(openCatalogue(), 0);
        // One header plus one effect.
        assertEquals(2, list.getAdapter().getItemCount());
        // A visible icon at position 1 marks an effect not yet downloaded; isDownloaded expects it
        // GONE afterwards.
        assertEquals(View.VISIBLE, item(list, 1).findViewById(R.id.icon).getVisibility());

        item(list, 0).performClick();
        waitForGrid();
    }

    @Test
    public void tappingAnEffectDownloadsItWithProgressThenAppliesIt() {
        RecyclerView list = openCategory(openCatalogue(), 0);
        // Set before the click so the first progress event stalls the download while the ring is
        // checked.
        holdDownload = new CountDownLatch(1);
        item(list, 1).performClick();
        host.waitFor(() -> {
            DonutProgress ring = (DonutProgress) item(list, 1).findViewById(R.id.download_progress);
            // DonutProgress's progress is read by reflection from its field named "progress".
            return ring.getVisibility() == View.VISIBLE && (int) ReflectionHelpers.getField(ring, "progress") > 0;
        });
        // Releasing the latch lets the download run to completion.
        holdDownload.countDown();
        host.waitFor(() -> isDownloaded(list, "crown"));
        assertTrue(new File(FileHelper.getDataDir(main), "masques/crown/scene.json").isFile());
        assertEquals(1, AppComponent.getInstance(main).getFilterManager().getContent("crown").getExistingVersion());

        // A second tap on a downloaded effect applies it instead of downloading again.
        item(list, 1).performClick();
        host.idle();
        assertEquals("crown", currentEffect().getFilterId());
        assertEquals("Crown", currentEffect().getConfig().getTitle());
    }

    @Test
    public void aDownloadedEffectAppliesWithoutADownload() {
        RecyclerView list = openCategory(openCatalogue(), 1);
        item(list, 1).performClick();
        host.waitFor(() -> isDownloaded(list, "green_face"));
        item(list, 0).performClick();
        RecyclerView reopened = openCategory(waitForGrid(), 1);
        assertEquals(View.GONE, item(reopened, 1).findViewById(R.id.icon).getVisibility());
        // With the server stopped and the events cleared, any download attempt would post an
        // error; none may appear.
        host.server.stop();
        events.clear();

        item(reopened, 1).performClick();
        host.idle();
        assertEquals("green_face", currentEffect().getFilterId());
        assertTrue(currentEffect() instanceof EditorEffect);
        assertTrue(events.isEmpty());
    }

    @Test
    public void withTheServerDownTheErrorViewShowsAndRetryLoadsOnceItIsBack() throws Exception {
        // The same port is reused so requests made after the restart still reach the server.
        int port = host.server.getPort();
        host.server.stop();
        host.idle();
        main.findViewById(R.id.info_tab).performClick();
        host.waitFor(() -> main.findViewById(R.id.error_view) != null
                && main.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        View errorView = main.findViewById(R.id.error_view);
        assertEquals(View.GONE, main.findViewById(R.id.categories_grid).getVisibility());

        // A new server on the old port, started before retry is clicked.
        host.server = EffectsServer.start(EffectsServer.DEFAULT_ROOT, port);
        errorView.findViewById(R.id.retry_button).performClick();
        GridView grid = waitForGrid();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void eventsOnTheirWayToACategoryListTheUserLeavesAreDropped() throws Exception {
        RecyclerView hats = openCategory(openCatalogue(), 0);
        leaveWhileHeld(DownloadProgressEvent.class, () -> item(hats, 1).performClick());
        // The first download must be gone from the tracker before the next category is opened.
        host.waitFor(() -> !DownloadTracker.getInstance().hasTask("crown"));
        RecyclerView faces = openCategory(waitForGrid(), 1);
        leaveWhileHeld(EffectDownloadedEvent.class, () -> item(faces, 1).performClick());
        GridView grid = waitForGrid();
        host.server.stop();
        // With the server down, opening a category posts an error, which is held while back is
        // pressed.
        leaveWhileHeld(ErrorEvent.class, () -> grid.getChildAt(0).performClick());
        // None of the three late events threw inside a category fragment the user had left.
        assertTrue(failures.isEmpty());
    }

    /** Holds the next event of the type that the action brings about, goes back, then lets the event on. */
    private void leaveWhileHeld(Class<?> type, Runnable action) throws InterruptedException {
        // CountDownLatch cannot be reset, so each call needs fresh latches.
        for (int i = 0; i < latches.length; i++) {
            latches[i] = new CountDownLatch(1);
        }
        holdType = type;
        action.run();
        // Back is pressed only once the event is held, so it lands between posting and the
        // screen's subscribers.
        host.waitFor(() -> latches[0].getCount() == 0);
        main.onBackPressed();
        host.idle();
        latches[1].countDown();
        // Asserts the released event finished delivery within ten seconds.
        assertTrue(latches[2].await(10, TimeUnit.SECONDS));
    }

    private GridView openCatalogue() {
        // Idle first so pending startup work has run before the tab is clicked.
        host.idle();
        main.findViewById(R.id.info_tab).performClick();
        return waitForGrid();
    }

    private GridView waitForGrid() {
        host.waitFor(() -> {
            GridView grid = (GridView) main.findViewById(R.id.categories_grid);
            return grid != null && grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0;
        });
        return (GridView) main.findViewById(R.id.categories_grid);
    }

    private RecyclerView openCategory(GridView grid, int index) {
        grid.getChildAt(index).performClick();
        host.waitFor(() -> {
            RecyclerView list = (RecyclerView) main.findViewById(R.id.effects_list);
            // The ContentAdapter check and more than one child make sure the list shows the new
            // category's effects beyond the header.
            return list != null && list.getAdapter() instanceof ContentAdapter
                    && list.getVisibility() == View.VISIBLE && list.getChildCount() > 1;
        });
        return (RecyclerView) main.findViewById(R.id.effects_list);
    }

    private static boolean isDownloaded(RecyclerView list, String filterId) {
        // Downloaded means no tracked task and, at position 1, both the icon and the progress ring
        // hidden.
        return !DownloadTracker.getInstance().hasTask(filterId)
                && item(list, 1).findViewById(R.id.icon).getVisibility() == View.GONE
                && item(list, 1).findViewById(R.id.download_progress).getVisibility() == View.GONE;
    }

    private FaceEffect currentEffect() {
        return ((CameraWidget) main.findViewById(R.id.camera_widget)).getCurrentEffect();
    }
}
