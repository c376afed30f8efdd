package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;

import java.time.Duration;

import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;
import de.evlabex.paymentsdk.ui.activity.ACSWebViewActivity;
import stubs.PaymentGateway;

/** Job 17 on the direct path of job 18: how the ACS screen's timeout and a pending status reach the caller. */
public class ThreeDSecureDirectTest extends SdkTestBase {

    /** Pays with card data, answers 3-D Secure, and opens the ACS screen the client started (no calling activity). */
    private static ACSWebViewActivity payUntilAcs(EvlabexClient client, EvlabexExtendedCardPayment payment, Result result) {
        // Set before makePayment, so the first answer asks for 3-D Secure.
        PaymentGateway.askFor3DSecure();
        // The client starts the ACS screen itself, so its result goes back through the client, not
        // through an activity result.
        client.makePayment(payment, null, result);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(ACSWebViewActivity.class.getName(), next[0].getComponent().getClassName());
        return start(ACSWebViewActivity.class, next[0]);
    }

    private static void acsPageShows(ACSWebViewActivity acs, String text) {
        WebView web = acs.findViewById(R.id.paymentsdk_acs_webview);
        ((ACSWebViewActivity.ResultInterface) shadowOf(web).getJavascriptInterface(ACSWebViewActivity.JAVASCRIPT_INTERFACE)).onResult(text);
    }

    // Rule: the ACS screen's timeout ends as an error (-5).
    @Test
    public void timeoutEndsAsError() {
        Result late = new Result();
        // A 30 s limit. Idling 31 s of looper time passes it without waiting in real time.
        payUntilAcs(EvlabexClientBuilder.newInstance(app(), "test").setRequestTimeout(30).build(),
                DirectPaymentTest.extendedPayment("5555555555554444"), late);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(late::arrived);
        assertEquals(-5, late.error.getErrorCode());
    }

    // Rule: an ACS result page that cannot be read ends as an error (-1).
    @Test
    public void unreadableAcsResultEndsAsError() {
        Result result = new Result();
        // Empty page text cannot be read as a result and ends as -1.
        acsPageShows(payUntilAcs(client(), DirectPaymentTest.extendedPayment("5555555555554444"), result), "");
        waitFor(result::arrived);
        assertEquals(-1, result.error.getErrorCode());
    }

    // Rule: with the default timeout (0, no limit) a pending status after the ACS is polled until its result.
    @Test
    public void pendingStatusAfterTheAcsIsPolledUntilItsResult() {
        EvlabexExtendedCardPayment payment = DirectPaymentTest.extendedPayment("5555555555554444");
        // With this signature the status after the ACS is queried from the gateway with a GET.
        payment.setSignature("v2-signature");
        Result result = new Result();
        ACSWebViewActivity acs = payUntilAcs(client(), payment, result);
        // The status query answers pending, which makes the SDK poll.
        PaymentGateway.answerPending();
        acsPageShows(acs, ThreeDSecureOtpTest.ACS_RESULT);
        // After exactly one GET the listener must still be silent; a pending status is not
        // reported.
        waitFor(() -> PaymentGateway.received().stream().filter(r -> r.method.equals("GET")).count() == 1);
        idle();
        assertFalse(result.arrived());

        // The next poll gets success and ends the payment.
        PaymentGateway.succeed();
        waitFor(result::arrived);
        assertNull(result.error);
        assertEquals("success", result.response.getTransactionState().getValue());
    }

    // Rule: an error while polling ends the payment once; the polling timeout does not report again.
    @Test
    public void errorWhilePollingEndsThePaymentOnce() {
        EvlabexExtendedCardPayment payment = DirectPaymentTest.extendedPayment("5555555555554444");
        payment.setSignature("v2-signature");
        Result result = new Result();
        ACSWebViewActivity acs = payUntilAcs(EvlabexClientBuilder.newInstance(app(), "test").setRequestTimeout(30).build(), payment, result);
        PaymentGateway.answerPending();
        acsPageShows(acs, ThreeDSecureOtpTest.ACS_RESULT);
        waitFor(() -> PaymentGateway.received().stream().anyMatch(r -> r.method.equals("GET")));
        // Once reset, the next poll no longer gets a pending answer and the payment ends with an
        // error.
        PaymentGateway.reset();
        waitFor(result::arrived);
        // Idles past the 30 s limit to show the timeout does not report a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, result.calls);
    }
}
