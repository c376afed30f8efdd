/*
 * Runs one payment request at a time: makePayment or checkPayment stores the payment, derives its
 * type, checks the listener, registers a local broadcast receiver and builds a RestClientImpl that
 * calls back into this same object. Most outcomes are sent as an "E_EVLABEX_RESPONSE" local
 * broadcast, which resultReceiver passes to handleResultBroadcast and then to the listener. The
 * web view, OTP and custom-tab broadcasts instead lead to further requests. The fields payment,
 * paymentType, responseListener, restClient, handler, finished and pbbaPopupVisible are shared by
 * all of these paths, so makePayment or checkPayment must run before any callback arrives. For
 * PBBA, a popup is shown and the payment status is polled under a timeout taken from
 * server-supplied expiry intervals.
 */
package de.evlabex.paymentsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zapp.library.merchant.ui.PBBAPopupCallback;
import com.zapp.library.merchant.util.PBBAAppUtils;

import de.evlabex.paymentsdk.api.ElasticApiFactory;
import de.evlabex.paymentsdk.api.OpenFullScreenFormListener;
import de.evlabex.paymentsdk.api.RestClient;
import de.evlabex.paymentsdk.api.RestClientImpl;
import de.evlabex.paymentsdk.api.RestClientResponseListener;
import de.evlabex.paymentsdk.api.ServerApiImpl;
import de.evlabex.paymentsdk.api.ThreeDSecureProcessHandler;
import de.evlabex.paymentsdk.api.models.ThreeDBundle;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.json.helpers.CustomFields;
import de.evlabex.paymentsdk.api.models.xml.OtpBundle;
import de.evlabex.paymentsdk.helpers.InvalidEnvironmentException;
import de.evlabex.paymentsdk.helpers.PaymentObjectHelper;
import de.evlabex.paymentsdk.helpers.card.CardUtil;
import de.evlabex.paymentsdk.helpers.communication.ResponseHelper;
import de.evlabex.paymentsdk.helpers.communication.ResponseHelperListener;
import de.evlabex.paymentsdk.helpers.communication.TLSUtil;
import de.evlabex.paymentsdk.helpers.communication.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.helpers.validator.InputValidatorResponseListener;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.tracker.Tracker;
import de.evlabex.paymentsdk.tracker.TrackerProvider;
import de.evlabex.paymentsdk.ui.activity.OtpActivity;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the client and all listener interfaces itself, so RestClientImpl, ResponseHelper and
 * the input validator report back through the methods below.
 */
final class EvlabexClientImpl implements EvlabexClient, OpenFullScreenFormListener, RestClientResponseListener, ResponseHelperListener, InputValidatorResponseListener {

    private Context context;
    private RestClient restClient;
    /**
     * The payment of the current request; makePayment and checkPayment replace it, and every later
     * callback reads it.
     */
    private EvlabexPayment payment;
    private String environment;
    /**
     * Derived from payment by PaymentObjectHelper; initRestApi calls getValue on it, so it must be
     * non-null by then.
     */
    private EvlabexPaymentType paymentType;
    private EvlabexResponseListener responseListener;
    /**
     * Timeout in seconds, passed to RestClientImpl, PaymentActivity, the ACS activity and the
     * polling timeout; the PBBA flow overwrites it with the server expiry values.
     */
    private int timeout;
    /**
     * Decides whether continueInPbbaFlow shows the popup or delivers the result, and which error
     * code a polling timeout reports.
     */
    private boolean pbbaPopupVisible = false;
    private PaymentPageStyle pageStyle;
    /**
     * Set by startExpiryTimer and cancelled and nulled when the PBBA popup is dismissed.
     */
    Timer expiryTimer;
    /**
     * Checked by the delayed polling-timeout runnable; initRestApi resets it to false for each new
     * request.
     */
    private boolean finished = false;
    /**
     * Null until startPollingTimeout creates it; the no-argument Handler binds to the looper of
     * the calling thread.
     */
    private Handler handler;
    /**
     * Defaults in seconds, used when the PBBA response lacks the matching custom field.
     */
    private int retrievalExpirySeconds = 250;
    private int confirmationExpirySeconds = 150;

