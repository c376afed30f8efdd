/*
 * Styling hooks for a payment form: back button, input background and amount label.
 */
package de.evlabex.paymentsdk.ui.presenter;

public interface UIPresenter {

    void setBackButtonColor();

    void setInputBackground();

    void setupAmountLabel();

}
