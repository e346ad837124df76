/*
 * Turns touch events on a view into four swipe callbacks. onTouch passes each event to a
 * GestureDetector, whose FlingListener classifies a fling by its dominant axis. It then calls
 * onSwipeRight, onSwipeLeft, onSwipeDown or onSwipeUp, which subclasses override to act.
 */
package com.pridevio.worldone;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener implements View.OnTouchListener
{
    private final GestureDetector detector;

    public SwipeGestureListener(Context ctx) {
        detector = new GestureDetector(ctx, new FlingListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event, so onTouch returns true and the view keeps
            // receiving the rest of the gesture that a fling needs.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try
            {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Example: a move of 150 px right and 40 px down at 500 px/s horizontally counts
                // as horizontal. It passes both 100 thresholds and calls onSwipeRight. A 90 px
                // move fails the distance check and returns false.
                if (Math.abs(diffX) > Math.abs(diffY))
                {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100)
                    {
                        if (diffX > 0)
                        {
                            onSwipeRight();
                        }
                        else
                        {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }
                else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100)
                {
                    // Screen y grows downward, so a positive diffY is a downward swipe.
                    if (diffY > 0) {
                        onSwipeDown();
                    }
                    else
                    {
                        onSwipeUp();
                    }
                    result = true;
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            return result;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
        throw null;
    }

    public void onSwipeDown() {
    }
}
