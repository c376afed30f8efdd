package de.evlabex.paymentsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import stubs.PaymentGateway;

/** Shared setup of the SDK tests: the gateway stand-in, a recording listener and a looper wait. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Records what the SDK hands back to the caller. */
    public static final class Result implements EvlabexResponseListener {
        public EvlabexPaymentResponse response;
        public EvlabexResponseError error;
        /**
         * Both callbacks count, so a test can assert that the SDK reported exactly once.
         */
        public int calls;

        @Override
        public void onResponse(EvlabexPaymentResponse response) {
            this.response = response;
            calls++;
        }

        @Override
        public void onError(EvlabexResponseError error) {
            this.error = error;
            calls++;
        }

        public boolean arrived() {
            return calls > 0;
        }
    }

    public static PaymentGateway startGateway() throws Exception {
        // Clears answers and records left from earlier before the new gateway starts.
        PaymentGateway.reset();
        PaymentGateway gw = PaymentGateway.start();
        // Done before any client is built in the test, so its payments reach this gateway.
        gw.pointSdkHere();
        return gw;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static EvlabexClient client() {
        return EvlabexClientBuilder.newInstance(app(), "test").build();
    }

    public static EvlabexCardPayment cardPayment() {
        // nanoTime gives payments in one test different request ids.
        return new EvlabexCardPayment("20240101120000", "req-" + System.nanoTime(), "merchant-1",
                EvlabexTransactionType.PURCHASE, new BigDecimal("12.50"), "signature", "EUR");
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    /** Idles the main looper until the condition holds, at most the given time. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        // Before each idle the condition is checked. The sleep gives the gateway's thread time to
        // answer.
        long end = System.currentTimeMillis() + millis;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Runs callbacks posted after the condition was met. The assert uses the last check, not a
        // new one.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", met);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text the view shows, each followed by "|". */
    public static String shown(View view) {
        // A TextView, including EditText and Button, gives its text and is not searched further.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The next activity the code started, or null. */
    public static Intent nextStarted() {
        // Removes the intent it returns, so the next call gives the following start or null.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the full-screen payment page the client asked for. */
    public static PaymentActivity openPaymentPage(EvlabexPayment payment, Result result) {
        // Robolectric does not launch the started activity, so the page is built from the captured
        // intent.
        client().makePayment(payment, null, result);
        Intent intent = nextStarted();
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
