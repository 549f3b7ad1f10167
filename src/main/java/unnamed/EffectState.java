/*
 * Mutable runtime state for one effect: named renderer objects and animations, the current face
 * and its points, an active flag and start and stop times. The changed flag is a one-shot signal.
 * setActive raises it and consumeChanged reports it and lowers it, so each call to setActive is
 * seen once by the code that polls it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class EffectState
{
    public EffectState()
    {
    }

    /**
     * The getters return these maps themselves, so changes made by callers change this state
     * directly.
     */
    private final Map<String, BaseRenderer> objects = new HashMap<>();
    private final Map<String, RendererEffect> animations = new HashMap<>();
    private FaceResult face;
    private float[] points;
    private boolean changed = false;
    private boolean active;
    private long startTime;
    private long stopTime;

    /**
     * Empties only the object and animation maps; face, points, flags and times are kept.
     */
    public void clear()
    {
        objects.clear();
        animations.clear();

    }

    public Map<String, BaseRenderer> getObjects()
    {
        return objects;
    }

    public Map<String, RendererEffect> getAnimations()
    {
        return animations;
    }

    public void putAnimation(String key, RendererEffect value)
    {
        animations.put(key, value);
    }

    public void putObject(String key, BaseRenderer value)
    {
        objects.put(key, value);
    }


    public float[] getPoints()
    {
        return points;
    }

    public void setPoints(float[] points)
    {
        this.points = points;
    }

    public FaceResult getFace()
    {
        return face;
    }

    public void setFace(FaceResult face)
    {
        this.face = face;
    }



    /**
     * Returns true at most once after any number of setActive calls. Two setActive calls followed
     * by two consumes give true and then false.
     */
    public boolean consumeChanged()
    {
        boolean result = false;
        if (changed)
        {
            changed = false;
            result = true;
        }

        return result;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean _active)
    {
        // Raised even when the new value equals the old one, so calling setActive(true) again
        // still signals a change.
        this.changed = true;
        this.active = _active;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime)
    {
        this.stopTime = stopTime;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getStopTime()
    {
        return stopTime;
    }
}
