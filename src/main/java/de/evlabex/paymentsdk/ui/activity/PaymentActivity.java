/*
 * Keeps the state that outlives one presenter call. That is the finished flag, the single pending
 * timeout in timeoutHandler, and the payment type of the last web view started. MainPresenterImpl
 * drives the page through the MainView methods here: it adds the form fragment, starts the web
 * view, custom tab or OTP child activities, and reports errors. Each child activity's result comes
 * back in onActivityResult, keyed by request code, and goes back to the presenter. The error
 * callbacks and onResponseSent all end in finishActivity.
 */
package de.evlabex.paymentsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.evlabex.paymentsdk.EvlabexErrorCode;
import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.api.ThreeDSecureProcessHandler;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.xml.OtpBundle;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.helpers.communication.ResponseHelper;
import de.evlabex.paymentsdk.helpers.ui.UIHelper;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.ui.TransactionExecutor;
import de.evlabex.paymentsdk.ui.fragment.AnimatedCardFragment;
import de.evlabex.paymentsdk.ui.fragment.SepaFragment;
import de.evlabex.paymentsdk.ui.fragment.WebViewableFragment;
import de.evlabex.paymentsdk.ui.presenter.MainPresenterImpl;
import de.evlabex.paymentsdk.ui.view.MainView;

import java.util.Locale;

/**
 * The full-screen payment page that EvlabexClientImpl opens with the extras PAYMENT, STYLE,
 * ENVIRONMENT and TIMEOUT. It shows the form of the payment type, sends what the form's presenter
 * builds, continues into 3-D Secure, custom tab or OTP, and ends by sending the result as the
 * E_EVLABEX_RESPONSE broadcast that the client waits for.
 */
public class PaymentActivity extends FragmentActivity implements MainView, TransactionExecutor {

    // 122 and 124 are the codes ThreeDSecureProcessHandler starts the web view and custom tab with.
    private static final int REQUEST_CODE_WEB_VIEW = 122;
    private static final int REQUEST_CODE_CUSTOM_TABS = 124;
    /**
     * Request code for OtpActivity. On success the OtpBundle comes back under the same
     * TAG_OTP_RESULT_DATA key it was sent with.
     */
    private static final int REQUEST_CODE_OTP = 125;

    private MainPresenterImpl presenter;
    /**
     * Holds at most one pending timeout runnable. initTimeoutChecker clears it before posting a
     * new one, and finishActivity and onDestroy clear it, so the timeout cannot fire after the
     * result is out or the activity is gone.
     */
    private final Handler timeoutHandler = new Handler();
    /**
     * Set in startWebView and handed back to the presenter when the web view returns, since
     * onActivityResult reads only the finish reason and ACS data from the result Intent.
     */
    private String webViewPaymentType;
    /**
     * Makes finishActivity one-shot, so a late timeout after an error, for example, is dropped
     * instead of broadcast a second time.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentsdk_a_payment);

        presenter = new MainPresenterImpl(this);
        // Passes the current language code, for example "de", to the presenter before any
        // changeLocale call alters the configuration.
        presenter.setDefaultLocale(getResources().getConfiguration().locale.getLanguage());

        Bundle extras = getIntent().getExtras();
        EvlabexPayment payment = null;
        PaymentPageStyle style = null;
        String environment = null;
        // Without extras, payment, style and environment stay null and timeout stays 0;
        // presenter.initialize receives them as they are.
        int timeout = 0;
        if (extras != null) {
            payment = (EvlabexPayment) extras.getSerializable("PAYMENT");
            style = (PaymentPageStyle) extras.getSerializable("STYLE");
            environment = extras.getString("ENVIRONMENT");
            timeout = extras.getInt("TIMEOUT", 0);
        }
        // A re-created activity gets its form fragment back from the fragment manager.
        presenter.initialize(savedInstanceState == null, payment, environment, style, timeout);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the activity by itself; the presenter
        // decides how a cancel ends the payment.
        presenter.onUserCanceled();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WEB_VIEW) {
            // A null result Intent, for instance when the web view ended without setting a result,
            // is treated as the user pressing back.
            ResponseHelper.FINISH_REASON reason = ResponseHelper.FINISH_REASON.BACK_PRESSED;
            String resultData = null;
            if (data != null) {
                // reason can still be null here if the extra is missing; the presenter gets it
                // unchanged.
                reason = (ResponseHelper.FINISH_REASON) data.getSerializableExtra(ResponseHelper.TAG_FINISH_REASON);
                resultData = data.getStringExtra("TAG_ACS_RESULT_DATA");
            }
            presenter.handleWebviewResponse(true, reason, resultData, webViewPaymentType);
        } else if (requestCode == REQUEST_CODE_CUSTOM_TABS) {
            presenter.customTabClosed();
        } else if (requestCode == REQUEST_CODE_OTP) {
            OtpBundle otpBundle = null;
            // Only RESULT_OK with data and no finish reason counts as a finished OTP entry. A
            // cancel, missing data or a set finish reason all lead to onUserCanceled below.
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.getSerializableExtra(ResponseHelper.TAG_FINISH_REASON) == null) {
                otpBundle = (OtpBundle) data.getSerializableExtra("TAG_OTP_RESULT_DATA");
            }
            if (otpBundle != null) {
                presenter.makeOtpTransaction(otpBundle);
            } else {
                presenter.onUserCanceled();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot call into the presenter after the activity is
        // destroyed.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called by the form fragments when they go away.
     */
    public void cancelPayment() {
        presenter.cancelPayment();
    }

