/*
 * Turns a touch's horizontal travel between down and up into either a swipe or a click for a
 * HorizontalSwipeListener; vertical movement is ignored.
 */
package de.evlabex.paymentsdk.ui.widgets.cardform.animated;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import de.evlabex.paymentsdk.helpers.ui.HorizontalSwipeListener;

public class HorizontalSwipeDetector implements View.OnTouchListener
{
    private float downX;
    private float swipeThreshold;
    private float clickTolerance;
    private HorizontalSwipeListener listener;

    public HorizontalSwipeDetector(HorizontalSwipeListener listener, float density)
    {
        // Thresholds in pixels, rounded from 50dp and 10dp. At density 2, a swipe needs more than
        // 100.5px of travel and a click less than 20.5px.
        this.swipeThreshold = 50 * density + 0.5f;
        this.clickTolerance = 10 * density + 0.5f;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (MotionEventCompat.getActionMasked(event))
        {
            case MotionEvent.ACTION_DOWN:
            {
                downX = event.getX();
                // Consuming the down event keeps the later up event coming to this listener.
                return true;
            }
            case MotionEvent.ACTION_UP:
            {
                float distanceX = event.getX() - downX;
                // Travel between the two limits counts as neither a swipe nor a click. A swipe
                // also ends with a false return.
                if ((distanceX < -swipeThreshold) || (distanceX > swipeThreshold))
                {
                    listener.onHorizontalSwipe();
                }
                else if ((distanceX < clickTolerance) && (distanceX > -clickTolerance))
                {
                    return listener.handleClickEvent((int) event.getX(), (int) event.getY());
                }
            }
        }
        return false;
    }

}
