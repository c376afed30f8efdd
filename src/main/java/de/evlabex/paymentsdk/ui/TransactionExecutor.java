package de.evlabex.paymentsdk.ui;

import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;

/**
 * Sends the request a form presenter built for the payment; the payment screen implements it.
 */
public interface TransactionExecutor {

    /**
     * simplePayment is the request built from payment; both are handed on together.
     */
    void makeTransaction(SimplePayment simplePayment, EvlabexPayment payment);
}
