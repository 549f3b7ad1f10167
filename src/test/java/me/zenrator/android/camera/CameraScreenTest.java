/*
 * Each test starts from host.launch with the camera granted, so the main screen shows the
 * favourites list and the first favourite is applied. Helpers read the favourites from the
 * FilterManager of AppComponent's instance and the shown list from the nested fragment managers;
 * tests compare that state with the widget and the check box after clicks, touches and back
 * presses. The favourites list has one extra item before the favourites, so item(n) shows
 * favourites().get(n - 1).
 */
package me.zenrator.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.zenrator.android.AppHost;
import me.zenrator.android.R;
import me.zenrator.android.fragment.CatalogueFragment;
import me.zenrator.android.fragment.CategoryEffectsFragment;
import me.zenrator.android.fragment.FavoriteEffectsFragment;
import me.zenrator.android.view.CustomTabView;
import me.zenrator.sdk.android.masques.model.Content;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppComponent;
import unnamed.CatalogDatabase;
import unnamed.FaceEffect;

/** The main screen's camera part: the favourites list, the favourite check box, the tabs. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() {
        host.launch(Manifest.permission.CAMERA);
    }

    @Test
    public void favouritesListShowsTheBuiltInsAndTappingOrSwipingAppliesOne() {
        List<String> shown = new ArrayList<>();
        for (FaceEffect effect : favourites()) {
            shown.add(effect.getFilterId());
        }
        // Compared as sets, so the built-in favourites may come in any order.
        assertEquals(new HashSet<>(Arrays.asList("face_paint", "party_hat")), new HashSet<>(shown));
        assertEquals(shown.size() + 1, host.list().getAdapter().getItemCount());
        // Launch applies the first favourite.
        assertSame(favourites().get(0), host.widget.getCurrentEffect());

        // Position 2 is the second favourite.
        host.item(2).performClick();
        host.idle();
        assertSame(favourites().get(1), host.widget.getCurrentEffect());

        // A 200 px leftward fling; with two favourites it leads back to the first.
        swipe(300, 100);
        assertSame(favourites().get(0), host.widget.getCurrentEffect());
    }

    @Test
    public void tappingThePreviewFocusesTheCameraOnThatArea() {
        long t = SystemClock.uptimeMillis();
        host.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // Down and up 20 ms apart at the same point count as a tap.
        host.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 200, 0));
        assertTrue(shadowOf(host.camera()).hasRequestedAutoFocus());
        assertEquals(1, host.camera().getParameters().getFocusAreas().size());
    }

    @Test
    public void checkBoxChangesFavouritesAndTheyStayAfterARestart() {
        FaceEffect first = favourites().get(0);
        FaceEffect second = favourites().get(1);
        CheckBox box = (CheckBox) host.main.findViewById(R.id.favorite_checkbox);
        // The applied first favourite shows as checked.
        assertTrue(box.isChecked());

        host.item(2).performClick();
        host.idle();
        box.performClick();
        host.idle();
        // Unchecking the second favourite removes it from the favourites list.
        assertFalse(favourites().contains(second));
        host.item(1).performClick();
        host.idle();
        box.performClick();
        // Two clicks on the first favourite's box uncheck and check it again, so it ends up a
        // favourite.
        box.performClick();
        assertTrue(box.isChecked());

        // A new process: the activity goes, the application's shared parts are built afresh.
        host.close();
        // Clearing the cached instance makes getInstance build the shared parts again, so the
        // favourites must come from what was stored.
        ReflectionHelpers.setStaticField(AppComponent.class, "instance", null);
        // The relaunch waits again for the list, an applied effect and the camera.
        host.launch();
        List<String> ids = new ArrayList<>();
        for (FaceEffect effect : favourites()) {
            ids.add(effect.getFilterId());
        }
        assertTrue(ids.contains(first.getFilterId()));
        assertFalse(ids.contains(second.getFilterId()));
        // Plus one for the list's first item, which is not a favourite.
        host.item(ids.indexOf(first.getFilterId()) + 1).performClick();
        host.idle();
        assertEquals(first.getFilterId(), host.widget.getCurrentEffect().getFilterId());
        assertTrue(((CheckBox) host.main.findViewById(R.id.favorite_checkbox)).isChecked());
    }

    @Test
    public void unfavouritingAnEffectThatIsNoFavouriteKeepsTheFavouritesOrder() {
        Content crown = new Content();
        crown.setFilter_id("crown");
        // crown is stored in the hats category only, not as a favourite.
        AppComponent.getInstance(host.main).getFilterManager().saveCategoryContents("hats", Arrays.asList(crown));
        List<Integer> orders = favouriteOrders();
        // Setting a non-favourite to not-favourite must not shift the favourites' orderInFavorites
        // values.
        CatalogDatabase.getInstance().setFavorite("crown", false);
        assertEquals(orders, favouriteOrders());
    }

    @Test
    public void catalogueTabAndACategoryGoBackToTheFavouritesWhichStillApplyEffects() {
        CustomTabView favoritesTab = (CustomTabView) host.main.findViewById(R.id.favorites_tab);
        CustomTabView catalogueTab = (CustomTabView) host.main.findViewById(R.id.info_tab);
        host.item(2).performClick();
        // Position 2 applied the second favourite, which must survive the trip through the
        // catalogue.
        FaceEffect applied = favourites().get(1);

        host.click(R.id.info_tab);
        assertTrue(shownList() instanceof CatalogueFragment);
        assertTrue(catalogueTab.isChecked());
        assertFalse(favoritesTab.isChecked());
        // The categories grid fills later, so it is waited for rather than idled once.
        host.waitFor(() -> ((GridView) host.main.findViewById(R.id.categories_grid)).getChildCount() > 0);
        ((GridView) host.main.findViewById(R.id.categories_grid)).getChildAt(0).performClick();
        host.idle();
        assertTrue(shownList() instanceof CategoryEffectsFragment);

        // Back goes up one level: from a category to the catalogue, then from the catalogue to the
        // favourites.
        host.main.onBackPressed();
        host.idle();
        assertTrue(shownList() instanceof CatalogueFragment);
        host.main.onBackPressed();
        host.waitFor(() -> host.list() != null && host.list().getChildCount() > 1);
        assertTrue(shownList() instanceof FavoriteEffectsFragment);
        assertTrue(favoritesTab.isChecked());
        assertFalse(catalogueTab.isChecked());
        assertSame(applied, host.widget.getCurrentEffect());
        host.item(1).performClick();
        assertSame(favourites().get(0), host.widget.getCurrentEffect());

        host.main.onBackPressed();
        // On the favourites, back finishes the activity.
        assertTrue(host.main.isFinishing());
    }

    private List<FaceEffect> favourites() {
        return AppComponent.getInstance(host.main).getFilterManager().getActiveFilters();
    }

    private List<Integer> favouriteOrders() {
        List<Integer> orders = new ArrayList<>();
        for (FaceEffect effect : favourites()) {
            // orderInFavorites is read by reflection from each favourite's stored content.
            orders.add(ReflectionHelpers.getField(CatalogDatabase.getInstance().getContent(effect.getFilterId()),
                    "orderInFavorites"));
        }
        return orders;
    }

    private Object shownList() {
        // The list fragment sits inside the container's fragment, so it is found through that
        // fragment's child manager.
        return host.main.getFragmentManager().findFragmentById(R.id.container).getChildFragmentManager()
                .findFragmentById(R.id.effects_container);
    }

    /** A horizontal fling over the preview, from x1 to x2. */
    private void swipe(float x1, float x2) {
        long t = SystemClock.uptimeMillis();
        host.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 200, 0));
        // Events 20 ms apart with a midpoint move, so 200 px pass in 40 ms, a fast horizontal
        // fling.
        host.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 200, 0));
        host.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 200, 0));
        host.idle();
    }
}
