/*
 * Callbacks SepaInputValidator uses: error methods get a PaymentPageStyle string resource id, and
 * focus methods take no arguments.
 */
package de.evlabex.paymentsdk.helpers.validator;

public interface SepaInputValidatorResponseListener {

    void requestFocusFirstName();
    void requestFocusLastName();
    void requestFocusIban();

    void onErrorFirstName(int messageResource);
    void onErrorLastName(int messageResource);
    void onErrorIban(int messageResource);

}
