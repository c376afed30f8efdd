/*
 * Tests the bank-app payment flow under Robolectric with one fragment activity and one client
 * built on it. makePayment shows the library's popup fragment, and the SDK then asks the stub
 * gateway for status. payUntilPopup waits for both the popup and that status request. The tests
 * then end the payment through the stub's reply, the popup's retry callback, dismissing the popup,
 * or letting time pass. Each route must end exactly once with its own code.
 */
package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zapp.library.merchant.ui.PBBAPopupFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;
import java.time.Duration;

import de.evlabex.paymentsdk.models.EvlabexPBBAPayment;
import stubs.PaymentGateway;

/** Job 21: Pay by Bank app: popup, status polling, timeout, retry, cancel. */
public class PbbaPaymentTest extends SdkTestBase {
    private FragmentActivity shop;
    private EvlabexClient client;

    @Before
    public void setUp() {
        shop = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The client is built on the activity whose fragment manager is expected to hold the
        // popup.
        client = EvlabexClientBuilder.newInstance(shop, "test").build();
    }

    private static EvlabexPBBAPayment payment() {
        EvlabexPBBAPayment payment = new EvlabexPBBAPayment("20240101120000", "req-" + System.nanoTime(), "merchant-1", null,
                EvlabexTransactionType.PURCHASE, new BigDecimal("7.00"), "EUR", "PAYMT", "DELTAD", "ok");
        payment.setSignature("v2-signature");
        return payment;
    }

    /** Pays with the shop's one client and waits until the popup shows and the first status check was answered. */
    private PBBAPopupFragment payUntilPopup(Result result) {
        EvlabexPBBAPayment payment = payment();
        client.makePayment(payment, null, result);
        // The popup alone is not enough: the wait also needs a recorded request whose path ends
        // with this payment's request id.
        waitFor(() -> shop.getSupportFragmentManager().findFragmentByTag(PBBAPopupFragment.TAG) != null
                && PaymentGateway.received().stream().anyMatch(r -> r.path.endsWith(payment.getRequestID())));
        // A final idle lets pending fragment work finish before the popup is looked up.
        idle();
        return (PBBAPopupFragment) shop.getSupportFragmentManager().findFragmentByTag(PBBAPopupFragment.TAG);
    }

    // Job 21.
    @Test
    public void popupShowsAndTheStatusCheckDeliversTheResult() {
        PaymentGateway.succeed();
        Result result = new Result();
        PBBAPopupFragment popup = payUntilPopup(result);
        waitFor(result::arrived);
        assertNull(result.error);
        assertEquals("success", result.response.getTransactionState().getValue());
        // The second recorded request is the status check, sent as a GET.
        assertEquals("GET", PaymentGateway.received().get(1).method);
        popup.dismiss();
        idle();
        // Dismissing the popup after the result must not deliver a second result.
        assertEquals(1, result.calls);
    }

    // Rule: timeout, retry and cancel each end the payment once with their own code, also one after the other on one client.
    @Test
    public void timeoutRetryAndCancelEachEndWithTheirCode() {
        // The stub keeps answering pending, so only the popup actions or the time limit can end
        // these payments.
        PaymentGateway.answerPending();
        Result retried = new Result();
        // The retry callback is expected to end the payment with -7.
        payUntilPopup(retried).getCallback().onRetryPaymentRequest();
        waitFor(retried::arrived);
        assertEquals(-7, retried.error.getErrorCode());

        Result cancelled = new Result();
        payUntilPopup(cancelled).dismiss();
        waitFor(cancelled::arrived);
        assertEquals(-3, cancelled.error.getErrorCode());
        // Dismissing an unfinished popup must end the payment exactly once.
        assertEquals(1, cancelled.calls);

        Result timedOut = new Result();
        payUntilPopup(timedOut);
        // Advancing the main looper's clock by 400 seconds runs the delayed work without real
        // waiting, and the payment is then expected to end with -6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        waitFor(timedOut::arrived);
        assertEquals(-6, timedOut.error.getErrorCode());
    }

    // Rule: in the mock environment a payment without a canned reply ends as an error, and no thread crashes.
    @Test
    public void mockEnvironmentWithoutACannedReplyEndsAsAnError() throws InterruptedException {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        // The default handler is swapped for one that stores any uncaught throwable from any
        // thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        Result result = new Result();
        EvlabexClientBuilder.newInstance(shop, "mock").build().makePayment(payment(), null, result);
        waitFor(result::arrived);
        // A real pause gives any background thread time to fail after the result has already
        // arrived.
        Thread.sleep(200);
        // The handler is restored before the assertions, so a failing assertion cannot leave it
        // replaced.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNull(crash[0]);
        assertNotNull(result.error);
    }
}
