/*
 * Operations that a SEPA form view drives: init supplies the styles and payment, UI events such as
 * IBAN edits and scan or pay clicks are passed in, and makeTransaction submits the entered name
 * and IBAN.
 */
package de.evlabex.paymentsdk.ui.presenter;

import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.TransactionExecutor;

public interface SepaPresenter {

    void init(PaymentPageStyle pageStyle, PaymentPageStyle defaultPageStyle, EvlabexPayment payment);

    void makeTransaction(TransactionExecutor transactionExecutor, boolean wasSilentPaymentMade, String firstName, String lastName, String iban);

    void onAgreementSwitchCheckChanged();

    void onFocusLostIban(String text);

    void onIbanTextChanged(String text);

    void onPayButtonClicked();

    void onScanButtonClicked();

    void prepareMerchantName();

    void setupUI();

}
