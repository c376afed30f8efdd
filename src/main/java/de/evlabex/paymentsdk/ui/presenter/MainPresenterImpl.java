/*
 * Runs the top-level payment flow between a MainView and a REST client. initialize stores and
 * checks the setup, validates the input and then opens the fragment for the payment type. Network,
 * web view, 3-D Secure and OTP results come in through the listener interfaces it implements, and
 * each becomes a view call or a new request. The REST client is only created when setupPayment
 * reaches initRestApi, so cancel, check and transaction calls need a successful initialize first.
 * OTP attempts are counted in a static field on RestClientImpl, which every instance shares.
 */
package de.evlabex.paymentsdk.ui.presenter;

import android.net.Uri;

import com.paypal.android.lib.riskcomponent.RiskComponent;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.EvlabexErrorCode;
import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.api.RestClient;
import de.evlabex.paymentsdk.api.RestClientImpl;
import de.evlabex.paymentsdk.api.RestClientResponseListener;
import de.evlabex.paymentsdk.api.RestClientWebViewResponseListener;
import de.evlabex.paymentsdk.api.ServerApiImpl;
import de.evlabex.paymentsdk.api.models.ThreeDBundle;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.xml.OtpBundle;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.helpers.PaymentObjectHelper;
import de.evlabex.paymentsdk.helpers.card.CardUtil;
import de.evlabex.paymentsdk.helpers.communication.ResponseHelper;
import de.evlabex.paymentsdk.helpers.communication.ResponseHelperListener;
import de.evlabex.paymentsdk.helpers.communication.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.helpers.validator.InputValidator;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.WebViewable;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.view.MainView;

public class MainPresenterImpl implements RestClientResponseListener, RestClientWebViewResponseListener, ResponseHelperListener, MainPresenter {

    /**
     * Built by initRestApi from the environment, timeout and payment type, and null until
     * initRestApi runs.
     */
    private RestClient restClient;
    private MainView view;

    private EvlabexPayment payment;
    private String locale, defaultLocale;
    private String environment;
    private EvlabexPaymentType paymentType;
    private int timeout;

    private PaymentPageStyle pageStyle, defaultPageStyle;

    public MainPresenterImpl(MainView view) {
        this.view = view;
    }

    /**
     * The page style's locale takes priority over the payment's, and an empty string counts as
     * unset. If both are unset, neither the current locale nor the view is changed. pageStyle and
     * payment must be non-null, which setupPayment ensures before it calls this.
     */
    private void applyLocale() {
        if (pageStyle.locale != null && pageStyle.locale.length() > 0) {
            locale = pageStyle.locale;
            view.changeLocale(pageStyle.locale);
        } else if (payment.getLocale() != null && payment.getLocale().length() > 0) {
            this.locale = payment.getLocale();
            view.changeLocale(payment.getLocale());
        }
    }

    private void showFragment(EvlabexPaymentType paymentType) {
        view.addFragment(paymentType, pageStyle, defaultPageStyle, payment, locale);
    }

    /**
     * The token query parameter of the URL is registered with the risk component as its pairing
     * id. A URL without it passes whatever getQueryParameter returns, which is null when the
     * parameter is absent.
     */
    private void generatePairingIdFromToken(String url) {
        String token = extractToken(url);
        RiskComponent.getInstance().generatePairingId(token);
    }

