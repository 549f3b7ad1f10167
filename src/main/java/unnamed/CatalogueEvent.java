/*
 * Immutable carrier that hands a parsed CatalogueResponse to EventBus subscribers;
 * CatalogueRequest posts it only for responses without an error.
 */
package unnamed;

import me.zenrator.android.network.CatalogueResponse;

/**
 * Posted when the catalogue document has been read.
 */
public class CatalogueEvent {
    private final CatalogueResponse response;

    public CatalogueEvent(CatalogueResponse response) {
        this.response = response;
    }

    public CatalogueResponse getResponse() {
        return response;
    }
}
