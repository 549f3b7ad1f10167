/*
 * Holds one lazily built FilterManager per application context. getInstance replaces the singleton
 * when the application context differs, and getFilterManager builds the manager on its first call:
 * database init, then the manager, then the effect list. Built-in effects come from asset folders
 * typed by EffectTypeDetector. Downloaded ones are folders under the data directory, looked up in
 * the manager's catalogue content. Both methods are synchronized, so concurrent first calls build
 * only one manager.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import me.zenrator.sdk.android.masques.model.Content;

/**
 * The application's shared parts: the FilterManager over the catalogue database, filled with the
 * built-in effects from the assets folder "masques" and the downloaded ones.
 */
public class AppComponent {
    private static AppComponent instance;

    private final Context context;
    private FilterManager filterManager;

    private AppComponent(Context context) {
        this.context = context;
    }

    // One per application object, so a restarted application starts afresh.
    public static synchronized AppComponent getInstance(Context context) {
        // Compared by identity with the stored application context; a new instance drops the old
        // FilterManager along with the old instance.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AppComponent(application);
        }
        return instance;
    }

    public synchronized FilterManager getFilterManager() {
        if (filterManager == null) {
            // The database is initialised before the manager is made, and the manager is assigned
            // before loadEffects runs, because loadEffects calls filterManager.getContent and
            // createFilter.
            CatalogDatabase.init(context);
            filterManager = new FilterManager();
            filterManager.setAllFilters(loadEffects());
        }
        return filterManager;
    }

    private List<FaceEffect> loadEffects() {
        List<FaceEffect> filters = new ArrayList<FaceEffect>();
        try {
            // Each entry is an effect folder; some hosts list the files below them instead.
            Set<String> names = new TreeSet<String>();
            for (String entry : context.getAssets().list("masques")) {
                // The TreeSet removes duplicates and sorts, so the entries a/x.png and a/y.png
                // both give a.
                names.add(entry.split("/")[0]);
            }
            for (String name : names) {
                String folder = "masques/" + name;
                // Effect types other than the two handled add nothing.
                switch (EffectTypeDetector.detectAssetType(context.getAssets(), folder)) {
                    case AssetEffectType:
                        filters.add(new SceneEffect(context, folder, name, true));
                        break;
                    case EditorEffectType:
                        Content content = new Content();
                        content.setFilter_id(name);
                        content.setEffect_asset_folder(folder);
                        filters.add(new EditorEffect(context, content, true));
                        break;
                }
            }
        } catch (IOException e) {
            // A listing failure drops only the built-in effects; the downloaded ones are still
            // loaded below.
            Log.e("AppComponent", "cannot list built-in effects: " + e.getMessage());
        }
        // Downloaded effects join them, so that favourites among them are found after a restart.
        File[] folders = new File(FileHelper.getDataDir(context), "masques").listFiles();
        // listFiles gives null when the folder is missing or unreadable, and then no downloaded
        // effects are added.
        if (folders != null) {
            for (File folder : folders) {
                Content content = filterManager.getContent(folder.getName());
                // Folders with no catalogue content, or whose filter cannot be made, are skipped.
                FaceEffect filter = content == null ? null : filterManager.createFilter(content, context);
                if (filter != null) filters.add(filter);
            }
        }
        return filters;
    }
}