    /**
     * Stores the payment setup and checks it.
     * Invalid configuration is reported to the view.
     *
     * @return true if the setup is usable
     */
    private boolean setupPayment(EvlabexPayment payment, String environment, PaymentPageStyle pageStyle, int timeout) {
        // Assigned before the null check, so a null payment still replaces the previously stored
        // one.
        this.payment = payment;

        if (payment == null) {
            view.onError(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, R.string.paymentsdk_msg_payment_null);
            return false;
        }

        this.environment = environment;
        if (environment == null || environment.length() == 0) {
            view.onError(EvlabexErrorCode.ERROR_CODE_GENERAL, R.string.paymentsdk_msg_environment_null);
            return false;
        }

        // A missing page style is replaced with a default PaymentPageStyle, so later reads of its
        // fields need no null checks.
        this.pageStyle = pageStyle;
        if (this.pageStyle == null) {
            this.pageStyle = new PaymentPageStyle();
        }

        // The status bar color is left unchanged only for a WebViewable payment whose webViewTitle
        // is NOT_SET.
        if (!(this.payment instanceof WebViewable && this.pageStyle.webViewTitle == PaymentPageStyle.NOT_SET))
            view.setStatusBarColor(this.pageStyle.toolbarResourceId);

        // Runs only after pageStyle has its default, because applyLocale reads pageStyle.locale
        // directly.
        applyLocale();

        // Decided before the timeout check and before initRestApi, because both the REST client
        // and validateInput read paymentType.
        paymentType = PaymentObjectHelper.decidePaymentType(this.payment);
        this.timeout = timeout;

        // A timeout of zero is accepted. Only negative values fail, and they fail before the REST
        // client is built.
        if (timeout < 0) {
            view.onError(EvlabexErrorCode.ERROR_CODE_GENERAL, R.string.paymentsdk_msg_timeout_below_zero);
            return false;
        }

        if (payment instanceof EvlabexPayPalPayment && payment.getSignature() != null && payment.getProcessingURL() == null)
            view.onError(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, R.string.paymentsdk_error_processing_url_not_set);

        // Needs the environment, timeout and paymentType set above. The new client is given this
        // presenter as its response listener.
        initRestApi();
        defaultPageStyle = new PaymentPageStyle();

        return true;
    }

    // validates the payment input once the setup succeeded; errors are reported to the view
    private boolean validateInput(boolean canContinue) {
        // When canContinue is false, nothing is validated and false is returned, so a failed setup
        // reports only its own error.
        if (canContinue) {
            // The validation rules are chosen by the value of the payment type, so paymentType
            // must already be decided.
            InputValidator.InputValidatorResult inputValidatorResult = new InputValidator().validate(paymentType.getValue(), payment);
            if (inputValidatorResult.isValid()) {
                return true;
            } else {
                // Length and mandatory-parameter errors go to their own view callbacks with the
                // parameter name. Any other message id becomes an ERROR_CODE_INVALID_PAYMENT_DATA
                // error.
                if (inputValidatorResult.getErrorMessageId() == R.string.paymentsdk_msg_length_exceeded) {
                    view.onErrorMaxLengthExceeded(inputValidatorResult.getExceededParameterName());
                } else if (inputValidatorResult.getErrorMessageId() == R.string.paymentsdk_msg_mandatory_param_null) {
                    view.onErrorParamNotSet(inputValidatorResult.getExceededParameterName());
                } else {
                    view.onError(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, inputValidatorResult.getErrorMessageId());
                }
            }
        }
        return false;
    }

    private String extractToken(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("token");
    }

    private void showPaymentFragment() {
        // Each case maps the stored type onto the same constant. Only PAYPAL, ALIPAY, CARD, SEPA
        // and PBBA lead to a fragment; any other type returns without calling the view.
        EvlabexPaymentType paymentType = null;
        switch (this.paymentType) {
            case PAYPAL:
                paymentType = EvlabexPaymentType.PAYPAL;
                break;
            case ALIPAY:
                paymentType = EvlabexPaymentType.ALIPAY;
                break;
            case CARD:
                paymentType = EvlabexPaymentType.CARD;
                break;
            case SEPA:
                paymentType = EvlabexPaymentType.SEPA;
                break;
            case PBBA:
                paymentType = EvlabexPaymentType.PBBA;
                break;
            default:
                //unsupported payment method
                return;
        }

        showFragment(paymentType);
    }

    @Override
    public void setDefaultLocale(String locale) {
        defaultLocale = locale;
    }

    @Override
    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public void cancelPayment() {
        // Needs restClient, which exists only after a setup that reached initRestApi.
        restClient.cancelPayment();
    }

