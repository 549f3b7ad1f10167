/*
 * Runs GetContentRequest and GetEffectRequest directly, with no screen involved, while the test
 * itself listens on the bus for errors, catalogue listings and finished downloads. Errors go into
 * a blocking queue so an asynchronous request can be awaited with a timeout, and every other event
 * goes into a list that each test expects to stay empty. The download tests fetch a real archive
 * from host.server and pass a crafted ResponseBody to handleResponse. Polling without a timeout
 * right afterwards expects the error to be posted before handleResponse returns.
 */
package me.zenrator.android.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.zenrator.android.AppHost;
import me.zenrator.android.R;
import me.zenrator.sdk.android.masques.model.Content;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppComponent;
import unnamed.CatalogEvent;
import unnamed.DownloadTracker;
import unnamed.EffectDownloadedEvent;
import unnamed.ErrorEvent;
import unnamed.FileHelper;
import unnamed.FilterManager;
import unnamed.GetContentRequest;
import unnamed.GetEffectRequest;
import unnamed.RequestManager;

/** The rules the catalogue requests rest on: what counts as a failure and what a download refuses. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRequestTest {
    @Rule
    public final AppHost host = new AppHost();
    private final Application app = host.app;
    /**
     * A blocking queue so poll can wait for a request that RequestManager runs on another thread.
     */
    private final BlockingQueue<ErrorEvent> errors = new LinkedBlockingQueue<>();
    /**
     * Copy-on-write because subscribers may add from a posting thread while the test reads.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private FilterManager manager;

    @Before
    public void setUp() {
        manager = AppComponent.getInstance(app).getFilterManager();
        host.register(this);
    }

    @Subscribe
    public void onEvent(ErrorEvent event) {
        errors.add(event);
    }

    @Subscribe
    public void onEvent(CatalogEvent event) {
        results.add(event);
    }

    @Subscribe
    public void onEvent(EffectDownloadedEvent event) {
        results.add(event);
    }

    @Test
    public void aResponseOtherThan200PostsAConnectionErrorCarryingTheRequestForRetry() throws Exception {
        GetContentRequest request = new GetContentRequest(manager, "no_such_section");
        RequestManager.getInstance(app).execute(request);

        // poll gives null after ten seconds, so a missing error fails on the next line.
        ErrorEvent error = errors.poll(10, TimeUnit.SECONDS);
        // The error carries the very request object, so a retry can execute it again.
        assertSame(request, error.getRequest());
        assertEquals(app.getString(R.string.error_connection), error.getMessage());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aDownloadIsRefusedWithoutContentLengthOrOutsideTheEffectsFolder() throws Exception {
        byte[] zip = new OkHttpClient().newCall(new Request.Builder()
                .url(host.server.getUrl() + "/v0.4/hats/crown.zip").build()).execute().body().bytes();
        MediaType type = MediaType.parse("application/zip");
        Content content = new Content();
        content.setFilter_id("crown");
        content.setEffect_file("hats/crown.zip");
        content.setEffect_version(1);

        // A content length of -1 means the length is unknown; the download is refused, no tracked
        // task is left and no folder appears under masques.
        new GetEffectRequest(content, app, manager).handleResponse(
                ResponseBody.create(type, -1, new Buffer().write(zip)));
        assertEquals("content unavailable", errors.poll().getMessage());
        assertFalse(DownloadTracker.getInstance().hasTask("crown"));
        assertFalse(new File(FileHelper.getDataDir(app), "masques/crown").exists());

        // A filter id with a parent step would place the unpacked folder outside masques; it is
        // refused before anything is written or tracked.
        content.setFilter_id("../escaped");
        new GetEffectRequest(content, app, manager).handleResponse(ResponseBody.create(type, zip));
        assertFalse(new File(FileHelper.getDataDir(app), "escaped").exists());
        assertFalse(DownloadTracker.getInstance().hasTask("../escaped"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void aDownloadThatBreaksOffPostsAnErrorCarryingTheRequest() throws Exception {
        byte[] zip = new OkHttpClient().newCall(new Request.Builder()
                .url(host.server.getUrl() + "/v0.4/hats/crown.zip").build()).execute().body().bytes();
        Content content = new Content();
        content.setFilter_id("crown");
        content.setEffect_file("hats/crown.zip");

        GetEffectRequest request = new GetEffectRequest(content, app, manager);
        // Half the archive bytes leave a truncated zip, so unpacking breaks off and the error
        // holds the request for a retry.
        request.handleResponse(ResponseBody.create(MediaType.parse("application/zip"), Arrays.copyOf(zip, zip.length / 2)));
        assertSame(request, errors.poll().getRequest());
        assertTrue(results.isEmpty());
    }
}
