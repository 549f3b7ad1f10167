/*
 * Camera message carried on the event bus: a type plus whichever payload fields the chosen
 * constructor fills, the rest staying null, false or 0.
 */
package unnamed;

public class CameraEvent {
    private CameraEventType type;
    private String text;
    private String secondaryText;
    private boolean flag;
    private int index;
    private String effectKey;

    public CameraEvent(CameraEventType type) {
        this.type = type;
    }

    /**
     * Sets flag and text only; secondaryText, index and effectKey keep their defaults.
     */
    public CameraEvent(CameraEventType type, boolean flag, String text) {
        this.type = type;
        this.flag = flag;
        this.text = text;
    }

    public CameraEvent(CameraEventType type, String text, String secondaryText) {
        this.type = type;
        this.text = text;
        this.secondaryText = secondaryText;
    }

    /**
     * The effects adapter uses this for UPDATE_CURRENT_EFFECT, passing the adapter position and
     * the effect's filter id.
     */
    public CameraEvent(CameraEventType type, int index, String effectKey) {
        this.type = type;
        this.index = index;
        this.effectKey = effectKey;
    }

    public CameraEventType getType() {
        return type;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getText() {
        return text;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public int getIndex() {
        return index;
    }

    public String getEffectKey() {
        return effectKey;
    }

    /**
     * The type decides which getters carry meaning for a given event.
     */
    public enum CameraEventType {
        START_RECORD, STOP_RECORD, UPDATE_CURRENT_EFFECT, TAKE_SCREENSHOT, IMAGE_PICKER_PREPARED
    }
}
