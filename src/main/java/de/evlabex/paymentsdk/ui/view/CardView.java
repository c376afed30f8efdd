/*
 * Declares the calls a card form must answer for CardPresenterImpl. They cover building the UI in
 * full or for the security code alone, formatting, completing and clearing errors on number,
 * expiry and security code, showing or hiding the scan button, masked numbers and starting a
 * silent payment. Extending UIView brings the colours, amount label, cancel and progress dialog
 * along.
 */
package de.evlabex.paymentsdk.ui.view;

import de.evlabex.paymentsdk.helpers.card.CardType;
import de.evlabex.paymentsdk.models.PaymentPageStyle;

import java.util.Set;

/**
 * The card payment form as CardPresenterImpl drives it.
 */
public interface CardView extends UIView {

    void adjustUnknownCardNumber(String cardNumber, Set<CardType> types);

    void cardHolderClearError();

    void cardNumberComplete(boolean isDateValid);

    void cardNumberInvalid();

    void cardNumberSetDefaultColor();

    void cardNumberSetText(String cardNumber);

    void disablePayButton();

    void expDateClearError();

    void expDateComplete();

    void expDateSetDate(String expDate);

    void formatCardNumber(String cardNumber, int[] blockSizes);

    void hideAmount();

    void hideCardHolderField();

    void hideCardNumberField();

    void hideScanButton();

    void initDatePicker(PaymentPageStyle style);

    void invokeSilentPayment();

    void onErrorParentTransactionIDNotSet();

    void secCodeComplete();

    void secCodeSetText(String securityCode);

    void securityCodeClearError();

    void setIconForCardNumber(int drawableRes);

    void setSecurityCodeIsRequired(boolean isRequired);

    void setupSecurityCodeOnlyUI(PaymentPageStyle style, PaymentPageStyle defaultStyle);

    void setupWholeUI(PaymentPageStyle style, PaymentPageStyle defaultStyle);

    void showMaskedCardNumber(String maskedCardNumber);

    void showScanButton();

    void startScanner(String locale);

    void updateSecurityCodeHint(CardType cardType);

    void validateUserInput(PaymentPageStyle style, boolean securityCodeOnly, boolean cardHolderRequired);
}
