/*
 * Process-wide registry of effect downloads in flight, keyed by filter id, so callers can ask
 * whether an effect is downloading and how far it has got.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadTracker {

    private static volatile DownloadTracker instance;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why each method checks for null
     * first; adding an id again replaces the earlier request.
     */
    private ConcurrentHashMap<String, GetEffectRequest> effectTasks = new ConcurrentHashMap<>();

    public static DownloadTracker getInstance() {
        DownloadTracker localInstance = instance;
        if (localInstance == null) {
            synchronized (DownloadTracker.class) {
                localInstance = instance;
                if (localInstance == null) instance = localInstance = new DownloadTracker();
            }
        }
        return localInstance;
    }

    private DownloadTracker () {}

    public void addTask (String filterId, GetEffectRequest task) {
        if (filterId != null && task != null) effectTasks.put(filterId, task);
    }

    public void removeTask(String filterId) {
        if (filterId != null) effectTasks.remove(filterId);
    }

    public boolean hasTask (String filterId) {
        return filterId != null && effectTasks.containsKey(filterId);
    }

    /**
     * Returns 0 for a null or unknown id, the same value as a download that has just started.
     */
    public int getTaskProgress(String filterId) {
        if (filterId != null) {
            GetEffectRequest task = effectTasks.get(filterId);
            if (task != null) return task.getProgress();
        }

        return 0;
    }
}
