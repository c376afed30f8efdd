/*
 * Contract for the presenter behind the single-line card form. It covers showing, hiding and
 * focusing the card number, expiration date and security code parts, the scan button and security
 * code icon, card number padding and scrolling, delayed keyboard display, and the input state
 * codes passed to onStateChanged. The implementation passes many calls straight to the form and
 * adds visibility or mode checks to some.
 */
package de.evlabex.paymentsdk.ui.presenter;

import android.view.View;

public interface CardComponentPresenter {

    void cardNumberRequestFocus();

    void changeVisaIntoLongVisa();

    void checkIfCardSecurityCodeHidden();

    void checkIfCardSecurityCodeIsVisible();

    void checkIfExpirationDateWrapperVisible();

    void clearSecurityCodeForm();

    void disableCardNumberPadding();

    void enableCardNumberPadding();

    void fullScrollLeft();

    void hideExpirationDateForm();

    void hideScanButton();

    void hideSecurityCodeForm();

    void hideSecurityCodeIcon();

    void onScanButtonClicked();

    void onStateChanged(int state);

    void onUIInitialized();

    void prepareSecurityCodeLabel();

    void selectCardSecurityCode();

    void selectExpirationMonth();

    void setExpDateFromScanner(String expDate);

    void setTextColorForExpirationDateFields();

    void showCardNumberForm(boolean requestFocus);

    void showCardSecurityCodeIconIfHidden();

    void showExpirationDateForm(boolean requestFocus, boolean focusYear);

    /**
     * delay is the time in milliseconds before the soft keyboard is requested.
     */
    void showKeyboard(View view, int delay);

    void showScanButton();

    void showSecurityCodeForm(boolean requestFocus);

    void showSecurityCodeIcon();
}
