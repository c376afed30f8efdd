/*
 * Callbacks that handleWebviewResponse fires, one per call, to report how a web-view payment flow
 * ended.
 */
package de.evlabex.paymentsdk.helpers.communication;

public interface ResponseHelperListener {
    void onUserCanceled();

    void onPaymentError();

    void onTimeoutExpired();

    void onConnectionError();

    void onCheckPaymentNeeded();

    void onWebViewFlowFinished(String resultData, String paymentMethodName);
}
