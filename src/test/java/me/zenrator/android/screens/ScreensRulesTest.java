/*
 * Checks that the catalog request reads categories from a file URL. The test registers itself
 * through the host for CatalogEvent and points BaseRequest's shared base URL at the disk folder
 * EffectsServer uses. It then runs GetCategoriesRequest and waits for the completion event before
 * counting the FilterManager's categories.
 */
package me.zenrator.android.screens;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.zenrator.android.AppHost;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EffectsServer;
import unnamed.AppComponent;
import unnamed.BaseRequest;
import unnamed.CatalogEvent;
import unnamed.FilterManager;
import unnamed.GetCategoriesRequest;
import unnamed.RequestManager;

/** The rules the screens' helpers give the rest of the app. */
@RunWith(RobolectricTestRunner.class)
public class ScreensRulesTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * A blocking queue lets the test wait up to 10 seconds for the event; poll gives null on
     * timeout, so getType then fails with a NullPointerException.
     */
    private final BlockingQueue<CatalogEvent> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onEvent(CatalogEvent event) {
        events.add(event);
    }

    @Test
    public void aFileUrlIsReadFromTheDiskThroughDiagnostics() throws Exception {
        Application app = host.app;
        host.register(this);
        BaseRequest.BASE_URL = "file://" + EffectsServer.DEFAULT_ROOT.getAbsolutePath();
        FilterManager manager = AppComponent.getInstance(app).getFilterManager();

        RequestManager.getInstance(app).execute(new GetCategoriesRequest(manager));
        assertEquals(CatalogEvent.CatalogEventType.LOAD_CATEGORY_COMPLETED, events.poll(10, TimeUnit.SECONDS).getType());
        assertEquals(2, manager.getCategories().size());
    }
}
