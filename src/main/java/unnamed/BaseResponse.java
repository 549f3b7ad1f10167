/*
 * Base for decoded response documents; CatalogueRequest treats a non-null error as a failed
 * request.
 */
package unnamed;

/**
 * What every response document holds besides its data: the error, null when there is none.
 */
public class BaseResponse {
    protected String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
