/*
 * Column-name arrays that CatalogDatabase passes as query projections; since rows are read back by
 * column name, each array must name every column the matching cursor reader asks for.
 */
package unnamed;

public class CatalogColumns {
    public static final String[] CATEGORY_COLUMNS = {"category_id", "title", "sort_order", "image", "color", "text_color"};
    public static final String[] CONTENT_COLUMNS = {"content_id", "title", "image", "file", "asset_file", "version", "min_faces", "max_faces", "info_msg"
            , "existing_version", "favorite", "favorite_order"};
    public static final String[] CONTENT_CATEGORY_COLUMNS = {"content_id", "title", "image", "file", "asset_file", "version", "min_faces", "max_faces", "info_msg"
            , "existing_version", "favorite", "favorite_order", "sort_order"};

}
