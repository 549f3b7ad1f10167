package unnamed;

/**
 * A fragment that handles the back key before its activity does.
 */
public interface BackPressHandler {

    /**
     * @return true when the press was consumed
     */
    boolean onBackPressed();
}
