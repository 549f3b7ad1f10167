/*
 * Catalog progress message for the event bus; category is filled only by the two-argument
 * constructor, and the request classes post their completion events without one.
 */
package unnamed;

public class CatalogEvent {
    private CatalogEventType type;
    private String category;

    public CatalogEvent(CatalogEventType type) {
        this.type = type;
    }

    public CatalogEvent(String category, CatalogEventType type) {
        this.category = category;
        this.type = type;
    }

    public CatalogEventType getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public enum CatalogEventType {
        LOAD_CATEGORY_COMPLETED, LOAD_CATEGORY_CONTENT, LOAD_CATEGORY_CONTENT_COMPLETED, BACK_PRESSED
    }
}
