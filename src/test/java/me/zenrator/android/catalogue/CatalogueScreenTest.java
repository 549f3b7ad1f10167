package me.zenrator.android.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.zenrator.android.MainActivity;
import me.zenrator.android.R;
import me.zenrator.sdk.android.view.CameraWidget;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.EffectsServer;
import unnamed.AppComponent;
import unnamed.BaseRequest;
import unnamed.ContentAdapter;
import unnamed.DownloadProgressEvent;
import unnamed.DownloadTracker;
import unnamed.EditorEffect;
import unnamed.Effect2;
import unnamed.ErrorEvent;
import unnamed.FileHelper;

/** The online catalogue from the main screen's catalogue tab, against the stand-in effects server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueScreenTest {
    private EffectsServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private volatile CountDownLatch holdDownload;

    @Before
    public void setUp() throws Exception {
        server = EffectsServer.start(EffectsServer.DEFAULT_ROOT, 0);
        BaseRequest.BASE_URL = server.getUrl();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Called after the screen's own subscriber; can hold the download thread while the ring shows. */
    @Subscribe(priority = -1)
    public void onEvent(DownloadProgressEvent event) throws InterruptedException {
        events.add(event);
        CountDownLatch hold = holdDownload;
        if (hold != null) {
            hold.await(10, TimeUnit.SECONDS);
        }
    }

    @Subscribe
    public void onEvent(ErrorEvent event) {
        events.add(event);
    }

    @Test
    public void catalogueTabShowsTheServersCategories() {
        GridView grid = openCatalogue();
        assertEquals(2, grid.getChildCount());
        assertEquals("Hats", ((Button) grid.getChildAt(0)).getText().toString());
        assertEquals("Faces", ((Button) grid.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(2, AppComponent.getInstance(main).getFilterManager().getCategories().size());
    }

    @Test
    public void openingACategoryListsItsEffectsAndTheHeaderGoesBack() {
        RecyclerView list = openCategory(openCatalogue(), 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(list, 1).findViewById(R.id.icon).getVisibility());

        item(list, 0).performClick();
        waitForGrid();
    }

    @Test
    public void tappingAnEffectDownloadsItWithProgressThenAppliesIt() {
        RecyclerView list = openCategory(openCatalogue(), 0);
        holdDownload = new CountDownLatch(1);
        item(list, 1).performClick();
        waitFor(() -> {
            DonutProgress ring = (DonutProgress) item(list, 1).findViewById(R.id.download_progress);
            return ring.getVisibility() == View.VISIBLE && (int) ReflectionHelpers.getField(ring, "progress") > 0;
        });
        holdDownload.countDown();
        waitFor(() -> isDownloaded(list, "crown"));
        assertTrue(new File(FileHelper.getDataDir(main), "masques/crown/scene.json").isFile());
        assertEquals(1, AppComponent.getInstance(main).getFilterManager().getContent("crown").getExistingVersion());

        item(list, 1).performClick();
        idle();
        assertEquals("crown", currentEffect().getFilterId());
        assertEquals("Crown", currentEffect().getConfig().getTitle());
    }

    @Test
    public void aDownloadedEffectAppliesWithoutADownload() {
        RecyclerView list = openCategory(openCatalogue(), 1);
        item(list, 1).performClick();
        waitFor(() -> isDownloaded(list, "green_face"));
        item(list, 0).performClick();
        RecyclerView reopened = openCategory(waitForGrid(), 1);
        assertEquals(View.GONE, item(reopened, 1).findViewById(R.id.icon).getVisibility());
        server.stop();
        events.clear();

        item(reopened, 1).performClick();
        idle();
        assertEquals("green_face", currentEffect().getFilterId());
        assertTrue(currentEffect() instanceof EditorEffect);
        assertTrue(events.isEmpty());
    }

    @Test
    public void withTheServerDownTheErrorViewShowsAndRetryLoadsOnceItIsBack() throws Exception {
        int port = server.getPort();
        server.stop();
        idle();
        main.findViewById(R.id.info_tab).performClick();
        waitFor(() -> main.findViewById(R.id.error_view) != null
                && main.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        View errorView = main.findViewById(R.id.error_view);
        assertEquals(View.GONE, main.findViewById(R.id.categories_grid).getVisibility());

        server = EffectsServer.start(EffectsServer.DEFAULT_ROOT, port);
        errorView.findViewById(R.id.retry_button).performClick();
        GridView grid = waitForGrid();
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(2, grid.getChildCount());
    }

    private GridView openCatalogue() {
        idle();
        main.findViewById(R.id.info_tab).performClick();
        return waitForGrid();
    }

    private GridView waitForGrid() {
        waitFor(() -> {
            GridView grid = (GridView) main.findViewById(R.id.categories_grid);
            return grid != null && grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0;
        });
        return (GridView) main.findViewById(R.id.categories_grid);
    }

    private RecyclerView openCategory(GridView grid, int index) {
        grid.getChildAt(index).performClick();
        waitFor(() -> {
            RecyclerView list = (RecyclerView) main.findViewById(R.id.effects_list);
            return list != null && list.getAdapter() instanceof ContentAdapter
                    && list.getVisibility() == View.VISIBLE && list.getChildCount() > 1;
        });
        return (RecyclerView) main.findViewById(R.id.effects_list);
    }

    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean isDownloaded(RecyclerView list, String filterId) {
        return !DownloadTracker.getInstance().hasTask(filterId)
                && item(list, 1).findViewById(R.id.icon).getVisibility() == View.GONE
                && item(list, 1).findViewById(R.id.download_progress).getVisibility() == View.GONE;
    }

    private Effect2 currentEffect() {
        return ((CameraWidget) main.findViewById(R.id.camera_widget)).getCurrentEffect();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The requests run on their own threads and hand their results to the main looper. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