    /**
     * The environment lookup result is discarded; only its exception matters, and it becomes a
     * general-code EvlabexException. The fields are set only after both checks pass.
     */
    EvlabexClientImpl(Context context, String environment, int timeout, Tracker tracker) throws EvlabexException {
        TrackerProvider.init(context, tracker);
        requireContext(context);

        try {
            ElasticApiFactory.getEnvironmentEnumValue(environment);
        } catch (InvalidEnvironmentException e) {
            throw new EvlabexException(EvlabexErrorCode.ERROR_CODE_GENERAL, context.getString(R.string.paymentsdk_msg_environment_error));
        }

        this.context = context;
        this.environment = environment;
        this.timeout = timeout;
    }

    /**
     * Used when the custom-tabs broadcast arrives; it passes the flags true, false, whereas
     * onCheckPaymentNeeded passes true, true.
     */
    private void checkPaymentStatus() {
        restClient.checkPayment(payment, true, false);
    }

    /**
     * Only the first call after initRestApi posts a timeout, and later calls are ignored while a
     * handler exists. The time is in seconds, so 400 becomes 400000 ms. Setting finished before
     * the delay ends suppresses the timeout. A time of 0 sets no limit, as in PaymentActivity and
     * ACSWebViewActivity.
     */
    private void startPollingTimeout(int time) {
        if (!hasHandler()) {
            handler = new Handler();
            if (time > 0) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!finished) {
                            handleTimeout();
                        }
                    }
                }, time * 1000);
            }
        }
    }

    /**
     * Throws an EvlabexException without an error code or message.
     */
    private void requireContext(Context context) {
        if (context == null) {
            throw new EvlabexException();
        }
    }

    /**
     * A back press wins over any OTP data. If there is no back press and no bundle, nothing is
     * sent and no callback fires.
     */
    private void handleOtpResult(Intent intent) {
        OtpBundle otpBundle = (OtpBundle) intent.getSerializableExtra("TAG_OTP_RESULT_DATA");
        ResponseHelper.FINISH_REASON reason = (ResponseHelper.FINISH_REASON) intent.getSerializableExtra(ResponseHelper.TAG_FINISH_REASON);
        if (reason != null && reason.equals(ResponseHelper.FINISH_REASON.BACK_PRESSED)) {
            onUserCanceled();
        } else if (otpBundle != null) { // success OTP flow;
            payment.setParentTransactionID(otpBundle.getTransactionId());
            restClient.makePayment(EvlabexPaymentConverter.convertToOtpObject(payment, otpBundle), payment);
            // The parent transaction ID is set only while the OTP request is built, then cleared
            // so later requests for the same payment do not carry it.
            payment.setParentTransactionID(null);
        }
    }

    /**
     * Checks listener, payment and type in that order and throws on the first null; only the
     * listener is stored here, because callers already stored payment and type.
     */
    private void validateAndSetListener(EvlabexResponseListener responseListener,
                                        EvlabexPayment payment, EvlabexPaymentType paymentType) {

        if (responseListener == null) {
            throw new EvlabexException(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, context.getString(R.string.paymentsdk_msg_sdk_response_listener_null));
        } else if (payment == null) {
            throw new EvlabexException(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, context.getString(R.string.paymentsdk_msg_payment_null));
        } else if (paymentType == null) {
            throw new EvlabexException(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, context.getString(R.string.paymentsdk_msg_invalid_payment_type));
        } else {
            this.responseListener = responseListener;
        }
    }

    /**
     * An error takes precedence over a response; when error is null the response must be non-null
     * for getPayment. Code 1 marks success and 0 marks error, matching handleResultBroadcast; for
     * example, onErrorParamNotSet sends code 0, so the listener's onError runs.
     */
    private void sendResultBroadcast(PaymentResponseWrapper response, EvlabexResponseError error) {
        Intent intent = new Intent("E_EVLABEX_RESPONSE");
        int resultCode;
        if (error != null) {
            resultCode = 0;
            intent.putExtra("TAG_RESULT", error);
        } else {
            resultCode = 1;
            intent.putExtra("TAG_RESULT", response.getPayment());
        }
        intent.putExtra("TAG_RESULT_CODE", resultCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The order matters: validation guarantees a non-null paymentType before initRestApi uses it,
     * and the receiver is registered before the request can broadcast a result.
     */
    private void startPaymentCheck(EvlabexPayment payment,
                                   EvlabexResponseListener responseListener, boolean repeat) throws EvlabexException {
        this.payment = payment;
        paymentType = PaymentObjectHelper.decidePaymentType(this.payment);
        validateAndSetListener(responseListener, this.payment, paymentType);
        registerResponseReceiver();
        initRestApi();
        restClient.checkPayment(payment, repeat, true);
    }

    /**
     * All four actions share one receiver; LocalBroadcastManager delivers only within this
     * process.
     */
    private void registerResponseReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("E_EVLABEX_RESPONSE");
        intentFilter.addAction("E_EVLABEX_WEBVIEW_RESPONSE");
        intentFilter.addAction("E_EVLABEX_OTP_RESPONSE");
        intentFilter.addAction("E_EVLABEX_CUSTOM_TABS_RESPONSE");
        LocalBroadcastManager.getInstance(context).registerReceiver(resultReceiver, intentFilter);
    }

    /**
     * Always passes the CARD type value and the payment's signature, and passes this object so
     * ResponseHelper reports back through the listener methods.
     */
    private void handleWebViewResult(Intent intent) {
        ResponseHelper.handleWebviewResponse(
                (ResponseHelper.FINISH_REASON) intent.getSerializableExtra(ResponseHelper.TAG_FINISH_REASON),
                intent.getStringExtra("TAG_ACS_RESULT_DATA"),
                this,
                payment.getSignature(),
                EvlabexPaymentType.CARD.getValue());
    }

    /**
     * Result, cancel, timeout and retry paths all unregister; a failure is only tracked, so those
     * paths carry on and still report to the listener.
     */
    private void unregisterResponseReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException e) {
            TrackerProvider.trackException(e);
        }
    }

    /**
     * A missing result code defaults to 0 and is treated as an error. finished is set on either
     * result, which stops the pending polling timeout from reporting.
     */
    private void handleResultBroadcast(Intent intent) {
        // Unregistering first keeps any later broadcast for this request from reaching the
        // listener again.
        unregisterResponseReceiver();
        int resultCode = intent.getIntExtra("TAG_RESULT_CODE", 0);
        if (resultCode == 1) {
            // sendResultBroadcast stores response.getPayment() under this key, so the cast matches
            // that sender.
            responseListener.onResponse((EvlabexPaymentResponse) intent.getSerializableExtra("TAG_RESULT"));
            finished = true;
        } else {
            responseListener.onError((EvlabexResponseError) intent.getSerializableExtra("TAG_RESULT"));
            finished = true;
        }
    }

    /**
     * Dispatches by action; any action other than the four registered ones is ignored.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "E_EVLABEX_RESPONSE":
                    handleResultBroadcast(intent);
                    break;
                case "E_EVLABEX_WEBVIEW_RESPONSE":
                    handleWebViewResult(intent);
                    break;
                case "E_EVLABEX_OTP_RESPONSE":
                    handleOtpResult(intent);
                    break;
                case "E_EVLABEX_CUSTOM_TABS_RESPONSE":
                    checkPaymentStatus();
                    break;
            }
        }
    };

    /**
     * Only PayPal needs TLS 1.2. A failure is broadcast rather than thrown, so the listener gets
     * onError and handleResultBroadcast unregisters the receiver.
     */
    private boolean checkTlsForPayPal() {
        if (payment instanceof EvlabexPayPalPayment && !TLSUtil.isTLS12Enabled()) {
            sendResultBroadcast(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_GENERAL,
                    context.getString(R.string.paymentsdk_msg_unsupported_payment_method)));
            return false;
        }
        return true;
    }

    /**
     * All conditions must hold: CARD type, API level below Lollipop (21), no signature, and
     * attempt3d explicitly true, with the null check placed before unboxing. Example: a card
     * payment on API 19 with attempt3d TRUE and no signature gets an error broadcast, and no
     * request is sent.
     */
    private boolean checkSignatureV2Required() {
        if (paymentType.equals(EvlabexPaymentType.CARD) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                payment.getSignature() == null && payment instanceof EvlabexCardPayment
                && ((EvlabexCardPayment) payment).isAttempt3d() != null
                && ((EvlabexCardPayment) payment).isAttempt3d()) {
            sendResultBroadcast(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA,
                    context.getString(R.string.paymentsdk_signature_v2_required)));
            return false;
        }
        return true;
    }

    /**
     * Dismissal counts as a user cancel only while the popup flag is set; retry and timeout clear
     * the flag first, so dismissing afterwards does not report a second error.
     */
    PBBAPopupCallback popupCallback = new PBBAPopupCallback() {
        @Override
        public void onDismissPopup() {
            Log.i("Pbba popup", "on dismiss");
            if (pbbaPopupVisible) {
                handleUserCancel();
            }
            if (expiryTimer != null) {
                expiryTimer.cancel();
                expiryTimer = null;
            }
        }

        @Override
        public void onRetryPaymentRequest() {
            Log.i("Pbba popup", "on retry");
            // Performs the same teardown as handleUserCancel but reports TRANSACTION_RETRY and
            // also closes the popup; the FragmentActivity cast relies on the check that
            // makePayment does for PBBA.
            restClient.cancelPayment();
            responseListener.onError(new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_TRANSACTION_RETRY, context.getString(R.string.paymentsdk_transaction_retry_error_detail)));
            unregisterResponseReceiver();
            clearPbbaPopupVisible();
            if (hasHandler()) {
                handler.removeCallbacksAndMessages(null);
            }
            finished = true;
            PBBAAppUtils.dismissPBBAPopup((FragmentActivity) context);
        }
    };

    /**
     * Example: with the default of 250 seconds, the expired popup appears after 250000 ms.
     * java.util.Timer runs the task on its own background thread, and dismissing that popup goes
     * through onDismissPopup.
     */
    private void startExpiryTimer() {
        expiryTimer = new Timer();
        expiryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                PBBAAppUtils.showPBBAErrorPopup((FragmentActivity) context, null, context.getString(R.string.paymentsdk_request_expired_title), context.getString(R.string.paymentsdk_request_expired_message), popupCallback);
            }
        }, retrievalExpirySeconds * 1000);
    }

    /**
     * Cancels the server request, reports the cancel, and then stops any pending polling timeout.
     */
    private void handleUserCancel() {
        restClient.cancelPayment();
        responseListener.onError(new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_USER_CANCELED, context.getString(R.string.paymentsdk_msg_user_cancelled)));
        unregisterResponseReceiver();
        clearPbbaPopupVisible();
        // No handler exists before the first status reply has started polling.
        if (hasHandler()) {
            handler.removeCallbacksAndMessages(null);
        }
        finished = true;
    }

    private boolean hasHandler() {
        return handler != null;
    }

    /**
     * The popup flag chooses the error: TRANSACTION_TIMEOUT plus dismissing the popup for PBBA,
     * NETWORK_ISSUE otherwise. finished is not set here.
     */
    private void handleTimeout() {
        restClient.cancelPayment();
        unregisterResponseReceiver();
        EvlabexResponseError error;
        if (pbbaPopupVisible) {
            clearPbbaPopupVisible();
            PBBAAppUtils.dismissPBBAPopup((FragmentActivity) context);
            error = new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_TRANSACTION_TIMEOUT, context.getString(R.string.paymentsdk_transaction_timeout_error_detail));
            responseListener.onError(error);
        } else {
            error = new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_NETWORK_ISSUE, context.getString(R.string.paymentsdk_timeout_error_detail));
            responseListener.onError(error);
        }
        clearPbbaPopupVisible();
    }

    private void markPbbaPopupVisible() {
        pbbaPopupVisible = true;
    }

    private void clearPbbaPopupVisible() {
        pbbaPopupVisible = false;
    }

    @Override
    public void checkPayment(EvlabexPayment payment, EvlabexResponseListener responseListener) throws EvlabexException {
        // A single status check, with repeat false and the last flag true.
        startPaymentCheck(payment, responseListener, false);
    }

    @Override
    public void continueInOtpFlow(OtpBundle bundle) {
        // pageStyle comes from the last makePayment and may be null. Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
        Intent intent = new Intent(context, OtpActivity.class);
        intent.putExtra("TAG_OTP_RESULT_DATA", bundle);
        intent.putExtra("STYLE", pageStyle);
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void continueInPbbaFlow(PaymentResponseWrapper response, EvlabexResponseError error) {
        // Works in two stages. The first call, with the popup hidden, reads the custom fields,
        // shows the popup and restarts status checks with repeat. A later call, with the popup
        // visible, delivers the result.
        if (pbbaPopupVisible) {
            clearPbbaPopupVisible();
            sendResultBroadcast(response, error);
        } else {
            CustomFields customFields = response.getPayment().getCustomFields();
            String transactionId = ResponseHelper.getCustomFieldValue(customFields, "zapp.inout.ApTRId");
            String brn = ResponseHelper.getCustomFieldValue(customFields, "zapp.out.BRN");
            String retrievalExpirySeconds = ResponseHelper.getCustomFieldValue(customFields, "zapp.out.RtrvlExpiryTimeIntrvl");
            // A non-numeric field value makes Integer.valueOf throw NumberFormatException.
            if (retrievalExpirySeconds != null) {
                this.retrievalExpirySeconds = Integer.valueOf(retrievalExpirySeconds);
            }
            // Example: retrieval 300 and confirmation 120 with no CFI app gives timeout 420
            // seconds and an expiry popup at 300 seconds; with the app installed, timeout stays
            // 300 and no timer starts.
            timeout = this.retrievalExpirySeconds;
            String confirmationExpirySeconds = ResponseHelper.getCustomFieldValue(customFields, "zapp.out.ConfmtnExpiryTimeIntrvl");
            if(confirmationExpirySeconds != null) {
                this.confirmationExpirySeconds = Integer.valueOf(confirmationExpirySeconds);
            }
            if (!PBBAAppUtils.isCFIAppAvailable(context)) {
                timeout += this.confirmationExpirySeconds;
                startExpiryTimer();
            }
            PBBAAppUtils.showPBBAPopup((FragmentActivity) context, transactionId, brn, popupCallback);
            // Set before startPaymentCheck, so the next continueInPbbaFlow call delivers the
            // result and a polling timeout reports TRANSACTION_TIMEOUT; the RestClient rebuilt
            // there uses the new timeout.
            markPbbaPopupVisible();
            startPaymentCheck(payment, responseListener, true);
        }
    }

    @Override
    public void continueInThreeDTransaction(ThreeDBundle threeDBundle) {
        // paymentType may be null here, in which case a null type string is passed on.
        String paymentTypeString = null;
        if (paymentType != null) {
            paymentTypeString = paymentType.getValue();
        }
        String merchantData = CardUtil.createMerchantData(threeDBundle.getNonce3dName(),
                threeDBundle.getNonce3dValue(),
                payment.getMerchantAccountID(),
                payment.getTransactionType().getValue());

        String url = CardUtil.create3DSecureUrl(
                threeDBundle.getThreeD().getAcsUrl(),
                threeDBundle.getThreeD().getPareq(),
                threeDBundle.getNotificationUrl(),
                merchantData);

        // Uses the loading text of a fresh default PaymentPageStyle rather than pageStyle. A false
        // return goes straight to the listener, not through the broadcast.
        boolean success = new ThreeDSecureProcessHandler()
                .startACSActivity(context, new PaymentPageStyle().loadingDialogMessageText, timeout, url, environment, paymentTypeString, payment.getSignature() != null);

        if (!success) {
            responseListener.onError(new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA,
                    context.getString(R.string.paymentsdk_signature_v2_required)));
        }
    }

    @Override
    public void initRestApi() {
        // Each payment and status check starts without the polling timeout of an earlier one.
        if (hasHandler()) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        finished = false;
        // Reads timeout at this moment, so the PBBA values set just before startPaymentCheck take
        // effect for the new client.
        restClient = new RestClientImpl(new ServerApiImpl(),
                this,
                environment,
                timeout,
                paymentType.getValue());
    }

    @Override
    public void invalidEnvironmentExceptionThrown() {
        // Sent as a broadcast, so the receiver is unregistered when it is handled.
        sendResultBroadcast(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_GENERAL,
                context.getString(R.string.paymentsdk_msg_environment_error)));
    }

    @Override
    public void makePayment(EvlabexPayment payment, PaymentPageStyle pageStyle, EvlabexResponseListener responseListener) throws EvlabexException {
        this.payment = payment;
        paymentType = PaymentObjectHelper.decidePaymentType(this.payment);
        if (paymentType == null) {
            throw new EvlabexException(EvlabexErrorCode.ERROR_CODE_GENERAL, context.getString(R.string.paymentsdk_msg_unsupported_payment_method));
        } else if (paymentType.equals(EvlabexPaymentType.PBBA)) {
            if (!(context instanceof FragmentActivity)) {
                throw new EvlabexException(EvlabexErrorCode.ERROR_CODE_GENERAL, "Context must be instance of android.support.v4.app.FragmentActivity");
            }
        }

        this.pageStyle = pageStyle;
        validateAndSetListener(responseListener, this.payment, paymentType);
        registerResponseReceiver();
        if (checkTlsForPayPal() && checkSignatureV2Required()) {
            initRestApi();
            restClient.makePayment(payment);
        }
        // Runs whether or not the request was sent, so the OTP attempt count restarts at 0 for
        // each payment.
        RestClientImpl.mOtpAttemptsCount = 0;
    }

    @Override
    public void onCheckPaymentNeeded() {
        restClient.checkPayment(payment, true, true);
    }

    @Override
    public void onCheckPaymentPollingStarted() {
        // Arms the timeout only once per initRestApi, using the current timeout, for example 420
        // seconds in the PBBA example above.
        startPollingTimeout(timeout);
    }

    @Override
    public void onConnectionError() {
        // Reported directly to the listener, without a broadcast.
        responseListener.onError(new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_NETWORK_ISSUE, context.getString(R.string.paymentsdk_error_connection)));
    }

    @Override
    public void onErrorMaxLengthExceeded(String param) {
        // The message is the parameter text, the parameter name and the length text, joined by
        // single spaces.
        String errorMessage = context.getString(R.string.paymentsdk_msg_error_parameter) + " " +
                param + " " +
                context.getString(R.string.paymentsdk_msg_length_exceeded);
        sendResultBroadcast(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, errorMessage));
    }

    @Override
    public void onErrorParamNotSet(String param) {
        String errorMessage = context.getString(R.string.paymentsdk_msg_error_parameter) + " " +
                param + " " +
                context.getString(R.string.paymentsdk_msg_mandatory_param_null);
        sendResultBroadcast(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, errorMessage));
    }

    @Override
    public void onErrorResponseSent(int errorCode, int messageId) {
        // messageId is a string resource ID resolved through the context.
        String errorMessage = context.getString(messageId);
        sendResultBroadcast(null, new EvlabexResponseError(errorCode, errorMessage));
    }

    @Override
    public void onFullScreenFormOpened() {
        Intent intent = new Intent(context, PaymentActivity.class);
        // The activity receives the payment, the optional style, the environment and the timeout
        // as extras; the NEW_TASK rule is the same as in continueInOtpFlow.
        intent.putExtra("PAYMENT", payment);
        if (pageStyle != null) {
            intent.putExtra("STYLE", pageStyle);
        }
        intent.putExtra("ENVIRONMENT", environment);
        intent.putExtra("TIMEOUT", timeout);
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onPaymentError() {
        // Reported directly to the listener, using the unsupported-method message.
        responseListener.onError(new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_GENERAL, context.getString(R.string.paymentsdk_msg_unsupported_payment_method)));
    }

    @Override
    public void onPbbaResponseSent(PaymentResponseWrapper paymentResponseWrapper, EvlabexResponseError error) {
        // ignoring
    }

    @Override
    public void onResponseSent(PaymentResponseWrapper response, EvlabexResponseError error) {
        // Routing through the broadcast means handleResultBroadcast unregisters the receiver and
        // sets finished.
        sendResultBroadcast(response, error);
    }

    @Override
    public void onTimeoutExpired() {
        // Unlike handleTimeout, this neither cancels the request nor checks the popup flag.
        unregisterResponseReceiver();
        responseListener.onError(new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_NETWORK_ISSUE, context.getString(R.string.paymentsdk_timeout_error_detail)));
    }

    @Override
    public void onUserCanceled() {
        unregisterResponseReceiver();
        responseListener.onError(new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_USER_CANCELED, context.getString(R.string.paymentsdk_msg_user_cancelled)));
    }

    /**
     * If the statuses call for OTP, the OTP screen opens with the current attempt count, which
     * then increases by one. An unreadable result is a parsing error (-1). Otherwise the listener
     * gets the payment directly, not through a broadcast.
     */
    @Override
    public void onWebViewFlowFinished(String resultData, String paymentMethodName) {
        PaymentResponseWrapper webViewResponse = ResponseHelper.createWebViewResponse(resultData, paymentMethodName);
        if (webViewResponse != null
                && ResponseHelper.checkIfContinueInOtpFlow(webViewResponse.getPayment().getStatuses())) {
            OtpBundle otpBundle = new OtpBundle();
            otpBundle.setTransactionId(webViewResponse.getPayment().getTransactionId());
            otpBundle.setAmount(webViewResponse.getPayment().getRequestedAmount().getValue());
            otpBundle.setCurrency(webViewResponse.getPayment().getRequestedAmount().getCurrency());
            // The count is read before the increment, so the first OTP screen after makePayment
            // gets 0 and the next one gets 1.
            otpBundle.setOtpAttemptsCount(RestClientImpl.mOtpAttemptsCount);
            continueInOtpFlow(otpBundle);
            RestClientImpl.mOtpAttemptsCount++;
        } else if (webViewResponse == null) {
            onErrorResponseSent(EvlabexErrorCode.ERROR_CODE_GENERAL, R.string.paymentsdk_msg_parsing_error);
        } else {
            unregisterResponseReceiver();
            responseListener.onResponse(webViewResponse.getPayment());
        }
    }
}
