/*
 * Lists the calls MainPresenterImpl makes on the payment screen. In PaymentActivity the error and
 * response methods all end in finishActivity, and the continue and OTP methods start child
 * activities whose results return through onActivityResult.
 */
package de.evlabex.paymentsdk.ui.view;

import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.xml.OtpBundle;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.models.PaymentPageStyle;

/**
 * The payment screen as MainPresenterImpl drives it.
 */
public interface MainView {

    void addFragment(EvlabexPaymentType paymentType, PaymentPageStyle style, PaymentPageStyle defaultStyle, EvlabexPayment payment, String locale);

    void changeLocale(String locale);

    void continueInCustomTabsTransaction(String url, int colorRes);

    void continueInThreeDTransaction(String url, String environment, int timeout, int loadingDialogMessageText, int webViewTitle, int toolbarResourceId, String paymentType, boolean apiV2);

    void continueInWebViewTransaction(String url, String environment, int timeout, int loadingDialogMessageText, int webViewTitle, int toolbarResourceId, String paymentType, boolean apiV2);

    /**
     * PaymentActivity also treats negative values as no limit.
     */
    void initTimeoutChecker(int millis);

    void onError(int errorCode, int messageResId);

    void onErrorMaxLengthExceeded(String param);

    void onErrorParamNotSet(String param);

    void onResponseSent(PaymentResponseWrapper responseWrapper, EvlabexResponseError responseError);

    /**
     * PaymentActivity ignores PaymentPageStyle.NOT_SET.
     */
    void setStatusBarColor(int color);

    void showOtpScreen(OtpBundle otpBundle, PaymentPageStyle style);
}
