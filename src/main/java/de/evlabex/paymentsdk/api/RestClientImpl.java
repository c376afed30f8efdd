/*
 * Checks and sends payments through ServerApi, then routes the server's replies to a
 * RestClientResponseListener. A transaction reply is dispatched by the name of its first payment
 * method. Card replies lead to 3-D Secure, to OTP or to a plain result. PBBA replies go to the
 * PBBA flow or a plain result. PayPal and Alipay replies get a redirect URL, and all other methods
 * get a plain result. checkPayment starts status polling: each status reply either triggers
 * another request, immediately or after a 5-second Timer, or is delivered as the result. The
 * stored payment field links a request to later polling, and validatePaymentData must run before
 * validateInput because it creates the validator.
 */
package de.evlabex.paymentsdk.api;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.EvlabexErrorCode;
import de.evlabex.paymentsdk.EvlabexPaymentResponse;
import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.api.models.CardBundle;
import de.evlabex.paymentsdk.api.models.ThreeDBundle;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.json.helpers.TransactionState;
import de.evlabex.paymentsdk.api.models.xml.OtpBundle;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.helpers.communication.ResponseHelper;
import de.evlabex.paymentsdk.helpers.communication.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.helpers.validator.InputValidator;
import de.evlabex.paymentsdk.helpers.validator.InputValidatorResponseListener;
import de.evlabex.paymentsdk.models.EvlabexAndroidPayPayment;
import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPBBAPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.tracker.TrackerProvider;

import java.util.Timer;
import java.util.TimerTask;

public class RestClientImpl implements RestClient, ServerApiResponseListener {

    //server
    private ServerApi serverApi;
    /**
     * Environment name, checked for null or empty by isEnvironmentValid.
     */
    private String environment;
    /**
     * Request timeout handed to the server API; negative values are rejected.
     */
    private int timeout;

    /**
     * Replaced by validatePaymentData on each call, then used by validateInput.
     */
    private InputValidator validator;

    /**
     * Last payment given to makePayment or checkPayment. Status requests read its signature,
     * merchant account ID and request ID.
     */
    private EvlabexPayment payment;

    //other
    private String paymentType;
    /**
     * Set by checkPayment and cleared by cancelPayment, so a reply that arrives after cancelling
     * does not poll again.
     */
    private boolean pollingEnabled;
    /**
     * True once initServerApi has run. Only makePayment(EvlabexPayment) checks it.
     */
    private boolean initialized;
    /**
     * Last Timer created by scheduleStatusCheck, kept so cancelPayment can stop it.
     */
    private Timer pollTimer;
    private RestClientResponseListener listener;
    /**
     * Static, so all instances share one count. It goes into each OtpBundle and is incremented
     * afterwards: starting from 0, the first bundle carries 0 and the second carries 1.
     */
    public static int mOtpAttemptsCount;
    /**
     * When true, follow-up status requests wait for a Timer instead of going out at once.
     */
    private boolean delayedPolling;

    public RestClientImpl(ServerApi serverApi, RestClientResponseListener responseListener, String environment, int timeout, String paymentType) {
        this.listener = responseListener;
        this.environment = environment;
        this.timeout = timeout;
        this.serverApi = serverApi;
        this.paymentType = paymentType;
        // The server API is set up only if environment and timeout pass the checks. Otherwise
        // initialized stays false and makePayment(EvlabexPayment) does nothing.
        if (isEnvironmentValid()) {
            initServerApi();
        }
    }

    /**
     * Registers this object as the ServerApi listener, so replies come back through
     * onServerResponse and the other callbacks. initialized becomes true even if building the API
     * inside init fails; ServerApiImpl then retries the build on the next request.
     */
    private void initServerApi() {
        // Client ID "0" is the same one ServerApiImpl uses when it creates its API lazily.
        serverApi.init(this, environment, "0", this.timeout);
        initialized = true;
    }

    /**
     * Uses the URL of the first payment method. If that URL is set, only a listener that also
     * implements RestClientWebViewResponseListener is called. If it is null, the wrapper goes to
     * onResponseSent.
     */
    private void handleRedirectResponse(PaymentResponseWrapper wrapper, EvlabexPaymentResponse response, EvlabexResponseError error) {
        if (response.getPaymentMethods().getPaymentMethod()[0].getUrl() != null) {
            String redirectUrl = response.getPaymentMethods().getPaymentMethod()[0].getUrl();
            if (listener instanceof RestClientWebViewResponseListener) {
                ((RestClientWebViewResponseListener) listener).continueInWebViewTransaction(redirectUrl);
            }
        } else {
            listener.onResponseSent(wrapper, error);
        }
    }

