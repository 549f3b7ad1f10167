/*
 * Downloads one effect archive, unpacks it into the app's masques folder and records the installed
 * version. The constructor registers the request with DownloadTracker, and the finally block of
 * handleResponse removes it again. Progress is kept in a field that DownloadTracker reads, and it
 * is posted as a DownloadProgressEvent whenever the whole percentage changes. Success ends with an
 * EffectDownloadedEvent.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import me.zenrator.sdk.android.masques.model.Content;

import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import org.greenrobot.eventbus.EventBus;

public class GetEffectRequest extends BaseRequest {
    private final String filterId;
    private final Content content;
    private final Context context;
    private final FilterManager filterManager;
    private int progress;

    public GetEffectRequest(Content content, Context context, FilterManager filterManager) {
        this.content = content;
        this.context = context;
        this.filterManager = filterManager;
        this.progress = 0;
        filterId = content.getFilter_id();
        DownloadTracker.getInstance().addTask(filterId, this);
    }

    @Override
    public String getUrl() {
        // Without an effect file the URL is empty, and RequestManager then drops the request
        // without calling back.
        return content.getEffect_file() == null ? "" : BASE_URL + "/v0.4/" + content.getEffect_file();
    }

    @Override
    public void handleResponse(ResponseBody response) {
        try {
            long total = response.contentLength();
            long bytes = 0;
            // contentLength() is -1 when the length is unknown, so a missing length counts as
            // unavailable content; the early return still runs the finally block.
            if (total <= 0) {
                EventBus.getDefault().post(new ErrorEvent("content unavailable"));
                return;
            }
            BufferedSource source = response.source();

            String splt [] = content.getEffect_file().split("/");
            // The last path segment names the temp file, so "v1/cat/cat.zip" gives "cat.zip".
            String netPackageName = splt[splt.length - 1];

            // Download the archive to a temporary file, reporting progress in percent.
            String tmpPath = FileHelper.getDataDir(context) + File.separator + netPackageName;
            File file = new File(tmpPath);
            String masquesPath = FileHelper.getDataDir(context) + File.separator + "masques";
            String outputPath = masquesPath + "/" + content.getFilter_id();
            // Canonical paths resolve any ".." in the file name or filter id, so a path that would
            // land outside the data dir or the masques dir ends in an IOException.
            if (!isInside(new File(FileHelper.getDataDir(context)), file)
                    || !isInside(new File(masquesPath), new File(outputPath))) {
                throw new IOException("Invalid effect path: " + content.getFilter_id());
            }
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            for (long readCount; (readCount = source.read(sink.buffer(), 2048L)) != -1;) {
                bytes += readCount;
                // Example: with a total of 10000, after 2048 bytes this is 20 and after 4096 it is
                // 40; an event goes out only when the value changes.
                int progress = (int) (100 * bytes / total);
                if (this.progress != progress) {
                    this.progress = progress;
                    EventBus.getDefault().post(new DownloadProgressEvent(progress, content.getFilter_id()));
                }
            }

            sink.writeAll(source);
            sink.close();

            FileHelper.unzip(tmpPath, outputPath);
            file.delete();
            // The version and folder are set on the in-memory content and also passed to
            // FilterManager.
            content.setExistingVersion(content.getEffect_version());
            content.setEffect_asset_folder(outputPath);
            filterManager.updateAssetVersion(content.getFilter_id(), content.getEffect_version(), outputPath);
            EventBus.getDefault().post(new EffectDownloadedEvent(content.getFilter_id()));
        } catch (IOException e) {
            Log.e("GetEffectRequest", e.getMessage());
            reportError(String.valueOf(e.getMessage()));
        } finally {
            DownloadTracker.getInstance().removeTask(filterId);
        }

    }

    public int getProgress() {
        return progress;
    }

    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            // The trailing separator keeps a sibling such as "/data/masques2" from passing as
            // inside "/data/masques".
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public void reportError(String message) {
        super.reportError(message);
        DownloadTracker.getInstance().removeTask(filterId);
        // Also posts 100 percent, so progress listeners see the download end on failure too.
        EventBus.getDefault().post(new DownloadProgressEvent(100, content.getFilter_id()));
    }
}
