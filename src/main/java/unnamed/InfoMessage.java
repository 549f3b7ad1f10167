package unnamed;

import me.zenrator.android.R;

/**
 * Message kinds, each pairing a string resource for the text with a drawable resource for the
 * icon. NONE uses 0 for both, a value Android never assigns to a resource.
 */
public enum InfoMessage {
    NONE(0, 0),
    OPEN_MOUTH(R.string.zenrator_info_open_your_mouth, R.drawable.zenrator_smile_zoom),
    GIVE_A_KISS(R.string.zenrator_info_give_a_kiss, R.drawable.zenrator_kiss),
    SECOND_FACE(R.string.zenrator_info_two_faces, R.drawable.zenrator_smile_zoom),
    SHAKE_HEAD(R.string.zenrator_info_shake_head, R.drawable.zenrator_icon_head);

    private final int infoText;
    private final int icon;

    InfoMessage(int text, int icon) {
        this.infoText = text;
        this.icon = icon;
    }

    public int getInfoText() {
        return this.infoText;
    }

    public int getIcon() {
        return this.icon;
    }
}
