package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

public class RequestManager {
    private static volatile RequestManager instance;

    private static String TAG = "RequestsController";
    private od httpClient;
    private Context context;

    public RequestManager(Context context) {
        httpClient = new od();
        this.context = context;
    }

    public static RequestManager getInstance(Context context) {
        RequestManager localInstance = instance;
        if (localInstance == null) {
            synchronized (RequestManager.class) {
                localInstance = instance;
                if (localInstance == null) instance = localInstance = new RequestManager(context);
            }
        }
        return localInstance;
    }

    /**
     * Each call starts a new thread, so handleResponse and reportError run on that thread, not on
     * the main thread.
     */
    public void execute(final BaseRequest request) {
        new Thread() {
            @Override
            public void run() {
                String requestLink = request.getUrl();
                // Blank URLs are dropped without calling handleResponse or reportError.
                if (TextUtils.isEmpty(requestLink.trim())) return;
                try {
                    // Local files are served directly without going through the network.
                    if (requestLink.contains("file://")) {
                        // When the read returns null, the same URL falls through to the network
                        // request below.
                        byte fileData[] = Diagnostics.readFile(context, requestLink);
                        if (fileData != null) {
                            oj response;
                            // Any link containing "zip" is served as a binary body. Other files
                            // are decoded with new String(bytes), which uses the platform default
                            // charset.
                            if (requestLink.contains("zip")) {
                                oc MEDIA_TYPE_STREAM = oc.a("application/octet-stream");
                                response = oj.a(MEDIA_TYPE_STREAM, fileData);
                            } else {
                                oc MEDIA_TYPE_STRING = oc.a("text/plain; charset=utf-8");
                                response = oj.a(MEDIA_TYPE_STRING, new String(fileData));
                            }
                            request.handleResponse(response);
                            return;
                        }
                    }
                } catch (IOException e) {
                    // A failed local read ends the request without reportError.
                    e.printStackTrace();
                    return;
                }

                og om = new og.a().a(requestLink).a();

                try {
                    oi response = httpClient.a(om).a();
                    // Any status other than 200, including other 2xx codes, is reported as a
                    // connection error and the body is not passed on.
                    if (response.b() != 200) {
                        Log.e(TAG, response.d());
                        request.reportError(context.getString(R.string.error_connection));
                    } else {
                        request.handleResponse(response.g());
                    }
                } catch (MalformedURLException e) {
                    Log.e(TAG, e.getMessage());
                    request.reportError(context.getString(R.string.error_connection));
                } catch (IOException e) {
                    // The appended space keeps the log message non-null when getMessage() returns
                    // null.
                    Log.e(TAG, e.getMessage() + " ");
                    request.reportError(context.getString(R.string.error_connection));
                }
            }
        }.start();
    }
}
