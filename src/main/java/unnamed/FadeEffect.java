/*
 * Animates the target program's scale linearly from a start value to an end value over a set
 * duration. start stamps the clock, and apply computes the value from each frame's timestamp. The
 * listener hears once when the end is reached.
 */
package unnamed;

import java.util.List;

public class FadeEffect extends NoOpEffect {

    private long startNanos;
    private long durationNanos;
    private float startValue;
    private float endValue;

    private boolean started;

    public FadeEffect(BaseRenderer target, String name) {

        super(target, name);
    }

    @Override
    public void start() {

        // A repeated start while running keeps the first start time.
        if(!started) {

            started = true;
            startNanos = System.nanoTime();
        }
    }

    @Override
    public void apply(long timestamp, FaceResult face) {

        if(face != null) {

            float currentValue;
            long timeElapsed = timestamp - startNanos;

            boolean finished = false;

            if (timeElapsed < 0) {

                currentValue = startValue;

            } else if (timeElapsed < durationNanos) {

                // Linear step: going from 1.0 to 2.0 over 1e9 ns, 0.25e9 ns elapsed gives 0.25e9 *
                // 1.0 / 1e9 + 1.0 = 1.25.
                currentValue = timeElapsed * (endValue - startValue) / durationNanos + startValue;

            } else {

                currentValue = endValue;
                finished = true;
            }

            target.getProgram().setScale(currentValue);

            // started guards the callback, so later frames hold endValue without firing again.
            if(finished && started) {

                if(listener != null) {
                    listener.onFinished(target, this);
                }

                started = false;
            }
        }
    }

    public void setAnimation(long durationNanos, float startValue, float endValue) {

        // Invalid arguments are ignored silently, keeping the previous animation values.
        if((durationNanos > 0) && (startValue >= 0) && (endValue >= 0)) {

            this.durationNanos = durationNanos;
            this.startValue = startValue;
            this.endValue = endValue;
        }
    }

    @Override
    public void applyToFirst(long timestamp, List<FaceResult> faces) {

        super.applyToFirst(timestamp, faces);
    }
}
