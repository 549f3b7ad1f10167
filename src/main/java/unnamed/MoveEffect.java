/*
 * Slides a TransformedQuadRenderer's offset in a straight line between two points over a fixed
 * duration, then notifies the listener. start sets the clock and places the quad at the start
 * point at once. apply does nothing before start or after completion.
 */
package unnamed;

public class MoveEffect extends RendererEffect {

    private boolean running = false;
    private long startTime;
    private long durationNanos;

    private float startX;
    private float startY;
    private float endX;
    private float endY;

    public MoveEffect(TransformedQuadRenderer target, String name,
                      long durationMillis, float sx, float sy, float ex, float ey, EffectListener listener) {

        super(target, name);

        // Milliseconds to nanoseconds, matching the System.nanoTime timestamps that apply
        // receives.
        this.durationNanos = durationMillis * 1000000;

        startX = sx;
        startY = sy;
        endX = ex;
        endY = ey;

        this.listener = listener;
    }

    public void start() {

        running = true;
        startTime = System.nanoTime();

        // Elapsed time is zero here, so the quad jumps to the start point; the face argument is
        // unused.
        apply(startTime, null);
    }

    @Override
    public void apply(long timestamp, FaceResult face) {

        if(running) {

            TransformedQuadRenderer quadRenderer = (TransformedQuadRenderer) target;

            long timeElapsed = timestamp - startTime;

            if(timeElapsed <= 0) {

                quadRenderer.setOffset(startX, startY);

            } else if(timeElapsed < durationNanos) {

                // linear interpolation
                float dx = ((durationNanos - timeElapsed) * startX + timeElapsed * endX) / durationNanos;
                // Same weighting for y: going from 0 to 1 over 1000 ms, 250 ms elapsed gives 0.25.
                float dy = ((durationNanos - timeElapsed) * startY + timeElapsed * endY) / durationNanos;

                quadRenderer.setOffset(dx, dy);

            } else {

                quadRenderer.setOffset(endX, endY);

                // Clearing running makes the listener fire once and freezes later calls.
                running = false;

                if(listener != null) {

                    listener.onFinished(target, this);
                }
            }
        }
    }
}
