package unnamed;

/**
 * SUCCESS_DATA is sent only after the profile name and id are stored.
 */
public class LoginEvent {
    private LoginResult2 result;
    public LoginEvent(LoginResult2 result) {
        this.result = result;
    }

    public LoginResult2 getResult() {
        return result;
    }

    public enum LoginResult2 {
        SUCCESS_LOGIN, SUCCESS_DATA
    }
}
