/*
 * Tells which effect format a folder holds from the marker file in it: main.json marks an editor
 * effect, scene.json an asset effect, and neither gives InvalidType.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;

public class EffectTypeDetector {

    /**
     * Returns at the first marker in listing order, so with both files present the listing order
     * decides, whereas detectFileType always prefers main.json; an IOException from listing ends
     * in InvalidType.
     */
    public static EffectType detectAssetType(AssetManager manager, String path) {
        try {
            String[] files = manager.list(path);
            for (String file : files) {
                if (file.equals("main.json")) {
                    return EffectType.EditorEffectType;
                } else if (file.equals("scene.json")) {
                    return EffectType.AssetEffectType;
                }
            }
        } catch (IOException e) {
        }
        return EffectType.InvalidType;
    }

    public static EffectType detectFileType(File folder) {
        if (fileExists(folder, "main.json")) {
            return EffectType.EditorEffectType;
        } else if (fileExists(folder, "scene.json")) {
            return EffectType.AssetEffectType;
        }
        return EffectType.InvalidType;
    }

    private static boolean fileExists(File parent, String file) {
        return (new File(parent, file)).exists();
    }

    public enum EffectType {
        AssetEffectType, EditorEffectType, InvalidType
    }
}
