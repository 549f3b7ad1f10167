/*
 * Posted once an effect archive is unpacked and recorded, naming its filter id.
 */
package unnamed;

public class EffectDownloadedEvent {
    private String filterId;

    public EffectDownloadedEvent(String filterId) {
        this.filterId = filterId;
    }

    public String getFilterId() {
        return filterId;
    }
}
