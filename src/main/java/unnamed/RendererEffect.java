/*
 * Subclasses implement apply to change their target renderer from one face result, and callers may
 * pass a whole tracked list to applyToFirst. The listener stays null until setListener is called.
 */
package unnamed;

import java.util.List;

/**
 * Base class for animations that drive a BaseRenderer from face tracking results.
 */
public abstract class RendererEffect {

    protected String name;
    protected BaseRenderer target;
    protected EffectListener listener;

    public RendererEffect(BaseRenderer target, String name) {

        this.target = target;
        this.name = name;
    }

    public void setListener(EffectListener listener) {

        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public abstract void apply(long timestamp, FaceResult face);

    /**
     * Applies to the first face only. Does nothing when the list is null or empty.
     */
    public void applyToFirst(long timestamp, List<FaceResult> faces) {

        if(faces != null && faces.size() > 0) {

            apply(timestamp, faces.get(0));
        }
    }
}
