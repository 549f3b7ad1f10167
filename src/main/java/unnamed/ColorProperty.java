/*
 * Effect property holding one color as a plain int.
 */
package unnamed;

public class ColorProperty extends EffectProperty {

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
