/*
 * Drives the full-screen payment activity end to end against a stub gateway. openPaymentPage opens
 * the page for a card payment together with a Result collector. The tests fill fields by id, click
 * pay, and then read three things: the Result, the request bodies the stub recorded, and whether
 * the page is finishing. PaymentGateway.succeed() makes the stub answer with success. Tests
 * expecting that nothing is sent instead assert that the stub recorded no request.
 */
package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import de.evlabex.paymentsdk.models.CardToken;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import stubs.PaymentGateway;

/** Job 16: the full-screen card form. */
public class CardFormPaymentTest extends SdkTestBase {

    private static void type(PaymentActivity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    // Job 16.
    @Test
    public void cardDataArePaidAndTheResultReachesTheListener() {
        PaymentGateway.succeed();
        Result result = new Result();
        PaymentActivity page = openPaymentPage(cardPayment(), result);

        type(page, R.id.paymentsdk_card_number, "4111111111111111");
        // Month and year go into a single field as one "MM/yy" text.
        type(page, R.id.paymentsdk_card_year, "12/39");
        type(page, R.id.paymentsdk_card_sc, "123");
        page.findViewById(R.id.paymentsdk_pay).performClick();

        // The reply arrives asynchronously, so the test waits on the Result before reading it.
        waitFor(result::arrived);
        assertNull(result.error);
        assertEquals("success", result.response.getTransactionState().getValue());
        String body = PaymentGateway.received().get(0).body;
        // The raw card number must appear in the body the stub received.
        assertTrue(body, body.contains("4111111111111111"));
        // After a successful payment the page finishes itself.
        assertTrue(page.isFinishing());
    }

    // Rule: wrong card data show their errors and nothing is sent.
    @Test
    public void wrongCardDataShowErrorsAndSendNothing() {
        Result result = new Result();
        PaymentActivity page = openPaymentPage(cardPayment(), result);

        // This number fails CardTypeUtil.isValid (see CardRulesTest) and month 13 does not exist.
        // No security code is typed, so three separate error texts are expected.
        type(page, R.id.paymentsdk_card_number, "4111111111111112");
        type(page, R.id.paymentsdk_card_year, "13/20");
        page.findViewById(R.id.paymentsdk_pay).performClick();
        idle();

        // shown gathers the visible texts under the decor view into one string, which each
        // assertion searches.
        String texts = shown(page.getWindow().getDecorView());
        assertTrue(texts, texts.contains(page.getString(R.string.paymentsdk_enter_creditcard_number)));
        assertTrue(texts, texts.contains(page.getString(R.string.paymentsdk_enter_cvv)));
        assertTrue(texts, texts.contains(page.getString(R.string.paymentsdk_enter_value)));
        // Nothing may reach the gateway, no result may be delivered, and the page must stay open.
        assertTrue(PaymentGateway.received().isEmpty());
        assertFalse(result.arrived());
        assertFalse(page.isFinishing());
    }

    // Rule: a JCB number takes up to 19 digits.
    @Test
    public void jcbNumberTakesNineteenDigits() {
        PaymentActivity page = openPaymentPage(cardPayment(), new Result());
        // Nineteen digits are typed in one go.
        type(page, R.id.paymentsdk_card_number, "3530111333300000001");
        // Spaces are removed before comparing, so the check does not depend on how the field
        // groups the digits.
        assertEquals("3530111333300000001", ((EditText) page.findViewById(R.id.paymentsdk_card_number)).getText().toString().replace(" ", ""));
    }

    // Rule: an expiry date typed before any card number completes the date and moves on to the security code.
    @Test
    public void expiryBeforeTheCardNumberMovesOnToTheSecurityCode() {
        PaymentActivity page = openPaymentPage(cardPayment(), new Result());

        // Clicking the animated expiry view opens expiry entry before any number has been typed.
        page.findViewById(R.id.paymentsdk_exp_date_anim).performClick();
        type(page, R.id.paymentsdk_card_year, "12/39");
        // After a complete expiry, the input pager must show item 2, the security-code step.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.paymentsdk_v_card_input_wrapper)).getCurrentItem());
    }

    // Rule: with a stored card only the security code is asked for and the token is sent.
    @Test
    public void storedCardAsksOnlyForTheSecurityCode() {
        PaymentGateway.succeed();
        EvlabexCardPayment payment = cardPayment();
        payment.setCardToken(new CardToken("tok-4711", "411111******1111"));
        Result result = new Result();
        PaymentActivity page = openPaymentPage(payment, result);

        // The number input must not be visible, whether it is hidden or gone.
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.paymentsdk_card_number_layout).getVisibility());
        type(page, R.id.paymentsdk_card_sc, "123");
        page.findViewById(R.id.paymentsdk_pay).performClick();

        waitFor(result::arrived);
        assertEquals("success", result.response.getTransactionState().getValue());
        String body = PaymentGateway.received().get(0).body;
        // Both the stored token and the typed code must be in the request body.
        assertTrue(body, body.contains("tok-4711") && body.contains("123"));
    }

    // Rule: Back on the form ends the payment as a user cancel (-3) and sends nothing.
    @Test
    public void backOnTheFormIsAUserCancel() {
        Result result = new Result();
        PaymentActivity page = openPaymentPage(cardPayment(), result);

        page.onBackPressed();
        // The cancel result is delivered asynchronously, so the test waits for it before checking
        // the code.
        waitFor(result::arrived);
        assertEquals(-3, result.error.getErrorCode());
        assertTrue(PaymentGateway.received().isEmpty());
    }
}
