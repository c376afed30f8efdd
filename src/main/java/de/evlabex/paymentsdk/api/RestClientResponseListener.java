/*
 * Receives what RestClientImpl produces: a final response with an optional error, an error code
 * with a string resource ID, a hand-off into the OTP, 3-D Secure or PBBA flow, a notice for each
 * repeated status request, and an invalid environment notice.
 */
package de.evlabex.paymentsdk.api;

import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.api.models.ThreeDBundle;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.xml.OtpBundle;

public interface RestClientResponseListener {

    void initRestApi();

    void onCheckPaymentPollingStarted();

    void onResponseSent(PaymentResponseWrapper paymentResponseWrapper,
                        EvlabexResponseError error);

    /**
     * errorMessageId is an Android string resource such as R.string.paymentsdk_msg_payment_null.
     */
    void onErrorResponseSent(int errorCode, int errorMessageId);

    void continueInOtpFlow(OtpBundle otpBundle);

    void continueInThreeDTransaction(ThreeDBundle threeDBundle);

    void continueInPbbaFlow(PaymentResponseWrapper pbbaResponse, EvlabexResponseError pbbaError);

    void onPbbaResponseSent(PaymentResponseWrapper pbbaResponse, EvlabexResponseError error);

    void invalidEnvironmentExceptionThrown();
}
