/*
 * Declares what the SEPA form must answer: IBAN errors, the mandate agreement text and signed
 * date, setting the IBAN, the scanner, keyboard and pay button, and starting the silent payment.
 * UIView adds colours and the amount label.
 */
package de.evlabex.paymentsdk.ui.view;

import de.evlabex.paymentsdk.models.PaymentPageStyle;

/**
 * The SEPA form as SepaPresenterImpl drives it.
 */
public interface SepaView extends UIView {

    void clearErrorAgreement(int textColor);

    void disablePayButton();

    void displayErrorIban(int errorMessageResourceId, int defaultErrorMessageResourceId);

    void hideKeyboard();

    void invokeSilentPayment();

    void onErrorMerchantNameNotSet();

    void setAgreementText(String merchantName);

    void setIban(String iban);

    void setSignedDate(String signedDate);

    void setupUI(PaymentPageStyle style, PaymentPageStyle defaultStyle);

    void startScanner();

    void validateUserInput(PaymentPageStyle paymentStyle);
}
