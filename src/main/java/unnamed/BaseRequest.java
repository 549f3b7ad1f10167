package unnamed;

/**
 * Subclasses supply the URL and the response handling. By default an error posts an ErrorEvent
 * that carries this request.
 */
public abstract class BaseRequest {
    public static String BASE_URL = "https://files.example/android";
    public abstract String getUrl();
    public abstract void handleResponse(oj response);
    public void reportError(String message) {
        EventBus.post(new ErrorEvent(message, this));
    }
}
