package me.zenrator.android.oldcatalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import me.zenrator.android.R;
import me.zenrator.android.catalogue.CatalogueActivity;
import me.zenrator.android.catalogue.EffectActivity;
import me.zenrator.android.catalogue.ShowAllActivity;
import me.zenrator.sdk.android.masques.model.Category;
import me.zenrator.sdk.android.masques.model.Content;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.EffectsServer;
import unnamed.AppComponent;
import unnamed.BaseRequest;
import unnamed.DownloadTracker;
import unnamed.EffectStorage;
import unnamed.FileHelper;
import unnamed.FilterManager;

/** The older catalogue screens, each started on its own as nothing in the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class OldCatalogueTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EffectsServer server;

    @Before
    public void setUp() throws Exception {
        server = EffectsServer.start(EffectsServer.DEFAULT_ROOT, 0);
        BaseRequest.BASE_URL = server.getUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void catalogueListsTheCatalogueAsNewAndTheInstalledEffectsAsOldWhereASwipeRemovesOne() throws Exception {
        File installed = new File(FileHelper.getDataDir(app), "masques");
        new File(installed, "clown_paint").mkdirs();
        new File(installed, "crown").mkdirs();
        CatalogueActivity activity = Robolectric.buildActivity(CatalogueActivity.class).setup().get();

        RecyclerView catalogue = activity.findViewById(R.id.neweffects_recycler_view);
        waitFor(() -> catalogue.getChildCount() == 2);
        assertEquals("Hats", ((TextView) catalogue.getChildAt(0)).getText().toString());

        TabLayout tabs = activity.findViewById(R.id.catalogue_tabs);
        assertEquals("new", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(1).select();
        assertEquals("old", tabs.getTabAt(1).getText().toString());
        RecyclerView mine = activity.findViewById(R.id.myeffect_recycler_view);
        idle();
        assertEquals("clown_paint", ((TextView) mine.getChildAt(0)).getText().toString());

        swipe(mine, mine.getChildAt(0));
        assertEquals(1, mine.getAdapter().getItemCount());
        assertFalse(new File(installed, "clown_paint").exists());
        assertTrue(new File(installed, "crown").exists());
    }

    @Test
    public void effectDownloadsWithProgressThenOffersRemove() throws Exception {
        Content effect = content("crown", "Crown", "hats");
        EffectActivity activity = Robolectric.buildActivity(EffectActivity.class,
                new Intent(app, EffectActivity.class).putExtra("EFFECT", effect)).setup().get();
        Button apply = activity.findViewById(R.id.apply_button);
        ProgressBar progress = activity.findViewById(R.id.download_progress);
        assertEquals("Crown", ((TextView) activity.findViewById(R.id.effect_title)).getText().toString());
        assertEquals(app.getString(R.string.apply), apply.getText().toString());

        apply.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, apply.getVisibility());
        waitFor(() -> apply.getVisibility() == View.VISIBLE && !DownloadTracker.getInstance().hasTask("crown"));
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(app.getString(R.string.remove), apply.getText().toString());
        assertTrue(EffectStorage.isInstalled(app, "crown"));

        apply.performClick();
        assertFalse(EffectStorage.isInstalled(app, "crown"));
        assertEquals(app.getString(R.string.apply), apply.getText().toString());
    }

    @Test
    public void showAllListsTheEffectsOfItsCategory() throws Exception {
        Category category = new Category();
        category.setSection_id("hats");
        category.setTitle("Hats");
        category.setContents(Arrays.asList(content("crown", "Crown", "hats"),
                content("clown_paint", "Clown paint", "faces")));
        ShowAllActivity activity = Robolectric.buildActivity(ShowAllActivity.class,
                new Intent(app, ShowAllActivity.class).putExtra("CATEGORY", category)).setup().get();

        RecyclerView list = activity.findViewById(R.id.showall_recycler);
        idle();
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void removingAnEffectMakesTheCatalogueOfferItsDownloadAgain() {
        FilterManager filters = AppComponent.getInstance(app).getFilterManager();
        Content effect = content("crown", "Crown", "hats");
        effect.setEffect_version(1);
        filters.saveCategoryContents("hats", Arrays.asList(effect));
        new File(FileHelper.getDataDir(app), "masques/crown").mkdirs();
        filters.updateAssetVersion("crown", 1, FileHelper.getDataDir(app) + "/masques/crown");
        assertFalse(filters.getContent("crown").isDownloadRequired());

        EffectStorage.delete(app, "crown");
        assertFalse(EffectStorage.isInstalled(app, "crown"));
        assertTrue(filters.getContent("crown").isDownloadRequired());
    }

    private static Content content(String id, String title, String section) {
        Content content = new Content();
        content.setFilter_id(id);
        content.setTitle(title);
        content.setImage_url(section + "/" + id + ".png");
        content.setEffect_file(section + "/" + id + ".zip");
        return content;
    }

    /** Drags the item across the list, as a finger would, and lets the animations run. */
    private static void swipe(RecyclerView list, View item) {
        float y = item.getTop() + item.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 30; x < list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (idle(); !condition.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
