/*
 * Base effect node holding alpha plus visible, enabled and locked flags that subclasses such as
 * BlendEffect and TextureEffect inherit. Fields start at Java defaults: alpha 0 and every flag
 * false, until set.
 */
package unnamed;

public class EffectNode extends TreeNode {

    private float alpha;
    private boolean visible;
    private boolean enabled;
    private boolean locked;

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
