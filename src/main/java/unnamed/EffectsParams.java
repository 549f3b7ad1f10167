package unnamed;

import me.zenrator.android.fragment.BaseEffectsFragment;

/**
 * Either a finished capture for the result screen, or the list state of an effects fragment.
 */
public class EffectsParams {
    private boolean video;
    private String resultUri;
    private String effectName;
    private BaseEffectsFragment.FragmentType fragmentType;
    private String categoryId;
    private int position;
    private int scrollOffset;
    private String selectedEffectId;

    public EffectsParams(boolean video, String resultUri, String effectName,
                         BaseEffectsFragment.FragmentType fragmentType, String categoryId) {
        this.video = video;
        this.resultUri = resultUri;
        this.effectName = effectName;
        this.fragmentType = fragmentType;
        this.categoryId = categoryId;
    }

    public EffectsParams(int position, int scrollOffset, String selectedEffectId,
                         BaseEffectsFragment.FragmentType fragmentType, String categoryId) {
        this.position = position;
        this.scrollOffset = scrollOffset;
        this.selectedEffectId = selectedEffectId;
        this.fragmentType = fragmentType;
        this.categoryId = categoryId;
    }

    public boolean isVideo() {
        return video;
    }

    public String getResultUri() {
        return resultUri;
    }

    public String getEffectName() {
        return effectName;
    }

    public BaseEffectsFragment.FragmentType getFragmentType() {
        return fragmentType;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
