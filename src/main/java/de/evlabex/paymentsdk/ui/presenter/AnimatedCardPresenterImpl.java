/*
 * Passes animateCardBack straight to the AnimatedCardView given to the constructor and keeps no
 * other state.
 */
package de.evlabex.paymentsdk.ui.presenter;

import de.evlabex.paymentsdk.ui.view.AnimatedCardView;

public class AnimatedCardPresenterImpl implements AnimatedCardPresenter {

    AnimatedCardView animatedCardView;

    public AnimatedCardPresenterImpl(AnimatedCardView animatedCardView) {
        this.animatedCardView = animatedCardView;
    }

    @Override
    public void animateCardBack() {
        animatedCardView.animateCardBack();
    }
}