    @Override
    public void continueInOtpFlow(final OtpBundle otpBundle) {
        view.showOtpScreen(otpBundle, pageStyle);
    }

    @Override
    public void continueInPbbaFlow(PaymentResponseWrapper responseWrapper, EvlabexResponseError responseError) {
    }

    @Override
    public void continueInThreeDTransaction(final ThreeDBundle threeDBundle) {
        // The merchant data combines the 3-D nonce name and value with the merchant account id and
        // the transaction type value. It is then built into the ACS URL together with the PaReq
        // and the notification URL.
        String merchantData = CardUtil.createMerchantData(threeDBundle.getNonce3dName(),
                threeDBundle.getNonce3dValue(), payment.getMerchantAccountID(), payment.getTransactionType().getValue());
        String acsUrl = CardUtil.create3DSecureUrl(threeDBundle.getThreeD().getAcsUrl(),
                threeDBundle.getThreeD().getPareq(),
                threeDBundle.getNotificationUrl(), merchantData);
        // The last argument tells the view whether the payment carries a signature.
        view.continueInThreeDTransaction(acsUrl, environment, timeout, pageStyle.loadingDialogMessageText, pageStyle.webViewTitle, pageStyle.toolbarResourceId, paymentType.getValue(), payment.getSignature() != null);
    }

    @Override
    public void continueInWebViewTransaction(String url) {
        // Every PayPal flow first registers the URL's token with the risk component, whether it
        // then uses a custom tab or the web view.
        if (paymentType.equals(EvlabexPaymentType.PAYPAL)) {
            generatePairingIdFromToken(url);
        }

        // Signed PayPal payments open in a custom tab. Every other case, including unsigned
        // PayPal, uses the in-app web view with the timeout and page style settings.
        if (paymentType.equals(EvlabexPaymentType.PAYPAL) && payment.getSignature() != null) {
            // A toolbarResourceId of NOT_SET falls back to the SDK primary color.
            final int color = pageStyle.toolbarResourceId == PaymentPageStyle.NOT_SET ? R.color.paymentsdk_color_primary : pageStyle.toolbarResourceId;

            view.continueInCustomTabsTransaction(url, color);
        } else {
            view.continueInWebViewTransaction(url, environment, timeout, pageStyle.loadingDialogMessageText, pageStyle.webViewTitle, pageStyle.toolbarResourceId, paymentType.getValue(), payment.getSignature() != null);
        }
    }

    @Override
    public void customTabClosed() {
        // Closing the custom tab starts the same status check that onCheckPaymentNeeded uses.
        restClient.checkPayment(payment, true, true);
    }

    @Override
    public void handleWebviewResponse(boolean success, ResponseHelper.FINISH_REASON finishReason, String webViewResponse, String paymentMethodName) {
        // A failed web view result is dropped here. On success, ResponseHelper reports back to
        // this presenter as its listener.
        if (success)
            ResponseHelper.handleWebviewResponse(finishReason, webViewResponse, this, payment.getSignature(), paymentMethodName);
    }

    @Override
    public void initRestApi() {
        // Public, but it reads environment, timeout and paymentType, so paymentType must be set
        // before this is called.
        restClient = new RestClientImpl(new ServerApiImpl(), this, environment, timeout, paymentType.getValue());
    }

    @Override
    public void initialize(boolean canContinue, EvlabexPayment payment, String environment, PaymentPageStyle pageStyle, int timeout) {
        // Validation runs only when the setup succeeded. canContinue controls only whether the
        // fragment is shown, so input errors are still reported when it is false.
        boolean setupDone = setupPayment(payment, environment, pageStyle, timeout);
        boolean inputValid = validateInput(setupDone);
        if (inputValid && canContinue) {
            showPaymentFragment();
        }
    }

    @Override
    public void invalidEnvironmentExceptionThrown() {
        view.onError(EvlabexErrorCode.ERROR_CODE_GENERAL, R.string.paymentsdk_msg_environment_error);
    }

