package de.evlabex.paymentsdk.ui.presenter;

import de.evlabex.paymentsdk.api.models.xml.OtpBundle;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.helpers.communication.ResponseHelper;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexPayment;

/**
 * Contract for the payment screen: setup through initialize, plain and OTP transactions, web view
 * results and locale switching.
 */
public interface MainPresenter {

    void cancelPayment();

    void customTabClosed();

    /**
     * is3dsRedirect tells the handler whether the web view result follows a 3-D Secure redirect.
     */
    void handleWebviewResponse(boolean is3dsRedirect, ResponseHelper.FINISH_REASON finishReason,
                               String webViewResponse, String paymentMethodName);

    void initialize(boolean canContinue, EvlabexPayment payment, String environment,
                    PaymentPageStyle pageStyle, int timeout);

    /**
     * Makes a transaction with the OTP data entered by the user.
     *
     * @param bundle - OtpBundle obtained from user
     */
    void makeOtpTransaction(OtpBundle bundle);

    /**
     * Makes a transaction for the given payment.
     *
     * @param bundle  bundle generated from <code>BaseView</code> info
     * @param payment Payment instance
     */
    void makeTransaction(SimplePayment bundle, EvlabexPayment payment);

    /**
     * Resets the OTP counter.
     */
    void resetOtpCounter();

    /**
     * Pairs with setLocale and setDefaultLocale to undo a locale switch.
     */
    void restoreLocale();

    void setDefaultLocale(String locale);

    void setLocale(String locale);

}
