/*
 * Failure message for the event bus; request is null when the one-argument constructor is used, as
 * it is for the parse errors in the request classes.
 */
package unnamed;

public class ErrorEvent {
    private BaseRequest request;
    public String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public ErrorEvent(String message, BaseRequest request) {
        this.message = message;
        this.request = request;
    }

    public String getMessage() {
        return message;
    }

    public BaseRequest getRequest() {
        return request;
    }
}
