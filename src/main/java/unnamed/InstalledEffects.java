package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The filter ids of the effects installed in EffectStorage, sorted.
 */
public class InstalledEffects {

    public static List<String> load(Context context) {
        List<String> filterIds = new ArrayList<>();
        File[] folders = EffectStorage.getEffectsDir(context).listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (folder.isDirectory()) {
                    filterIds.add(folder.getName());
                }
            }
        }
        Collections.sort(filterIds);
        return filterIds;
    }
}
