/*
 * Follows a card payment from the full-screen form into its second step: 3-D Secure starts
 * ACSWebViewActivity on the gateway's /acs URL, and OTP starts OtpActivity.
 * payAndWaitForNextScreen types a valid card and pays. runForResult runs the started screen as if
 * the page called it and passes its result back, which lets the page finish the payment and call
 * the listener. ACS_RESULT is the page text fed to the web view's bridge; the direct-path tests
 * reuse it.
 */
package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;

import de.evlabex.paymentsdk.ui.activity.ACSWebViewActivity;
import de.evlabex.paymentsdk.ui.activity.OtpActivity;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import stubs.PaymentGateway;

/** Job 17: 3-D Secure and OTP continue a card payment of the full-screen form. */
public class ThreeDSecureOtpTest extends SdkTestBase {

    /** The flat JSON the TermUrl page shows after the ACS. */
    static final String ACS_RESULT = "{\"transaction_state\":\"success\",\"transaction_id\":\"tx-3d\","
            + "\"transaction_type\":\"purchase\",\"request_id\":\"req-1\",\"merchant_account_id\":\"merchant-1\","
            + "\"requested_amount\":\"12.50\",\"requested_amount_currency\":\"EUR\",\"completion_time_stamp\":\"20240101120000\","
            + "\"status_code_1\":\"201.0000\",\"status_severity_1\":\"information\",\"status_description_1\":\"ok\"}";

    /** Types a valid card on the page, pays, and returns what the page starts for a result next. */
    private static Intent payAndWaitForNextScreen(PaymentActivity page) {
        ((EditText) page.findViewById(R.id.paymentsdk_card_number)).setText("5555555555554444");
        ((EditText) page.findViewById(R.id.paymentsdk_card_year)).setText("12/39");
        ((EditText) page.findViewById(R.id.paymentsdk_card_sc)).setText("123");
        page.findViewById(R.id.paymentsdk_pay).performClick();
        Intent[] next = new Intent[1];
        // The next screen starts only after the gateway's first answer, so the looper is idled
        // until a start is recorded.
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Runs the started screen as if the page had started it, and hands its result back to the page. */
    private static <T extends Activity> T runForResult(PaymentActivity page, Intent started, Class<T> type,
                                                       java.util.function.Consumer<T> user) {
        T screen = start(type, started);
        // Set before the user steps run, so the screen's setResult and finish produce a result for
        // the page.
        shadowOf(screen).setCallingActivity(new ComponentName(page, PaymentActivity.class));
        user.accept(screen);
        // Runs after the user steps, because the result exists only once the screen has set it.
        shadowOf(page).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    // Job 17.
    @Test
    public void threeDSecurePageResultEndsThePayment() {
        PaymentGateway.askFor3DSecure();
        Result result = new Result();
        PaymentActivity page = openPaymentPage(cardPayment(), result);

        Intent started = payAndWaitForNextScreen(page);
        assertEquals(ACSWebViewActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("URL");
        // The URL must target the gateway's ACS and carry the PaReq and nonce3d values, checked
        // only by their markers.
        assertTrue(url, url.contains(gw.baseUrl() + "/acs") && url.contains("PaReq:'") && url.contains("nonce3d="));

        runForResult(page, started, ACSWebViewActivity.class, acs -> {
            WebView web = acs.findViewById(R.id.paymentsdk_acs_webview);
            ((ACSWebViewActivity.ResultInterface) shadowOf(web).getJavascriptInterface(ACSWebViewActivity.JAVASCRIPT_INTERFACE))
                    .onResult(ACS_RESULT);
            // The bridge answer is handled later on the looper; waiting for finishing ensures the
            // result is set before it is passed back.
            waitFor(acs::isFinishing);
        });

        waitFor(result::arrived);
        assertNull(result.error);
        // tx-3d comes from ACS_RESULT, so the response was built from the ACS page's text.
        assertEquals("tx-3d", result.response.getTransactionId());
        assertEquals("success", result.response.getTransactionState().getValue());
    }

    // Rule: the OTP continuation sends the typed code and its answer ends the payment.
    @Test
    public void oneTimePasswordIsSentAndCompletesThePayment() {
        PaymentGateway.askForOtp();
        // The gateway expects this code; the code typed below must equal it.
        PaymentGateway.setOtpCode("654321");
        Result result = new Result();
        PaymentActivity page = openPaymentPage(cardPayment(), result);

        Intent started = payAndWaitForNextScreen(page);
        assertEquals(OtpActivity.class.getName(), started.getComponent().getClassName());
        runForResult(page, started, OtpActivity.class, otp -> {
            ((EditText) otp.findViewById(R.id.paymentsdk_a_otp_input)).setText("654321");
            otp.findViewById(R.id.paymentsdk_a_otp_submit).performClick();
        });

        waitFor(result::arrived);
        assertNull(result.error);
        assertEquals("success", result.response.getTransactionState().getValue());
        // Exactly two requests: the payment that asked for OTP, then the one carrying the typed
        // code.
        assertEquals(2, PaymentGateway.received().size());
        assertTrue(PaymentGateway.received().get(1).body.contains("654321"));
    }
}
