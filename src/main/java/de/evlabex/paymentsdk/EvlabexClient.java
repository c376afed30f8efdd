package de.evlabex.paymentsdk;

import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexPayment;

/**
 * Results of both calls arrive through the listener's onResponse or onError.
 */
public interface EvlabexClient {
    /**
     * Executes @EvlabexPayment transaction of valid type (via setting @TransactionBundle.transactionType in it)
     *
     * @param payment           Any valid Payment object from the SDK models group.
     * @param pageStyle         In case of 3DS authorization page, this style will be used if not null..
     * @param responseListener  Listener for the response.
     * @see EvlabexPayment
     */
    void makePayment(EvlabexPayment payment, PaymentPageStyle pageStyle, EvlabexResponseListener responseListener);

    /**
     * This method provides a possibility to check consumer payment parameters
     * (for example card data) without actual placing an order.
     *
     * Usage scenario: checking payment data validity before catalog,
     * major purchases, etc.
     *
     * @param payment           Any valid Payment object.
     * @param responseListener  Listener for the response.
     * @see EvlabexPayment
     */
    void checkPayment(EvlabexPayment payment, EvlabexResponseListener responseListener);
}
