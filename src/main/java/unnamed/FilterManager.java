/*
 * Keeps the user's active effects as an in-memory list with a parallel id list, backed by the
 * CatalogDatabase singleton, and passes category and content queries straight to that database.
 * The full effect set comes from setAllFilters; the first access through ensureLoaded rebuilds the
 * active list from stored favorite ids, and every access then stores any effect of the full set
 * not yet saved, enabling it, putting it first and marking it favorite. Edits keep both lists and
 * the favorite flags in step.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zenrator.sdk.android.masques.model.Category;
import me.zenrator.sdk.android.masques.model.Content;

/**
 * Handles filters database operations.
 */
public class FilterManager {
    /**
     * Null until ensureLoaded or saveEffects fills it; kept in the same order as activeFilterIds.
     */
    private List<FaceEffect> activeFilters;
    private List<FaceEffect> allFilters;
    private List<String> activeFilterIds = new ArrayList<String>();
    /**
     * Changed only through setLoaded; loading in ensureLoaded leaves it untouched.
     */
    private boolean loaded = false;

    public FilterManager() {
    }

    public List<Category> getCategories() {
        return CatalogDatabase.getInstance().getAllCategories();
    }

    public void insertCategories(List<Category> categories) {
        CatalogDatabase.getInstance().insertCategories(categories);
    }

    public void saveCategoryContents(String categoryId, List<Content> contents) {
        CatalogDatabase.getInstance().saveCategoryContents(categoryId, contents);
    }

    public List<Content> getContentsByCategory(String categoryId) {
        return CatalogDatabase.getInstance().getContentsByCategory(categoryId);
    }

    public Content getContent(String filterId) {
        return CatalogDatabase.getInstance().getContent(filterId);
    }

    private void ensureLoaded() {
        if (activeFilters == null) {
            List<String> favoriteIds = CatalogDatabase.getInstance().getFavoriteIds();
            restoreFilters(favoriteIds);
        }
        // Runs on every access, not only the first, so effects added to the full set later are
        // picked up; already stored ones are skipped by the database check.
        applyPendingFilters();
    }

    private List<String> applyPendingFilters() {
        List<FaceEffect> sorted = FilterSorter.sort(allFilters);
        List<String> newlyAdded = new ArrayList<String>();
        if (sorted.size() > 0) {
            // Each new effect is inserted at the front, so a batch ends up reversed: sorted A then
            // B gives an active list starting B, A.
            for (FaceEffect filter : sorted) {
                if (!isStored(filter.getFilterId())) {
                    persistFilter(filter);
                    // An effect already active is still stored and marked favorite but not added
                    // twice.
                    if (!isActive(filter.getFilterId())) {
                        filter.getConfig().setEnabled(true);
                        if (activeFilters == null) {
                            activeFilters = new ArrayList<FaceEffect>();
                        }
                        activeFilters.add(0, filter);
                        activeFilterIds.add(0, filter.getFilterId());
                    }
                    // ensure it's favorite
                    CatalogDatabase.getInstance().setFavorite(filter.getFilterId(), true);
                    newlyAdded.add(filter.getFilterId());
                }
            }
        }
        return newlyAdded;
    }

    public List<FaceEffect> getActiveFilters() {
        ensureLoaded();
        return activeFilters;
    }

    private void persistFilter(FaceEffect filter) {
        CatalogDatabase.getInstance().saveEffect(filter);
    }

    private boolean isStored(String filterId) {
        return CatalogDatabase.getInstance().exists(filterId);
    }

    /**
     * Replaces both in-memory lists with the given order and writes the effects and that favorite
     * order to the database.
     */
    public void saveEffects(List<FaceEffect> effectOrder) {
        activeFilters = new ArrayList<FaceEffect>();
        activeFilterIds = new ArrayList<String>();
        for (FaceEffect filter : effectOrder) {
            filter.getConfig().setEnabled(true);
            activeFilters.add(filter);
            activeFilterIds.add(filter.getFilterId());
        }
        CatalogDatabase.getInstance().saveEffects(effectOrder);
        CatalogDatabase.getInstance().setFavoriteOrder(activeFilterIds);
    }

    public void saveEffect(FaceEffect filter) {
        ensureLoaded();
        // Already-active effects keep their position; only the favorite flag is rewritten.
        if (!isActive(filter.getFilterId())) {
            filter.getConfig().setEnabled(true);
            activeFilters.add(0, filter);
            activeFilterIds.add(0, filter.getFilterId());
        }
        CatalogDatabase.getInstance().setFavorite(filter.getFilterId(), true);
    }

    /**
     * Removal from activeFilters depends on FaceEffect equality. The id list is cleaned up separately
     * by id.
     */
    public void removeFilter(FaceEffect filter) {
        ensureLoaded();
        activeFilters.remove(filter);
        activeFilterIds.remove(filter.getFilterId());
        CatalogDatabase.getInstance().setFavorite(filter.getFilterId(), false);
    }

    public boolean exists(String filterId) {
        if (allFilters != null) {
            for (FaceEffect item : allFilters) {
                if (filterId.equals(item.getFilterId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isActive(String filterId) {
        return activeFilterIds == null ? false : activeFilterIds.contains(filterId);
    }

    private void restoreFilters(List<String> favoriteIds) {
        activeFilters = new ArrayList<FaceEffect>();
        for (String filterId : favoriteIds) {
            // Ids with no match in the full set, including every id when setAllFilters has not
            // been called, are skipped.
            FaceEffect filter = findFilter(filterId);
            if (filter != null) {
                filter.getConfig().setEnabled(true);
                activeFilters.add(filter);
                activeFilterIds.add(filter.getFilterId());
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    private FaceEffect findFilter(String filterId) {
        if (allFilters != null) {
            for (FaceEffect filter : allFilters) {
                if (filterId.equals(filter.getFilterId())) {
                    return filter;
                }
            }
        }
        return null;
    }

    public void setAllFilters(List<FaceEffect> filters) {
        this.allFilters = filters;
    }

    public FaceEffect createFilter(Content filter, Context context) {
        FaceEffect effect = null;
        // An effect already in the full set is reused rather than rebuilt from disk.
        if (exists(filter.getFilter_id())) {
            effect = findFilter(filter.getFilter_id());
        } else {
            // Assets live in a per-id folder under masques in the app data directory, with a
            // trailing separator.
            String path = FileHelper.getDataDir(context) + File.separator + "masques/" + filter.getFilter_id() + File.separator;

            // If the detected type is neither of these, the result stays null.
            switch (EffectTypeDetector.detectFileType(new File(path))) {
                case AssetEffectType:
                    effect = new SceneEffect(context, path, filter.getFilter_id(), false);
                    break;

                case EditorEffectType:
                    filter.setEffect_asset_folder(path);
                    effect = new EditorEffect(context, filter, false);
                    break;
            }
        }

        return effect;
    }

    public void updateAssetVersion(String filterId, int version, String path) {
        CatalogDatabase.getInstance().updateAssetVersion(filterId, version, path);
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
