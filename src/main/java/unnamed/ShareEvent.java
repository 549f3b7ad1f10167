/*
 * Holds a capture's file path, a video flag and an effect id; all three are set only by the
 * constructor and read through getters.
 */
package unnamed;

/**
 * A finished capture to be shared straight back.
 */
public class ShareEvent {
    private String filePath;
    private boolean video;
    private String effectId;

    public ShareEvent(String filePath, boolean video, String effectId) {
        this.filePath = filePath;
        this.video = video;
        this.effectId = effectId;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isVideo() {
        return video;
    }

    public String getEffectId() {
        return effectId;
    }
}
