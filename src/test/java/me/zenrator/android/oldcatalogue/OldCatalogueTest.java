/*
 * Robolectric tests for the older catalogue screens: the catalogue with its new and old tabs, the
 * single-effect screen that downloads and removes, and the show-all list. The AppHost rule
 * supplies the application and the start, idle and waitFor helpers. An effect counts as installed
 * when its folder exists under masques in the data dir, so tests create such folders with mkdirs
 * and check removal by whether the folder still exists. content builds catalogue entries whose
 * image and archive paths are derived from the section and id.
 */
package me.zenrator.android.oldcatalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import me.zenrator.android.AppHost;
import me.zenrator.android.R;
import me.zenrator.android.catalogue.CatalogueActivity;
import me.zenrator.android.catalogue.EffectActivity;
import me.zenrator.android.catalogue.NewEffectsFragment;
import me.zenrator.android.catalogue.ShowAllActivity;
import me.zenrator.sdk.android.masques.model.Category;
import me.zenrator.sdk.android.masques.model.Content;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppComponent;
import unnamed.DownloadTracker;
import unnamed.EffectStorage;
import unnamed.FileHelper;
import unnamed.FilterManager;

/** The older catalogue screens, each started on its own as nothing in the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class OldCatalogueTest {
    @Rule
    public final AppHost host = new AppHost();
    private final Application app = host.app;

    @Test
    public void catalogueListsTheCatalogueAsNewAndTheInstalledEffectsAsOldWhereASwipeRemovesOne() {
        File installed = new File(FileHelper.getDataDir(app), "masques");
        // Two installed effects give the old tab two rows; only the first is swiped away later.
        new File(installed, "clown_paint").mkdirs();
        new File(installed, "crown").mkdirs();
        CatalogueActivity activity = host.start(CatalogueActivity.class, null).get();
        host.idle();

        RecyclerView catalogue = activity.findViewById(R.id.neweffects_recycler_view);
        // The catalogue answer holds two categories, and the first row shows the Hats title.
        host.waitFor(() -> catalogue.getChildCount() == 2);
        assertEquals("Hats", ((TextView) catalogue.getChildAt(0)).getText().toString());
        // The "new" tab's view is rebuilt while the tab stays attached, as a pager does off screen.
        Fragment tab = (NewEffectsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Detaching and reattaching the tab with commitNow destroys and recreates its view at
        // once, without leaving the activity.
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // The rebuilt view's recycler is a new object and must load the two rows again on its own.
        RecyclerView rebuilt = tab.getView().findViewById(R.id.neweffects_recycler_view);
        host.waitFor(() -> rebuilt.getChildCount() == 2);

        TabLayout tabs = activity.findViewById(R.id.catalogue_tabs);
        assertEquals("new", tabs.getTabAt(0).getText().toString());
        // Selecting the second tab brings the installed effects' list on screen.
        tabs.getTabAt(1).select();
        assertEquals("old", tabs.getTabAt(1).getText().toString());
        RecyclerView mine = activity.findViewById(R.id.myeffect_recycler_view);
        host.idle();
        // The first row of the installed list is clown_paint.
        assertEquals("clown_paint", ((TextView) mine.getChildAt(0)).getText().toString());

        // A swipe on the first row removes one entry from the adapter and deletes that effect's
        // folder; crown's folder must survive.
        swipe(mine, mine.getChildAt(0));
        assertEquals(1, mine.getAdapter().getItemCount());
        assertFalse(new File(installed, "clown_paint").exists());
        assertTrue(new File(installed, "crown").exists());
    }

    @Test
    public void effectDownloadsWithProgressThenOffersRemove() {
        Content effect = content("crown", "Crown", "hats");
        EffectActivity activity = host.start(EffectActivity.class,
                new Intent(app, EffectActivity.class).putExtra("EFFECT", effect)).get();
        Button apply = activity.findViewById(R.id.apply_button);
        ProgressBar progress = activity.findViewById(R.id.download_progress);
        assertEquals("Crown", ((TextView) activity.findViewById(R.id.effect_title)).getText().toString());
        assertEquals(app.getString(R.string.apply), apply.getText().toString());

        // A click while not installed starts the download: the progress bar shows and the button
        // hides until it ends.
        apply.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, apply.getVisibility());
        // The wait needs both the button back and no task left in the tracker, so the checks below
        // run only after the download is fully settled.
        host.waitFor(() -> apply.getVisibility() == View.VISIBLE && !DownloadTracker.getInstance().hasTask("crown"));
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(app.getString(R.string.remove), apply.getText().toString());
        assertTrue(EffectStorage.isInstalled(app, "crown"));

        // Once installed, the same button removes the effect, synchronously, and its label goes
        // back to apply.
        apply.performClick();
        assertFalse(EffectStorage.isInstalled(app, "crown"));
        assertEquals(app.getString(R.string.apply), apply.getText().toString());
    }

    @Test
    public void aFailedDownloadOffersTheDownloadAgain() {
        EffectActivity activity = host.start(EffectActivity.class, new Intent(app, EffectActivity.class)
                .putExtra("EFFECT", content("missing", "Missing", "hats"))).get();
        Button apply = activity.findViewById(R.id.apply_button);
        ProgressBar progress = activity.findViewById(R.id.download_progress);

        apply.performClick();
        // For a failed download the bar still reaches 100 and the button returns, but with the
        // apply label and nothing installed.
        host.waitFor(() -> apply.getVisibility() == View.VISIBLE && progress.getProgress() == 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(app.getString(R.string.apply), apply.getText().toString());
        assertFalse(EffectStorage.isInstalled(app, "missing"));
    }

    @Test
    public void showAllListsTheEffectsOfItsCategory() {
        Category category = new Category();
        category.setSection_id("hats");
        category.setTitle("Hats");
        // One entry belongs to another section, yet both are listed: the screen shows the contents
        // its category carries.
        category.setContents(Arrays.asList(content("crown", "Crown", "hats"),
                content("clown_paint", "Clown paint", "faces")));
        ShowAllActivity activity = host.start(ShowAllActivity.class,
                new Intent(app, ShowAllActivity.class).putExtra("CATEGORY", category)).get();

        RecyclerView list = activity.findViewById(R.id.showall_recycler);
        host.idle();
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void removingAnEffectMakesTheCatalogueOfferItsDownloadAgain() {
        FilterManager filters = AppComponent.getInstance(app).getFilterManager();
        Content effect = content("crown", "Crown", "hats");
        // Version 1 here matches the asset version recorded below, so the content needs no
        // download.
        effect.setEffect_version(1);
        filters.saveCategoryContents("hats", Arrays.asList(effect));
        new File(FileHelper.getDataDir(app), "masques/crown").mkdirs();
        // updateAssetVersion records version 1 and the folder as the installed copy of crown.
        filters.updateAssetVersion("crown", 1, FileHelper.getDataDir(app) + "/masques/crown");
        assertFalse(filters.getContent("crown").isDownloadRequired());

        // Deleting through EffectStorage must also reset the manager's record, so the content asks
        // for a download again.
        EffectStorage.delete(app, "crown");
        assertFalse(EffectStorage.isInstalled(app, "crown"));
        assertTrue(filters.getContent("crown").isDownloadRequired());
    }

    private static Content content(String id, String title, String section) {
        Content content = new Content();
        content.setFilter_id(id);
        content.setTitle(title);
        // For crown in hats this gives hats/crown.png and hats/crown.zip.
        content.setImage_url(section + "/" + id + ".png");
        content.setEffect_file(section + "/" + id + ".zip");
        return content;
    }

    /** Drags the item across the list, as a finger would, and lets the animations run for 2 s. */
    private void swipe(RecyclerView list, View item) {
        // The touch follows the vertical middle of the item.
        float y = item.getTop() + item.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves go every 20 pixels from x = 30 to just short of the list's width, 10 ms apart; for
        // a 480-pixel list that is x = 30, 50, ..., 470, or 23 events.
        for (int x = 30; x < list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The gesture ends at the right edge, the full width away from where it started.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        for (int frame = 0; frame < 40; frame++) {
            host.idle();
        }
    }
}
