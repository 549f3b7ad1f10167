/*
 * Renders a text string into a bitmap the size of the viewport, uploads it as a texture and binds
 * it through a quad renderer on each draw. setText and setViewport discard the texture, so the
 * next draw rebuilds it with the new text or size; show starts the time window that isVisible
 * checks.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A line of text shown over the frame for SHOW_NANOS after show(). Its texture is drawn on the
 * render thread at the viewport size, so drawing pauses until the viewport is known.
 */
public class TextOverlay {
    /**
     * Two seconds in nanoseconds, compared against differences of System.nanoTime.
     */
    private static final long SHOW_NANOS = 2000000000L;

    private final Context context;
    private String text;
    private boolean shown;
    private long shownAt;
    private int width;
    private int height;
    private Texture texture;
    private TransformedQuadRenderer quad;
    private RenderState state;

    public TextOverlay(Context context, RenderCallback callback) {
        this.context = context;
    }

    public void setText(String text) {
        this.text = text;
        releaseTexture();
    }

    public void show() {
        shown = true;
        shownAt = System.nanoTime();
    }

    public boolean isVisible() {
        // Without text nothing is ever visible; after SHOW_NANOS it stays invisible until show is
        // called again.
        return shown && text != null && System.nanoTime() - shownAt < SHOW_NANOS;
    }

    public boolean isPaused() {
        return isVisible() && (width == 0 || height == 0);
    }

    public void setViewport(int width, int height) {
        this.width = width;
        this.height = height;
        releaseTexture();
    }

    public void draw() {
        if (texture == null) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            // Text height scales with the viewport: a height of 640 gives 32 px.
            paint.setTextSize(height / 20f);
            paint.setTextAlign(Paint.Align.CENTER);
            // The y coordinate is the baseline, so the text sits just above the vertical center,
            // centered horizontally.
            new Canvas(bitmap).drawText(text, width / 2f, height / 2f, paint);

            texture = new Texture(false, false);
            texture.load(new BitmapTextureData(bitmap));
            quad = new TransformedQuadRenderer(new DeviceConfig());
            quad.setProgram(SceneFactory.createScene(texture));
            quad.setup(context);
            state = new RenderState(width, height, width, height, 0);
        }
        quad.bindState(state);
    }

    private void releaseTexture() {
        if (texture != null) {
            quad.setup(null);
            texture.delete();
            // draw checks only texture, so nulling it makes the next draw build the quad and state
            // again as well.
            texture = null;
            quad = null;
        }
    }
}
