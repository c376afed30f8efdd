/*
 * Callbacks through which ServerApiImpl returns transaction replies and network failures, status
 * replies and invalid environment errors; RestClientImpl implements them.
 */
package de.evlabex.paymentsdk.api;

import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;

public interface ServerApiResponseListener {
    void onServerResponse(PaymentResponseWrapper paymentResponseWrapper, EvlabexResponseError error, String errorBody);

    void onCheckPaymentServerResponse(PaymentResponseWrapper paymentResponseWrapper, String errorBody);

    void onInvalidEnvironmentExceptionThrown();
}
