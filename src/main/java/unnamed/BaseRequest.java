/*
 * Contract for requests that RequestManager runs: each supplies its URL and consumes the response
 * body, and failures post an ErrorEvent carrying the request.
 */
package unnamed;

import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;

public abstract class BaseRequest {
    public static String BASE_URL = "https://files.example/android";
    public abstract String getUrl();
    public abstract void handleResponse(ResponseBody response);
    public void reportError(String message) {
        EventBus.getDefault().post(new ErrorEvent(message, this));
    }
}
