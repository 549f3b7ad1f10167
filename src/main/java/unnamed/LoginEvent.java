/*
 * Login outcome posted on the event bus; SUCCESS_DATA follows a stored Facebook profile.
 */
package unnamed;

public class LoginEvent {
    private Result result;
    public LoginEvent(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    public enum Result {
        SUCCESS_LOGIN, SUCCESS_DATA
    }
}
