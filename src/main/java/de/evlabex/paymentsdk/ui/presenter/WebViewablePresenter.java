/*
 * Two-step contract: init receives the page style and payment, then makeTransaction submits that
 * payment through the given executor.
 */
package de.evlabex.paymentsdk.ui.presenter;

import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.TransactionExecutor;

public interface WebViewablePresenter {

    void init(PaymentPageStyle pageStyle, EvlabexPayment payment);

    void makeTransaction(TransactionExecutor transactionExecutor);

}
