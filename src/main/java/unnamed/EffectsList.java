package unnamed;

import me.zenrator.android.fragment.BaseEffectsFragment;
import me.zenrator.sdk.android.view.CameraView;

/**
 * One effects list: its fragment type, capture mode, effect provider and category id.
 */
public interface EffectsList {
    BaseEffectsFragment.FragmentType getFragmentType();
    boolean isVideoMode();
    CameraView.EffectProvider getEffectProvider();
    String getCategoryId();
}
