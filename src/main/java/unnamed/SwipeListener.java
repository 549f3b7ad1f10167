/*
 * Turns a view's raw touch events into swipe and tap callbacks: onTouch hands every event to one
 * GestureDetector, whose listener decides which abstract method to call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal fling reports a swipe; a tap reports the square of AREA_SIZE pixels around it.
 */
public abstract class SwipeListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private static final int AREA_SIZE = 100;

    private final GestureDetector gestureDetector;

    public SwipeListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouch return true for it, so the view keeps
                // sending the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = (int) e.getX(), y = (int) e.getY();
                // Example: a tap at (200, 200) gives the rectangle (150, 150, 250, 250); near an
                // edge the rectangle can reach negative coordinates.
                onTouchArea(new Rect(x - AREA_SIZE / 2, y - AREA_SIZE / 2, x + AREA_SIZE / 2, y + AREA_SIZE / 2));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                // The move must be more horizontal than vertical, longer than 100 px and faster
                // than 100 px/s; a fling from x 300 to x 100 has dx -200 and calls onSwipeLeft.
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY())
                        && Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeRight();

    public abstract void onSwipeLeft();

    public abstract void onTouchArea(Rect area);
}
