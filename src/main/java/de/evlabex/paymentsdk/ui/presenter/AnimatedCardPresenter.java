/*
 * Presenter contract with a single action: animating the card back.
 */
package de.evlabex.paymentsdk.ui.presenter;

public interface AnimatedCardPresenter {

    void animateCardBack();

}
