/*
 * Keeps a local SQLite catalog of categories and content entries, with a category_content link
 * table that stores each entry's position inside a category. One shared helper is built by init
 * and handed out by getInstance. Most writers run inside a transaction and turn SQLException into
 * RuntimeException, so a failed batch rolls back whole. Rows are written either with
 * CONFLICT_REPLACE or with update-then-insert. Readers turn cursor rows back into Category and
 * Content by column name. Favorite state lives on the content row as a flag plus an order number,
 * which getFavoriteIds reads in descending order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

import me.zenrator.sdk.android.masques.model.Category;
import me.zenrator.sdk.android.masques.model.Content;

@SuppressWarnings({"WeakerAccess", "ThrowablePrintedToSystemOut", "StringBufferReplaceableByString", "UnusedReturnValue"})
public class CatalogDatabase extends SQLiteOpenHelper {
    // Private, so the only way to get an instance is init followed by getInstance.
    private CatalogDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // Each call replaces the previous instance with a new helper for a database named
    // zenrator_catalog at schema version 1. SQLiteOpenHelper opens the file only on the first
    // getReadableDatabase or getWritableDatabase call.
    public static void init(Context context) {
        instance = new CatalogDatabase(context, "zenrator_catalog", null, 1);
    }

    // Returns null until init has run.
    public static CatalogDatabase getInstance() {
        return instance;
    }

    @SuppressWarnings("StringBufferMayBeStringBuilder")
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The type name NUMBER gives these columns NUMERIC affinity in SQLite. IF NOT EXISTS lets
        // onUpgrade call this again right after its drops.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS category(");
            builder.append("category_id TEXT PRIMARY KEY,");
            builder.append("title TEXT NOT NULL,");
            builder.append("sort_order NUMBER NOT NULL,");
            builder.append("image TEXT NOT NULL,");
            builder.append("color TEXT,");
            builder.append("text_color TEXT");
            builder.append(")");
            sqLiteDatabase.execSQL(builder.toString());

            builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS content(");
            builder.append("content_id TEXT PRIMARY KEY,");
            builder.append("title TEXT,");
            builder.append("image TEXT,");
            builder.append("file TEXT,");
            builder.append("asset_file TEXT,");
            builder.append("version NUMBER NOT NULL,");
            builder.append("min_faces NUMBER NOT NULL,");
            builder.append("max_faces NUMBER NOT NULL,");
            builder.append("info_msg TEXT,");
            builder.append("existing_version NUMBER NOT NULL DEFAULT 0,");
            builder.append("favorite NUMBER NOT NULL DEFAULT 0,");
            builder.append("favorite_order NUMBER NOT NULL DEFAULT 0");
            builder.append(")");
            sqLiteDatabase.execSQL(builder.toString());

            builder = new StringBuilder();
            // The composite key allows one content row to sit in many categories, with one
            // sort_order per category.
            builder.append("CREATE TABLE IF NOT EXISTS category_content(");
            builder.append("cat_id TEXT NOT NULL,");
            builder.append("cont_id TEXT NOT NULL,");
            builder.append("sort_order NUMBER NOT NULL,");
            builder.append("PRIMARY KEY (cat_id,cont_id)");
            builder.append(")");
            sqLiteDatabase.execSQL(builder.toString());
        } catch (SQLException exception) {
            // Rethrown unchecked, so failing to create the schema surfaces from whichever
            // getReadableDatabase or getWritableDatabase call opened the file.
            throw new RuntimeException("failed to create database: " + exception.getMessage());
        }
    }

    // Any version change discards every cached category, content row and favorite, then rebuilds
    // the empty schema.
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            //drop existing table
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS category");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS content");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS category_content");

            //re-create db
            onCreate(sqLiteDatabase);
        } catch (SQLException exception) {
            throw new RuntimeException("failed to create database: " + exception.getMessage());
        }
    }

    // Upserts by category_id. Categories that are absent from the list stay in the table, because
    // nothing is deleted here.
    public void insertCategories(List<Category> categories) {
        if (categories == null) return;

        SQLiteDatabase db = getWritableDatabase();
        // A single ContentValues is reused for every row, so it is cleared at the top of each
        // pass.
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try {
            for (Category c : categories) {
                values.clear();
                values.put("category_id", c.getSection_id());
                values.put("title", c.getTitle());
                values.put("image", c.getImg_url());
                values.put("sort_order", c.getOrder_number());
                values.put("color", c.getHex_color());
                values.put("text_color", c.getFont_color());
                db.insertWithOnConflict("category", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new RuntimeException("failed to add categories " + e.getMessage());
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception every insert in the batch is rolled back.
            db.endTransaction();
        }
    }

    public List<Category> getAllCategories() {
        SQLiteDatabase db = getReadableDatabase();
        List<Category> result = new ArrayList<>();
        // Sorted by the stored sort_order, so callers get categories in the order the server
        // numbered them.
        Cursor res = db.query("category", CatalogColumns.CATEGORY_COLUMNS, null, null, null, null, "sort_order ASC");

        if (res != null) {
            while (res.moveToNext()) {
                result.add(cursorToCategory(res));
            }

            res.close();
        }

        return result;
    }


    public List<Content> getContentsByCategory(String categoryId) {
        SQLiteDatabase db = getReadableDatabase();
        List<Content> result = new ArrayList<>();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // sort_order exists only in category_content, so it carries the position that
        // saveCategoryContents stored for this category.
        qb.setTables("content INNER JOIN category_content ON content_id=cont_id");

        Cursor res = qb.query(db, CatalogColumns.CONTENT_COLUMNS, "cat_id=?", new String[]{categoryId}, null, null, "sort_order ASC");

        if (res != null) {
            while (res.moveToNext()) {
                result.add(cursorToContent(res));
            }

            res.close();
        }

        return result;
    }

    // Returns null both for a null id and for an id with no row.
    public Content getContent(String id) {
        Content content = null;

        if (id != null) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor res = db.query("content", CatalogColumns.CONTENT_COLUMNS, "content_id=?", new String[]{id}, null, null, null);

            if (res != null) {
                if (res.moveToNext()) {
                    content = cursorToContent(res);
                }

                res.close();
            }
        }

        return content;
    }

    // Uses update-then-insert instead of CONFLICT_REPLACE because REPLACE deletes the old row.
    // That would reset existing_version, favorite, favorite_order and asset_file, none of which
    // are in these values. Link rows from earlier saves for contents that are no longer in the
    // list are left in place.
    public void saveCategoryContents(String categoryId, List<Content> contents) {
        if (categoryId == null || contents == null) return;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try {
            for (int i = 0; i < contents.size(); ++i) {
                Content c = contents.get(i);
                values.clear();
                values.put("title", c.getTitle());
                values.put("image", c.getImage_url());
                values.put("file", c.getEffect_file());

                if (c.getEffect_version() == 0) {
                    // This also changes the caller's Content object, so after the save it reports
                    // version 1 instead of 0.
                    c.setEffect_version(1);
                }

                values.put("version", c.getEffect_version());
                values.put("min_faces", c.getMin_faces_support());
                values.put("max_faces", c.getMax_faces_support());
                values.put("info_msg", c.getInfo_message_type());

                int rows = db.update("content", values, "content_id=?", new String[]{c.getFilter_id()});

                // Zero rows updated means the id is new. The same values plus the key are
                // inserted; an insert failure throws and rolls back the whole list.
                if (rows == 0) {
                    values.put("content_id", c.getFilter_id());
                    db.insertOrThrow("content", null, values);
                }

                //save link
                values.clear();
                values.put("cont_id", c.getFilter_id());
                values.put("cat_id", categoryId);
                // The list index becomes the position, so the third entry is stored with 2 and
                // getContentsByCategory returns entries in list order.
                values.put("sort_order", i);
                db.insertWithOnConflict("category_content", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new RuntimeException("failed to add categories " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    // Writes the config of one effect in its own transaction; a null effect is ignored.
    public void saveEffect(FaceEffect effect) {
        if (effect == null) return;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try {
            putEffect(values, effect.getConfig(), db);

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new RuntimeException("failed to add categories " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    // All effects are written in one transaction, so either every row is saved or none is.
    public void saveEffects(List<FaceEffect> effects) {
        if (effects == null) return;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try {
            for (int i = 0; i < effects.size(); i++) {
                FaceEffect effect = effects.get(i);

                putEffect(values, effect.getConfig(), db);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new RuntimeException("failed to add categories " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    // Setting existing_version equal to version records that the asset at this version is already
    // present. asset_file and info_msg are written only when non-null, so an update keeps the
    // stored values. A new row gets title, version, face limits and whatever optional fields were
    // set, with image and file left null.
    private void putEffect(ContentValues values, EffectConfig config, SQLiteDatabase db) {
        values.clear();
        values.put("title", config.getTitle());
        values.put("version", config.getVersion());
        values.put("existing_version", config.getVersion()); //set exists version
        if (config.getModelPath() != null)
            values.put("asset_file", config.getModelPath());
        values.put("min_faces", config.getMinFaces());
        values.put("max_faces", config.getMaxFaces());
        if (config.getEffectTypeName() != null)
            values.put("info_msg", config.getEffectTypeName());

        // Update first so that favorite data already on an existing row survives.
        int rows = db.update("content", values, "content_id=?", new String[]{config.getFilterId()});

        if (rows == 0) {
            values.put("content_id", config.getFilterId());
            db.insertOrThrow("content", null, values);
        }
    }


    public void setFavorite(String id, boolean favorite) {
        if (id == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (favorite) {
                // Appends the id after the current favorites: with orders 1, 2, 3 it gets 4, and
                // with no favorites COALESCE makes it 1. An id that is already a favorite counts
                // in the MAX, so it moves to the top with a new number.
                db.execSQL("UPDATE content SET favorite=1,"
                        + "favorite_order=(SELECT COALESCE(MAX(favorite_order),0) + 1 FROM content WHERE favorite=1)"
                        + " WHERE content_id=?", new String[]{id});
            } else {
                // Must run before the row is reset below, since the subquery reads its current
                // order. Rows above it close the gap: with orders 1, 2, 3, 4, removing 2 turns 3
                // and 4 into 2 and 3. An unknown id, or one that is no favorite, makes the
                // subquery NULL, so no row shifts.
                db.execSQL("UPDATE content SET favorite_order=favorite_order-1" +
                        " WHERE favorite_order>(SELECT MAX(favorite_order) FROM content WHERE content_id=? AND favorite=1)", new String[]{id});

                // Both columns go back to their schema defaults, matching a row that was never a
                // favorite.
                ContentValues values = new ContentValues();
                values.put("favorite", 0);
                values.put("favorite_order", 0);

                db.update("content", values, "content_id=?", new String[]{id});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new RuntimeException("failed to set favorite: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    // Records which asset version is stored locally and where. There is no transaction and no
    // insert, so an unknown id changes nothing.
    public void updateAssetVersion(String id, int version, String path) {
        if (id == null || path == null) return;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("existing_version", version);
        values.put("asset_file", path);

        db.update("content", values, "content_id=?", new String[]{id});
    }

    // The first id gets the highest order, size - 1, and the last gets 0; ids a, b, c become 2, 1,
    // 0, so getFavoriteIds returns them in list order. Favorites that are not in the list keep
    // their flag and order. Numbering here starts at 0, while setFavorite starts at 1.
    public void setFavoriteOrder(List<String> ids) {
        if (ids == null || ids.isEmpty()) return;

        SQLiteDatabase db = getWritableDatabase();
        final int size = ids.size();
        ContentValues values = new ContentValues();
        int j = 0;
        for (int i = 0; i < size; i++) {
            j = size - 1 - i;
            String id = ids.get(i);

            values.clear();
            values.put("favorite", 1);
            values.put("favorite_order", j);

            // Each id is updated on its own with no transaction; ids with no row are skipped
            // without error.
            db.update("content", values, "content_id=?", new String[]{id});
        }
    }

    // content_id is the primary key, so the count can only be 0 or 1.
    public boolean exists(String id) {
        boolean result = false;
        if (id == null) return false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("content",
                new String[]{"content_id"},
                "content_id=?",
                new String[]{id},
                null, null, null);

        if (cursor != null) {
            result = cursor.getCount() > 0;
            cursor.close();
        }

        return result;
    }

    public List<String> getFavoriteIds() {
        SQLiteDatabase db = getReadableDatabase();
        List<String> result = new ArrayList<>();
        // Descending order puts the highest favorite_order first, which is the id most recently
        // added through setFavorite.
        Cursor res = db.query("content", new String[]{"content_id"}, "favorite=1", null, null, null, "favorite_order DESC");

        if (res != null) {
            while (res.moveToNext()) {
                result.add(res.getString(res.getColumnIndex("content_id")));
            }

            res.close();
        }

        return result;
    }


    // Reads by column name, so any projection that contains these six columns works, such as
    // CATEGORY_COLUMNS.
    private static Category cursorToCategory(Cursor cursor) {
        Category result = new Category();
        result.setSection_id(cursor.getString(cursor.getColumnIndex("category_id")));
        result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        result.setOrder_number(cursor.getInt(cursor.getColumnIndex("sort_order")));
        result.setImg_url(cursor.getString(cursor.getColumnIndex("image")));
        result.setHex_color(cursor.getString(cursor.getColumnIndex("color")));
        result.setFont_color(cursor.getString(cursor.getColumnIndex("text_color")));

        return result;
    }

    // Needs all twelve CONTENT_COLUMNS. favorite becomes true only when the stored value is
    // exactly 1, and asset_file fills the effect asset folder.
    private static Content cursorToContent(Cursor cursor) {
        Content result = new Content();
        result.setFilter_id(cursor.getString(cursor.getColumnIndex("content_id")));
        result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        result.setImage_url(cursor.getString(cursor.getColumnIndex("image")));
        result.setEffect_file(cursor.getString(cursor.getColumnIndex("file")));
        result.setEffect_asset_folder(cursor.getString(cursor.getColumnIndex("asset_file")));
        result.setEffect_version(cursor.getInt(cursor.getColumnIndex("version")));
        result.setMin_faces_support(cursor.getInt(cursor.getColumnIndex("min_faces")));
        result.setMax_faces_support(cursor.getInt(cursor.getColumnIndex("max_faces")));
        result.setInfo_message_type(cursor.getString(cursor.getColumnIndex("info_msg")));
        result.setExistingVersion(cursor.getInt(cursor.getColumnIndex("existing_version")));
        result.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) == 1);
        result.setOrderInFavorites(cursor.getInt(cursor.getColumnIndex("favorite_order")));

        return result;
    }

    // volatile makes the helper assigned by init visible to threads that later call getInstance.
    private static volatile CatalogDatabase instance;
}
