package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

import me.zenrator.android.R;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestManager {
    private static volatile RequestManager instance;

    private static String TAG = "RequestsController";
    private OkHttpClient httpClient;
    private Context context;

    public RequestManager(Context context) {
        httpClient = new OkHttpClient();
        this.context = context;
    }

    /**
     * Double-checked locking over the volatile field; the context from the first call is the one
     * kept.
     */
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

    public void execute(final BaseRequest request) {
        new Thread() {
            @Override
            public void run() {
                String requestLink = request.getUrl();
                // A blank URL ends the thread silently, and neither handleResponse nor reportError
                // is called.
                if (TextUtils.isEmpty(requestLink.trim())) return;
                try {
                    // Local files are served directly without going through the network.
                    if (requestLink.contains("file://")) {
                        byte fileData[] = Diagnostics.readFile(context, requestLink);
                        // If the read returns null, execution falls through to the HTTP call below
                        // with the same link.
                        if (fileData != null) {
                            ResponseBody response;
                            // Any link containing "zip" is passed on as raw bytes; other files are
                            // decoded with the platform charset into a text body.
                            if (requestLink.contains("zip")) {
                                MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
                                response = ResponseBody.create(MEDIA_TYPE_STREAM, fileData);
                            } else {
                                MediaType MEDIA_TYPE_STRING = MediaType.parse("text/plain; charset=utf-8");
                                response = ResponseBody.create(MEDIA_TYPE_STRING, new String(fileData));
                            }
                            request.handleResponse(response);
                            return;
                        }
                    }
                } catch (IOException e) {
                    // A failed local read ends the request with a connection error.
                    e.printStackTrace();
                    request.reportError(context.getString(R.string.error_connection));
                    return;
                }

                Request httpRequest = new Request.Builder().url(requestLink).build();

                try {
                    Response response = httpClient.newCall(httpRequest).execute();
                    // Only exactly 200 counts as success, and other 2xx codes are reported as
                    // errors too; closing the response releases its connection.
                    if (response.code() != 200) {
                        Log.e(TAG, response.message());
                        response.close();
                        request.reportError(context.getString(R.string.error_connection));
                    } else {
                        request.handleResponse(response.body());
                    }
                } catch (MalformedURLException e) {
                    // MalformedURLException is an IOException and is caught first, but both
                    // branches report the same error.
                    Log.e(TAG, e.getMessage());
                    request.reportError(context.getString(R.string.error_connection));
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage() + " ");
                    request.reportError(context.getString(R.string.error_connection));
                }
            }
        }.start();
    }
}