    /**
     * Sends the result to the client (code 1 with the payment response, or 0 with the error) and
     * closes the page. Only the first call reports.
     */
    public void finishActivity(PaymentResponseWrapper response, EvlabexResponseError error) {
        if (finished) {
            return;
        }
        finished = true;
        // From here on the timeout cannot fire, because the result is already being reported.
        timeoutHandler.removeCallbacksAndMessages(null);

        // Neither response nor error counts as a general parsing error, so the client still gets a
        // result instead of nothing.
        if (error == null && response == null) {
            error = new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_GENERAL, getString(R.string.paymentsdk_msg_parsing_error));
        }
        Intent intent = new Intent("E_EVLABEX_RESPONSE");
        if (error != null) {
            intent.putExtra("TAG_RESULT", error);
            intent.putExtra("TAG_RESULT_CODE", 0);
        } else {
            // On success the payload is response.getPayment(). The client tells success from
            // failure by TAG_RESULT_CODE, 1 versus 0, not by the type of TAG_RESULT.
            intent.putExtra("TAG_RESULT", response.getPayment());
            intent.putExtra("TAG_RESULT_CODE", 1);
        }
        // A LocalBroadcastManager broadcast reaches only receivers registered in this app's
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Restores the locale before finish, so the caller's screen does not keep the payment
        // page's language.
        presenter.restoreLocale();
        finish();
    }

    @Override
    public void makeTransaction(SimplePayment simplePayment, EvlabexPayment payment) {
        presenter.makeTransaction(simplePayment, payment);
    }

    @Override
    public void addFragment(EvlabexPaymentType paymentType, PaymentPageStyle style, PaymentPageStyle defaultStyle, EvlabexPayment payment, String locale) {
        Fragment fragment;
        // CARD gets the locale for its form. PAYPAL and ALIPAY share the web-view fragment. Any
        // other type ends the payment with the unsupported-method error and adds no fragment.
        switch (paymentType) {
            case CARD:
                fragment = AnimatedCardFragment.newInstance(style, defaultStyle, payment, locale);
                break;
            case SEPA:
                fragment = SepaFragment.newInstance(style, defaultStyle, payment);
                break;
            case PAYPAL:
            case ALIPAY:
                fragment = WebViewableFragment.newInstance(style, payment);
                break;
            default:
                onError(EvlabexErrorCode.ERROR_CODE_GENERAL, R.string.paymentsdk_msg_unsupported_payment_method);
                return;
        }
        // The fragment is added into paymentsdk_fragment_wrapper, not replaced, so the container's
        // existing fragments stay.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.paymentsdk_fragment_wrapper, fragment)
                .commit();
    }

    @Override
    public void changeLocale(String locale) {
        Configuration configuration = getResources().getConfiguration();
        // Changes the resources' configuration in place, so later getString calls in this
        // activity, such as the error texts built in finishActivity, use the new language.
        configuration.locale = new Locale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    @Override
    public void continueInCustomTabsTransaction(String url, int colorRes) {
        Intent intent = new Intent(this, CustomTabsActivity.class);
        intent.putExtra("TAG_URL", url);
        intent.putExtra("TAG_COLOR_RES_ID", colorRes);
        // Closing the custom tab comes back under code 124, and only customTabClosed is called;
        // nothing is read from the result.
        startActivityForResult(intent, REQUEST_CODE_CUSTOM_TABS);
    }

    @Override
    public void continueInThreeDTransaction(String url, String environment, int timeout, int loadingDialogMessageText, int webViewTitle, int toolbarResourceId, String paymentType, boolean apiV2) {
        // 3-D Secure and the plain web-view continuation both go through startWebView with the
        // same arguments.
        startWebView(url, environment, timeout, loadingDialogMessageText, paymentType, apiV2);
    }

    @Override
    public void continueInWebViewTransaction(String url, String environment, int timeout, int loadingDialogMessageText, int webViewTitle, int toolbarResourceId, String paymentType, boolean apiV2) {
        startWebView(url, environment, timeout, loadingDialogMessageText, paymentType, apiV2);
    }

    private void startWebView(String url, String environment, int timeout, int loadingDialogMessageText, String paymentType, boolean apiV2) {
        // Stored before the start so onActivityResult can pass the same payment type back with the
        // web view's result.
        webViewPaymentType = paymentType;
        boolean started = new ThreeDSecureProcessHandler()
                .startACSActivity(this, loadingDialogMessageText, timeout, url, environment, paymentType, apiV2);
        // A false return means no ACS activity was started. The payment then ends as invalid data
        // with the signature-v2 message.
        if (!started) {
            onError(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, R.string.paymentsdk_signature_v2_required);
        }
    }

    /**
     * Ends the payment with a timeout error after the given time; 0 sets no limit.
     */
    @Override
    public void initTimeoutChecker(int millis) {
        // A positive value replaces any pending timeout. Zero or a negative value leaves an
        // earlier one pending.
        if (millis > 0) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler's thread once millis have passed: the payment is
                    // cancelled first, then the presenter is told of the timeout.
                    presenter.cancelPayment();
                    presenter.onTimeoutExpired();
                }
            }, millis);
        }
    }

    @Override
    public void onError(int errorCode, int messageResId) {
        finishActivity(null, new EvlabexResponseError(errorCode, getString(messageResId)));
    }

    @Override
    public void onErrorMaxLengthExceeded(String param) {
        // The message joins three pieces with spaces: the error-parameter text, the parameter name
        // and the length-exceeded text.
        finishActivity(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, getString(R.string.paymentsdk_msg_error_parameter) + " "
                + param + " " + getString(R.string.paymentsdk_msg_length_exceeded)));
    }

    @Override
    public void onErrorParamNotSet(String param) {
        finishActivity(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, getString(R.string.paymentsdk_msg_error_parameter) + " "
                + param + " " + getString(R.string.paymentsdk_msg_mandatory_param_null)));
    }

    @Override
    public void onResponseSent(PaymentResponseWrapper responseWrapper, EvlabexResponseError responseError) {
        finishActivity(responseWrapper, responseError);
    }

    @Override
    public void setStatusBarColor(int color) {
        // NOT_SET leaves the status bar colour as the theme set it.
        if (color != PaymentPageStyle.NOT_SET) {
            UIHelper.setStatusBarColor(color, this);
        }
    }

    @Override
    public void showOtpScreen(OtpBundle otpBundle, PaymentPageStyle style) {
        Intent intent = new Intent(this, OtpActivity.class);
        intent.putExtra("TAG_OTP_RESULT_DATA", otpBundle);
        intent.putExtra("STYLE", style);
        startActivityForResult(intent, REQUEST_CODE_OTP);
    }
}
