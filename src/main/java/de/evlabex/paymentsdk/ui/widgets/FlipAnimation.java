package de.evlabex.paymentsdk.ui.widgets;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view over around its vertical axis: halfway through, the "from" view is hidden and the
 * "to" view shown. Start it on the parent that holds both views.
 */
public class FlipAnimation extends Animation {

    private final boolean forward;
    private Camera camera;
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private boolean viewsSwapped;

    /**
     * @param duration length in milliseconds
     * @param forward  true turns the view one way, false the other way
     */
    public FlipAnimation(int duration, boolean forward) {
        this.forward = forward;
        setDuration(duration);
        // The rotation is not kept after the end. The final state is the visibility left by
        // swapViews.
        setFillAfter(false);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Makes sure the views are swapped even if no frame past the halfway point was
                // drawn.
                swapViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setViews(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        // Resetting the flag lets one instance be reused for the next flip.
        this.viewsSwapped = false;
    }

    public View getFromView() {
        return fromView;
    }

    /**
     * Ends the animation at once with the "to" view shown.
     */
    public void finish() {
        swapViews();
        // Swaps before cancelling; the swap that onAnimationEnd then attempts is a no-op.
        cancel();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        // Animation calls initialize before applyTransformation, so camera is set by the first
        // frame.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        // The second half turns back from -90 to 0 so the new view faces front, not mirrored. At
        // 0.25 the angle is 45; at 0.75 it is 135 - 180 = -45.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            swapViews();
        }
        if (!forward) {
            degrees = -degrees;
        }

        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Rotates around the view centre: the centre is moved to the origin, rotated, then moved
        // back.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    private void swapViews() {
        if (!viewsSwapped && fromView != null && toView != null) {
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
            viewsSwapped = true;
        }
    }
}