    /**
     * Dispatches on the name of the first payment method. With no payment methods, the wrapper
     * goes straight to onResponseSent. Any exception, such as an empty method array or a null
     * name, is tracked and reported as a general parsing error instead of the response.
     */
    private void handlePaymentResponse(PaymentResponseWrapper wrapper, EvlabexResponseError error) {
        try {
            EvlabexPaymentResponse response = wrapper.getPayment();
            if (response.getPaymentMethods() != null) {
                String paymentType = response.getPaymentMethods().getPaymentMethod()[0].getName();

                if (paymentType.equals(EvlabexPaymentType.CARD.getValue())) {
                    handleCardResponse(wrapper, response, error);
                } else if (paymentType.equals(EvlabexPaymentType.PBBA.getValue())) {
                    handlePbbaResponse(wrapper, error);
                } else if (isRedirectPaymentType(paymentType)) {
                    handleRedirectResponse(wrapper, response, error);
                } else {
                    listener.onResponseSent(wrapper, error);
                }
            } else {
                listener.onResponseSent(wrapper, error);
            }

        } catch (Exception e) {
            TrackerProvider.trackException(e);
            listener.onErrorResponseSent(EvlabexErrorCode.ERROR_CODE_GENERAL, R.string.paymentsdk_msg_parsing_error);
        }
    }

