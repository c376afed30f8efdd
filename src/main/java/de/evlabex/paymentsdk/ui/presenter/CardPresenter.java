package de.evlabex.paymentsdk.ui.presenter;

import de.evlabex.paymentsdk.helpers.CardScannerHelper;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.TransactionExecutor;

/**
 * Contract for the presenter of the full card payment screen. The fragment forwards field events,
 * scanner results and the pay action to it.
 */
public interface CardPresenter {

    void animateCard();

    void cardExpDateTextChanged(String cardExpDate);

    void cardHolderFieldSelected();

    void cardHolderLabelClicked();

    void cardHolderTextChanged(String cardHolder);

    void cardNumberBeforeTextChanged(String cardNumber);

    void cardNumberFieldSelected();

    void cardNumberLabelClicked();

    void cardNumberTextChanged(String cardNumber);

    void checkIfShowMaskedCardNumber();

    void checkIfTransactionReferenced();

    void expDateBeforeTextChanged(boolean hadNoSlash);

    void expDateFieldSelected();

    void expDateFocusGained();

    void expDateLabelClicked();

    void hideScanButton();

    /**
     * Takes the page style and the default style that fills in for its missing values.
     */
    void init(PaymentPageStyle pageStyle, PaymentPageStyle defaultPageStyle, EvlabexPayment payment, String locale);

    /**
     * Hands the transaction to transactionExecutor. The other arguments carry the silent payment
     * choice and the typed card holder, expiry date, security code and card number.
     */
    void makeTransaction(TransactionExecutor transactionExecutor, boolean isSilentPayment, String cardHolder, String cardExp, String cardSecurityCode, String cardNumber);

    void onCardScannerResponse(CardScannerHelper.CardScannerDataBundle dataBundle);

    void onPayButtonClicked();

    void onScanButtonClicked();

    void securityCodeFieldSelected();

    void securityCodeTextChanged(String cardSecurityCode);

    void setupUI();

    void showScanButton();

    void validateCardExpDate(String cardExpDate);

    void validateCardHolder(String cardHolder);

    void validateCardNumber(String cardNumber);

    void validateSecurityCode(String cardSecurityCode);
}
