package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The installed effects: one folder per filter id under masques/ in the data folder, where
 * GetEffectRequest unpacks a downloaded effect.
 */
public class EffectStorage {

    static File getEffectsDir(Context context) {
        return new File(FileHelper.getDataDir(context) + File.separator + "masques");
    }

    public static boolean isInstalled(Context context, String filterId) {
        return new File(getEffectsDir(context), filterId).isDirectory();
    }

    /**
     * Removes the effect's folder and its recorded version, so the catalogue offers it for
     * download again.
     */
    public static void delete(Context context, String filterId) {
        File folder = new File(getEffectsDir(context), filterId);
        deleteFiles(folder);
        AppComponent.getInstance(context).getFilterManager().updateAssetVersion(filterId, 0, folder.getPath());
    }

    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
