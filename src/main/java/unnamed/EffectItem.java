package unnamed;

import me.zenrator.android.fragment.BaseEffectsFragment;
import me.zenrator.sdk.android.view.CameraView;

/**
 * One selectable item: its effects mode, enabled state, provider and filter id.
 */
public interface EffectItem {
    BaseEffectsFragment.EffectsMode getEffectsMode();
    boolean isEnabled();
    CameraView.EffectProvider getCameraMode();
    String getEffectFilterId();
}
