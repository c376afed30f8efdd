/*
 * Builds preconfigured LayoutTransition objects that animate children being added, removed or
 * resized in a ViewGroup. Both factory methods enable all five transition types and set a stagger,
 * interpolator, start delay and duration for each type. Each call returns a new instance, so
 * containers share no animation state. The two methods differ only in APPEARING: the second
 * staggers and delays appearing views by 100 ms, accelerates them and stretches their duration
 * from 150 to 250 ms.
 */
package de.evlabex.paymentsdk.helpers.ui;

import android.animation.LayoutTransition;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class AnimationHelper {

    /**
     * Every type starts immediately and decelerates; siblings moving to new positions take 250 ms,
     * and a view appearing or disappearing takes 150 ms.
     */
    public static LayoutTransition getLayoutTransition() {
        LayoutTransition transitioner = new LayoutTransition();
        // CHANGING, which animates layout changes not caused by adding or removing children, is
        // off by default in LayoutTransition, so it must be enabled explicitly.
        transitioner.enableTransitionType(LayoutTransition.CHANGING);
        transitioner.enableTransitionType(LayoutTransition.APPEARING);
        transitioner.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transitioner.enableTransitionType(LayoutTransition.DISAPPEARING);
        transitioner.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        // Zero stagger makes all affected children animate together instead of one after another.
        transitioner.setStagger(LayoutTransition.APPEARING, 0);
        transitioner.setStagger(LayoutTransition.CHANGE_APPEARING, 0);
        transitioner.setStagger(LayoutTransition.DISAPPEARING, 0);
        transitioner.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 0);
        transitioner.setStagger(LayoutTransition.CHANGING, 0);
        transitioner.setInterpolator(LayoutTransition.APPEARING, new DecelerateInterpolator());
        transitioner.setInterpolator(LayoutTransition.CHANGE_APPEARING, new DecelerateInterpolator());
        transitioner.setInterpolator(LayoutTransition.DISAPPEARING, new DecelerateInterpolator());
        transitioner.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, new DecelerateInterpolator());
        transitioner.setInterpolator(LayoutTransition.CHANGING, new DecelerateInterpolator());
        transitioner.setStartDelay(LayoutTransition.APPEARING, 0);
        transitioner.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        transitioner.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        transitioner.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        transitioner.setStartDelay(LayoutTransition.CHANGING, 0);
        transitioner.setDuration(LayoutTransition.CHANGING, 250);
        transitioner.setDuration(LayoutTransition.CHANGE_APPEARING, 250);
        transitioner.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 250);
        transitioner.setDuration(LayoutTransition.DISAPPEARING, 150);
        transitioner.setDuration(LayoutTransition.APPEARING, 150);

        return transitioner;
    }

    /**
     * An appearing view starts 100 ms late and runs for 250 ms, ending around 350 ms, while
     * siblings finish moving at 250 ms, so most of the new view's change comes after its space has
     * been made.
     */
    public static LayoutTransition getLayoutTransitionWithSlowerAppearing() {
        LayoutTransition transitioner = new LayoutTransition();
        transitioner.enableTransitionType(LayoutTransition.CHANGING);
        transitioner.enableTransitionType(LayoutTransition.APPEARING);
        transitioner.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transitioner.enableTransitionType(LayoutTransition.DISAPPEARING);
        transitioner.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transitioner.setStagger(LayoutTransition.APPEARING, 100);
        transitioner.setStagger(LayoutTransition.CHANGE_APPEARING, 0);
        transitioner.setStagger(LayoutTransition.DISAPPEARING, 0);
        transitioner.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 0);
        transitioner.setStagger(LayoutTransition.CHANGING, 0);
        // The accelerating curve starts slowly and speeds up, the opposite of the decelerating
        // curve used for every other type here.
        transitioner.setInterpolator(LayoutTransition.APPEARING, new AccelerateInterpolator());
        transitioner.setInterpolator(LayoutTransition.CHANGE_APPEARING, new DecelerateInterpolator());
        transitioner.setInterpolator(LayoutTransition.DISAPPEARING, new DecelerateInterpolator());
        transitioner.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, new DecelerateInterpolator());
        transitioner.setInterpolator(LayoutTransition.CHANGING, new DecelerateInterpolator());
        transitioner.setStartDelay(LayoutTransition.APPEARING, 100);
        transitioner.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        transitioner.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        transitioner.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        transitioner.setStartDelay(LayoutTransition.CHANGING, 0);
        transitioner.setDuration(LayoutTransition.CHANGING, 250);
        transitioner.setDuration(LayoutTransition.CHANGE_APPEARING, 250);
        transitioner.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 250);
        transitioner.setDuration(LayoutTransition.DISAPPEARING, 150);
        transitioner.setDuration(LayoutTransition.APPEARING, 250);

        return transitioner;
    }

}
