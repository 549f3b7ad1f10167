/*
 * Animates a rotation of the target's model transform about an axis and an optional pivot, from a
 * start angle to an end angle, firing the listener once per start. Each apply rebuilds the
 * transform from identity. It translates to the pivot, rotates, translates back, scales by offset,
 * and multiplies by the face transform when useFrameMatrix is set.
 */
package unnamed;

import java.util.List;

public class RotateEffect extends RendererEffect {

    private float[] axis;
    private float startAngle;
    private float endAngle;
    private boolean running;
    private long startNanos;
    private float durationNanos;
    private float[] offset;
    private boolean useFrameMatrix;
    private float[] pivot;

    public RotateEffect(BaseRenderer target, String name) {

        super(target, name);
    }

    public void start() {

        // A second start while running keeps the original start time.
        if(!running) {

            startNanos = System.nanoTime();
            running = true;
        }
    }

    @Override
    public void apply(long timestamp, FaceResult face) {

        if(face != null) {

            Transform transform = target.getModelTransform();
            transform.reset();

            if(pivot != null) {
                transform.translate(pivot[0], pivot[1], pivot[2]);
            }

            float currentAngle;
            long timeElapsed = timestamp - startNanos;

            boolean finished = false;

            if(timeElapsed < 0) {

                currentAngle = startAngle;

            } else if(timeElapsed < durationNanos) {

                // Going from angle 0 to 90 over 1000 ms, 500 ms elapsed gives 500e6 * 90 / 1e9 =
                // 45.
                currentAngle = timeElapsed * (endAngle - startAngle) / durationNanos + startAngle;

            } else {

                currentAngle = endAngle;
                finished = true;
            }

            // axis is read without a check, so setRotation must have succeeded before apply.
            transform.rotate(currentAngle, axis[0], axis[1], axis[2]);

            if(pivot != null) {
                transform.translate(-pivot[0], -pivot[1], -pivot[2]);
            }

            if(offset != null) {
                transform.scale(offset[0], offset[1], offset[2]);
            }

            if(useFrameMatrix) {
                transform.multiply(face.transform);
            }

            // running guards the callback, so frames after the end keep endAngle without firing
            // again.
            if(finished && running) {

                if(listener != null) {
                    listener.onFinished(target, this);
                }

                running = false;
            }
        }
    }

    public void setRotation(float[] axis, float startAngle, float endAngle, float animationDurationMillis) {

        // Invalid arguments are ignored, keeping the earlier values; the float duration keeps 1.5
        // ms as 1500000 ns.
        if(axis != null && axis.length == 3 && animationDurationMillis > 0) {

            this.axis = axis;
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            this.durationNanos = animationDurationMillis * 1000000;
        }
    }

    public void setUseFrameMatrix(boolean use) {

        useFrameMatrix = use;
    }

    public void setOffset(float value) {

        // The single value becomes all three scale factors used in apply.
        offset = new float[] { value, value, value };
    }

    public void setPivot(float[] pivot) {
        if(pivot != null && pivot.length == 3) {
            this.pivot = pivot;
        }
    }

    @Override
    public void applyToFirst(long timestamp, List<FaceResult> faces) {

        super.applyToFirst(timestamp, faces);
    }
}
