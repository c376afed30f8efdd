/*
 * Callbacks from the card validator: four report a failed field with an int message from
 * PaymentPageStyle, and four ask the view to focus a field.
 */
package de.evlabex.paymentsdk.helpers.validator;

public interface CardInputValidatorResponseListener {

    void onErrorCardHolder(int errorMessage);

    void onErrorCardNumber(int errorMessage);

    void onErrorExpDate(int errorMessage);

    void onErrorSecurityCode(int errorMessage);

    void requestFocusCardHolder();

    void requestFocusCardNumber();

    void requestFocusExpDate();

    void requestFocusSecurityCode();


}
