/*
 * Callback for client requests: onResponse gets a parsed result, onError an error value.
 */
package de.evlabex.paymentsdk;

public interface EvlabexResponseListener {
    void onResponse(EvlabexPaymentResponse response);

    void onError(EvlabexResponseError responseError);
}
