/*
 * A ScrollView that leaves horizontal drags to its children. It intercepts a touch only when the
 * ScrollView itself would and the gesture detector sees a scroll that moves more vertically than
 * horizontally.
 */
package de.evlabex.paymentsdk.ui.widgets.cardform.animated;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private GestureDetector swipeDetector;

    class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
            // For example, dX 5 with dY 20 counts as vertical, while dX 20 with dY 5 does not.
            return Math.abs(dY) > Math.abs(dX);
        }
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeDetector = new GestureDetector(context, new VerticalScrollListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (super.onInterceptTouchEvent(ev) && swipeDetector.onTouchEvent(ev));
    }
}