    /**
     * A null wrapper is replaced by a new one, so onResponseSent always receives a wrapper object.
     * Without a payment, the given error is passed on. If there is no error, one is built from
     * errorBody, for example "404 Not Found" from ServerApiImpl, or null.
     */
    private void handleServerResponse(PaymentResponseWrapper wrapper, EvlabexResponseError error, String errorBody) {
        if (wrapper == null) {
            wrapper = new PaymentResponseWrapper();
        }

        if (wrapper.getPayment() != null) {
            handlePaymentResponse(wrapper, error);
        } else {
            if (error != null) {
                listener.onResponseSent(wrapper, error);
            } else {
                listener.onResponseSent(wrapper, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_GENERAL, errorBody));
            }
        }
    }

    /**
     * Polling continues only if all of these hold: the reply is not a card payment waiting for
     * OTP, polling is enabled, the payment has no transaction ID yet, and its state is null or in
     * progress. Example: a reply with a payment, no transaction ID and a null state sends another
     * status request. A card reply whose statuses call for OTP stops polling and reaches
     * continueInOtpFlow through handleServerResponse. An exception in the OTP check, such as a
     * null wrapper, is only tracked. A null wrapper then fails isPendingTransaction and is
     * delivered as a result.
     */
    private void handleCheckPaymentResponse(PaymentResponseWrapper wrapper, String errorBody) {
        boolean shouldStopPolling = false;

        try {
            EvlabexPaymentResponse response = wrapper.getPayment();
            if (response.getPaymentMethods() != null &&
                    response.getPaymentMethods().getPaymentMethod()[0]
                            .getName().equals(EvlabexPaymentType.CARD.getValue()) &&
                    ResponseHelper.checkIfContinueInOtpFlow(response.getStatuses())) {

                shouldStopPolling = true;
            }

        } catch (Exception e) {
            TrackerProvider.trackException(e);
        }
        // isPendingTransaction comes before isTransactionInProgress so that, through short-circuit
        // evaluation, the latter never sees a null wrapper or payment.
        if (!shouldStopPolling && pollingEnabled && isPendingTransaction(wrapper) && isTransactionInProgress(wrapper)) {
            if (delayedPolling) {
                scheduleStatusCheck();
            } else {
                requestTransactionStatus();
            }
            // Called on every repeated request, not only the first one.
            listener.onCheckPaymentPollingStarted();
        } else {
            handleServerResponse(wrapper, null, errorBody);
        }
    }

    /**
     * A payment signature takes priority. Without one, the request timestamp and request signature
     * are sent instead.
     */
    private void sendTransaction(SimplePayment object, EvlabexPayment payment) {
        String paymentSignature = payment.getSignature();
        if (paymentSignature == null) {
            serverApi.makeTransaction(object, payment.getRequestTimeStamp(), payment.getRequestSignature());
        } else {
            serverApi.makeTransaction(object, paymentSignature);
        }
    }

    /**
     * A missing transaction state counts as in progress. The caller must make sure the payment is
     * not null.
     */
    private boolean isTransactionInProgress(PaymentResponseWrapper wrapper) {
        return wrapper.getPayment().getTransactionState() == null ||
                (wrapper.getPayment().getTransactionState() != null &&
                        wrapper.getPayment().getTransactionState().getValue().equals(TransactionState.IN_PROGRESS.getValue()));
    }

    /**
     * Needs a card bundle, plus either a card number in it or a token ID on the payment. A token
     * without a bundle fails.
     */
    private boolean hasCardData(EvlabexExtendedCardPayment payment, CardBundle cardBundle) {
        return cardBundle != null && (cardBundle.getCardNumber() != null || (payment.getCardToken() != null &&
                payment.getCardToken().getTokenId() != null));
    }

    /**
     * Rejects a null payment and a card payment without card data, reporting to the listener
     * first. Any other non-null payment passes. It also creates the validator that validateInput
     * uses.
     */
    private boolean validatePaymentData(EvlabexPayment payment) {

        validator = new InputValidator();

        if (payment != null) {
            if (payment instanceof EvlabexExtendedCardPayment && !hasCardData(((EvlabexExtendedCardPayment) payment),
                    ((EvlabexExtendedCardPayment) payment).getCardBundle())) {
                listener.onErrorResponseSent(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, R.string.paymentsdk_msg_card_data_not_provided);
                return false;
            }
            return true;

        } else {
            listener.onErrorResponseSent(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, R.string.paymentsdk_msg_payment_null);
            return false;
        }
    }

    private boolean isRedirectPaymentType(String paymentType) {
        return paymentType.equals(EvlabexPaymentType.PAYPAL.getValue()) ||
                paymentType.equals(EvlabexPaymentType.ALIPAY.getValue());
    }

    /**
     * A false argument returns false without a second report, because the data check has already
     * reported. Length and missing-parameter errors are only passed to listeners that implement
     * InputValidatorResponseListener. All other errors go to onErrorResponseSent with the
     * validator's message ID.
     */
    private boolean validateInput(boolean dataValid) {
        if (dataValid) {

            InputValidator.InputValidatorResult result = validator.validate(paymentType, payment);

            if (result.isValid()) {
                return true;
            } else {
                if (result.getErrorMessageId() == R.string.paymentsdk_msg_length_exceeded) {
                    if (listener instanceof InputValidatorResponseListener) {
                        ((InputValidatorResponseListener) listener).onErrorMaxLengthExceeded(result.getExceededParameterName());
                    }

                } else if (result.getErrorMessageId() == R.string.paymentsdk_msg_mandatory_param_null) {
                    if (listener instanceof InputValidatorResponseListener) {
                        ((InputValidatorResponseListener) listener).onErrorParamNotSet(result.getExceededParameterName());
                    }
                } else {
                    listener.onErrorResponseSent(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, result.getErrorMessageId());
                }
                return false;
            }
        }

        return false;
    }

    /**
     * 3-D Secure is checked before OTP. The 3-D bundle takes the URL of the first notification,
     * and it gets the nonce and merchant data only when those custom fields are present.
     */
    private void handleCardResponse(PaymentResponseWrapper wrapper, EvlabexPaymentResponse response, EvlabexResponseError error) {

        if (ResponseHelper.checkIfContinueIn3DSecureFlow(wrapper.getPayment())) {
            ThreeDBundle threeDBundle = new ThreeDBundle();
            threeDBundle.setNotificationUrl(response.getNotifications().getNotification()[0].getUrl());
            threeDBundle.setThreeD(response.getThreeD());
            String nonceValue = ResponseHelper.getCustomFieldValue(response.getCustomFields(), "nonce3d");
            if (nonceValue != null) {
                threeDBundle.setNonce3dName("nonce3d");
                threeDBundle.setNonce3dValue(nonceValue);
            }
            String merchantData = ResponseHelper.getCustomFieldValue(response.getCustomFields(), "elastic-api.ee.three_d_md");
            if (merchantData != null) {
                threeDBundle.setMerchantData(merchantData);
            }
            listener.continueInThreeDTransaction(threeDBundle);
        } else if (ResponseHelper.checkIfContinueInOtpFlow(response.getStatuses())) {
            OtpBundle otpBundle = new OtpBundle();
            otpBundle.setTransactionId(response.getTransactionId());
            otpBundle.setAmount(wrapper.getPayment().getRequestedAmount().getValue());
            otpBundle.setCurrency(wrapper.getPayment().getRequestedAmount().getCurrency());
            otpBundle.setOtpAttemptsCount(mOtpAttemptsCount);

            listener.continueInOtpFlow(otpBundle);
            mOtpAttemptsCount++;
        } else {
            listener.onResponseSent(wrapper, error);
        }
    }

    /**
     * Statuses that fit PBBA continue the PBBA flow; any other statuses give a plain response.
     */
    private void handlePbbaResponse(PaymentResponseWrapper wrapper, EvlabexResponseError error) {

        if (ResponseHelper.checkStatusesForPbba(wrapper.getPayment().getStatuses())) {
            listener.continueInPbbaFlow(wrapper, error);
        } else {
            listener.onResponseSent(wrapper, error);
        }
    }

    /**
     * A null or empty environment gives a general error, and a negative timeout gives an
     * invalid-data error. A timeout of zero is accepted.
     */
    private boolean isEnvironmentValid() {
        if (environment == null || environment.length() == 0) {
            listener.onErrorResponseSent(EvlabexErrorCode.ERROR_CODE_GENERAL, R.string.paymentsdk_msg_environment_null);
            return false;
        } else if (timeout < 0) {
            listener.onErrorResponseSent(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, R.string.paymentsdk_msg_timeout_below_zero);
            return false;
        }
        return true;
    }

    /**
     * Pending means the reply carries a payment but no transaction ID yet.
     */
    private boolean isPendingTransaction(PaymentResponseWrapper wrapper) {
        return wrapper != null && wrapper.getPayment() != null
                && wrapper.getPayment().getTransactionId() == null;
    }

    /**
     * Reads the stored payment, so checkPayment must have set it. When the Timer calls it, it runs
     * on the Timer's own thread.
     */
    private void requestTransactionStatus() {
        serverApi.checkTransactionStatus(payment.getSignature(), payment.getMerchantAccountID(), payment.getRequestID());
    }

    /**
     * Waits 5000 ms before the next status request. Each call ends the previous Timer and creates a
     * new one, which is kept for cancelPayment.
     */
    private void scheduleStatusCheck() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestTransactionStatus();
            }
        }, 5000);
    }

    /**
     * Cancels the current call, disables polling and stops any waiting Timer, so that neither a
     * late reply nor a scheduled task starts a new request.
     */
    @Override
    public void cancelPayment() {
        serverApi.cancelPayment();
        pollingEnabled = false;
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    /**
     * The first status request is always sent at once; delayedPolling only affects follow-up
     * requests. This path does not check initialized.
     */
    @Override
    public void checkPayment(EvlabexPayment evlabexPayment, boolean pollingEnabled, boolean delayedPolling) {
        this.pollingEnabled = pollingEnabled;
        payment = evlabexPayment;
        this.delayedPolling = delayedPolling;
        serverApi.checkTransactionStatus(evlabexPayment.getSignature(), payment.getMerchantAccountID(), payment.getRequestID());
    }

    /**
     * Sends an already built object without checking initialized and without validating.
     */
    @Override
    public void makePayment(SimplePayment simplePayment, EvlabexPayment evlabexPayment) {
        payment = evlabexPayment;

        sendTransaction(simplePayment, evlabexPayment);
    }

    /**
     * Does nothing until initialized. Card and PBBA payments are validated, converted and sent. An
     * Android Pay payment has 3-D forced off and is sent with a bundle that holds only the card
     * brand name. Any other type sends nothing and, if the listener implements
     * OpenFullScreenFormListener, asks it to open the full-screen form.
     */
    @Override
    public void makePayment(EvlabexPayment evlabexPayment) {
        if (initialized) {
            payment = evlabexPayment;
            if (evlabexPayment instanceof EvlabexExtendedCardPayment) {
                if (!validatePaymentData(evlabexPayment) ||
                        !validateInput(true)) {
                    return;
                }

                sendTransaction(EvlabexPaymentConverter.convertToCardObject(payment,
                        ((EvlabexExtendedCardPayment) evlabexPayment).getCardBundle()), payment);

            } else if (evlabexPayment instanceof EvlabexPBBAPayment) {
                if (validatePaymentData(evlabexPayment) &&
                        validateInput(true)) {
                    sendTransaction(EvlabexPaymentConverter.convertToPbbaObject(payment), evlabexPayment);
                }

            } else if (evlabexPayment instanceof EvlabexAndroidPayPayment) {
                ((EvlabexAndroidPayPayment) evlabexPayment).setAttempt3d(false);
                // Passing this result into validateInput stops a failed data check without
                // reporting it twice.
                boolean dataValid = validatePaymentData(payment);

                if (!validateInput(dataValid)) {
                    return;
                }

                CardBundle cardBundle = new CardBundle();
                cardBundle.setCardBrand(((EvlabexAndroidPayPayment) payment).getCardBrand().getName());

                sendTransaction(EvlabexPaymentConverter.convertToCardObject(payment, cardBundle), payment);
            } else {
                if (listener instanceof OpenFullScreenFormListener) {
                    ((OpenFullScreenFormListener) listener).onFullScreenFormOpened();
                }
            }
        }
    }

    /**
     * Status replies from ServerApi go through the polling decision.
     */
    @Override
    public void onCheckPaymentServerResponse(PaymentResponseWrapper wrapper, String errorBody) {
        handleCheckPaymentResponse(wrapper, errorBody);
    }

    @Override
    public void onInvalidEnvironmentExceptionThrown() {
        listener.invalidEnvironmentExceptionThrown();
    }

    /**
     * Transaction replies and network failures from either kind of request arrive here.
     */
    @Override
    public void onServerResponse(PaymentResponseWrapper wrapper, EvlabexResponseError error, String errorBody) {
        handleServerResponse(wrapper, error, errorBody);
    }
}
