/*
 * Download percentage, 0 to 100, for one effect's filter id; a failed download also posts 100.
 */
package unnamed;

public class DownloadProgressEvent {
    private String filterId;
    private int progress;

    public DownloadProgressEvent(int progress, String filterId) {
        this.filterId = filterId;
        this.progress = progress;
    }

    public String getFilterId() {
        return filterId;
    }

    public int getProgress() {
        return progress;
    }
}
