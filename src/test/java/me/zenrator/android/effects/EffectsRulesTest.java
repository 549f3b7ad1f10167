/*
 * Checks three things the effect jobs rely on, each apart from the UI: CatalogDatabase upserts and
 * favourites order, EffectTypeDetector on folders of empty files, and FileHelper.unzip on archives
 * built in the cache directory. The helpers build Content records, folders and zips holding only
 * the fields or entries each check needs.
 */
package me.zenrator.android.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.zenrator.sdk.android.masques.model.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CatalogDatabase;
import unnamed.EffectTypeDetector;
import unnamed.EffectTypeDetector.EffectType;
import unnamed.FileHelper;

/** The rules the effects jobs rest on: catalogue storage, effect type detection, unpacking. */
@RunWith(RobolectricTestRunner.class)
public class EffectsRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void catalogueUpsertKeepsLocalStateAndFavouritesListNewestFirst() {
        // init has to run before getInstance.
        CatalogDatabase.init(app);
        CatalogDatabase db = CatalogDatabase.getInstance();
        db.saveCategoryContents("fun", Arrays.asList(content("a", "A", 0), content("b", "B", 2), content("c", "C", 1)));
        // The device-side state of b: version 2 is downloaded into /effects/b.
        db.updateAssetVersion("b", 2, "/effects/b");
        db.setFavorite("a", true);
        db.setFavorite("b", true);
        db.setFavorite("c", true);
        // Favourites come out newest first: set in the order a, b, c, they list as c, b, a.
        assertEquals(Arrays.asList("c", "b", "a"), db.getFavoriteIds());

        // a newer listing updates what the server sends and keeps what the device knows
        db.saveCategoryContents("fun", Arrays.asList(content("b", "B2", 3)));
        Content b = db.getContent("b");
        assertEquals("B2", b.getTitle());
        // The version on the device stays 2 while the listing offers 3, so a download is required.
        assertEquals(2, b.getExistingVersion());
        assertEquals("/effects/b", b.getEffect_asset_folder());
        assertEquals(Arrays.asList("c", "b", "a"), db.getFavoriteIds());
        assertTrue(b.isDownloadRequired());
        // a, missing from the newer listing, is still stored; its saved version 0 reads back as 1.
        assertEquals(1, db.getContent("a").getEffect_version());

        db.setFavorite("b", false);
        assertEquals(Arrays.asList("c", "a"), db.getFavoriteIds());
        db.setFavorite("b", true);
        // Removing and adding a favourite again moves it to the front.
        assertEquals(Arrays.asList("b", "c", "a"), db.getFavoriteIds());
    }

    @Test
    public void typeDetectionPrefersTheEditorDocument() throws IOException {
        // With both files present the editor document decides the type.
        assertEquals(EffectType.EditorEffectType, EffectTypeDetector.detectFileType(folder("both", "scene.json", "main.json")));
        assertEquals(EffectType.AssetEffectType, EffectTypeDetector.detectFileType(folder("scene", "scene.json")));
        // Neither file gives InvalidType.
        assertEquals(EffectType.InvalidType, EffectTypeDetector.detectFileType(folder("none", "hat.png")));
    }

    @Test
    public void unzipUnpacksTheArchiveAndRefusesEntriesLeavingTheFolder() throws IOException {
        String masques = FileHelper.getDataDir(app) + "/masques";
        // The nested entry gets its images folder created while unpacking.
        FileHelper.unzip(zip("good.zip", "scene.json", "images/hat.png"), masques + "/good");
        assertTrue(new File(masques, "good/images/hat.png").exists());

        try {
            // An entry climbing out through ".." makes unzip throw IOException, and nothing is
            // written outside the target folder.
            FileHelper.unzip(zip("evil.zip", "scene.json", "../evil2/escaped.txt"), masques + "/evil");
            fail("an entry outside the folder was unpacked");
        } catch (IOException expected) {
        }
        assertFalse(new File(masques, "evil2/escaped.txt").exists());
    }

    private static Content content(String id, String title, int version) {
        Content content = new Content();
        content.setFilter_id(id);
        content.setTitle(title);
        content.setEffect_version(version);
        content.setMax_faces_support(1);
        return content;
    }

    private File folder(String name, String... files) throws IOException {
        File folder = new File(app.getCacheDir(), name);
        folder.mkdirs();
        for (String file : files) {
            // Empty files are enough, since detection goes by which names exist.
            new File(folder, file).createNewFile();
        }
        return folder;
    }

    private String zip(String name, String... entries) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // Each entry holds its own name as content, so no entry is empty.
                zip.write(entry.getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return file.getPath();
    }
}
