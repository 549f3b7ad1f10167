/*
 * Binding that also stores x and y offsets and a font name, set only.
 */
package unnamed;

public class TextBinding extends PropertyBinding {

    private float offsetX;
    private float offsetY;
    private String fontName;

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
}
