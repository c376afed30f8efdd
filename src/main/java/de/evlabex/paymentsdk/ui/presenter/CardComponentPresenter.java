package de.evlabex.paymentsdk.ui.presenter;

import android.view.View;

/**
 * Commands for the single-line card form component.
 */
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

    /**
     * Takes one of the form's numeric input-state codes and feeds it into the field validity
     * tracking.
     */
    void onStateChanged(int state);

    void onUIInitialized();

    void prepareSecurityCodeLabel();

    void selectCardSecurityCode();

    void selectExpirationMonth();

    void setExpDateFromScanner(String expDate);

    void setTextColorForExpirationDateFields();

    void showCardNumberForm(boolean animate);

    void showCardSecurityCodeIconIfHidden();

    /**
     * The implementation passes both flags to the card form in this order.
     */
    void showExpirationDateForm(boolean isAnimated, boolean isAnimated2);

    /**
     * time is the delay in milliseconds before the soft keyboard is requested.
     */
    void showKeyboard(View view, int time);

    void showScanButton();

    void showSecurityCodeForm(boolean showSecurity);

    void showSecurityCodeIcon();
}