    @Override
    public void makeOtpTransaction(OtpBundle data) {
        // A null bundle is ignored. The OTP transaction id is set as the parent transaction only
        // while the OTP request is converted and sent, and is then reset to null.
        if (data != null) {
            payment.setParentTransactionID(data.getTransactionId());
            makeTransaction(EvlabexPaymentConverter.convertToOtpObject(payment, data), payment);
            payment.setParentTransactionID(null);
        }
    }

    @Override
    public void makeTransaction(SimplePayment simplePayment, EvlabexPayment payment) {
        // Passes the request to the REST client; results come back through the listener callbacks
        // in this class.
        restClient.makePayment(simplePayment, payment);
    }

    @Override
    public void onCheckPaymentNeeded() {
        restClient.checkPayment(payment, true, true);
    }

    @Override
    public void onCheckPaymentPollingStarted() {
        // The configured timeout is multiplied by 1000 for the view's checker, so 30 becomes
        // 30000.
        view.initTimeoutChecker(timeout * 1000);
    }

    @Override
    public void onConnectionError() {
        view.onError(EvlabexErrorCode.ERROR_CODE_NETWORK_ISSUE, R.string.paymentsdk_error_connection);
    }

    @Override
    public void onErrorResponseSent(int errorCode, int errorMessageId) {
        view.onError(errorCode, errorMessageId);
    }

    @Override
    public void onPaymentError() {
        view.onError(EvlabexErrorCode.ERROR_CODE_GENERAL, R.string.paymentsdk_msg_unsupported_payment_method);
    }

    @Override
    public void onPbbaResponseSent(PaymentResponseWrapper responseWrapper, EvlabexResponseError responseError) {
    }

    @Override
    public void onResponseSent(PaymentResponseWrapper responseWrapper, EvlabexResponseError responseError) {
        view.onResponseSent(responseWrapper, responseError);
    }

    @Override
    public void onTimeoutExpired() {
        view.onError(EvlabexErrorCode.ERROR_CODE_NETWORK_ISSUE, R.string.paymentsdk_timeout_error_detail);
    }

    @Override
    public void onUserCanceled() {
        view.onError(EvlabexErrorCode.ERROR_CODE_USER_CANCELED, R.string.paymentsdk_msg_user_cancelled);
    }

    @Override
    public void onWebViewFlowFinished(String webViewResponse, String paymentMethodName) {
        // When the response statuses call for OTP, an OTP bundle is built from the response's
        // transaction id and requested amount and then shown. Otherwise the response goes to the
        // view with no error, even when it is null.
        PaymentResponseWrapper responseWrapper = ResponseHelper.createWebViewResponse(webViewResponse, paymentMethodName);

        if (responseWrapper != null && ResponseHelper.checkIfContinueInOtpFlow(responseWrapper.getPayment().getStatuses())) {
            OtpBundle otpBundle = new OtpBundle();
            otpBundle.setTransactionId(responseWrapper.getPayment().getTransactionId());
            otpBundle.setAmount(responseWrapper.getPayment().getRequestedAmount().getValue());
            otpBundle.setCurrency(responseWrapper.getPayment().getRequestedAmount().getCurrency());
            // The screen gets the count before the increment, so the first OTP screen after
            // resetOtpCounter shows 0 and the next one shows 1.
            otpBundle.setOtpAttemptsCount(RestClientImpl.mOtpAttemptsCount);
            view.showOtpScreen(otpBundle, pageStyle);
            RestClientImpl.mOtpAttemptsCount++;
        } else {
            view.onResponseSent(responseWrapper, null);
        }
    }

    @Override
    public void resetOtpCounter() {
        // Resets the static counter, which every presenter and client reading
        // RestClientImpl.mOtpAttemptsCount shares.
        RestClientImpl.mOtpAttemptsCount = 0;
    }

    @Override
    public void restoreLocale() {
        // Restores only a locale previously passed to setDefaultLocale; without one, nothing
        // happens.
        if (defaultLocale != null) {
            view.changeLocale(defaultLocale);
        }
    }
}
