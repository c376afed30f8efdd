/*
 * Tests payments sent through the client with no screen. A card payment and a wallet-cryptogram
 * payment must both reach the stub with their data in the body. Invalid payments must be refused
 * locally with -2 before anything is sent, and an unknown environment name must fail when the
 * client is built. extendedPayment is also the shared factory for ready card payments in other
 * test classes.
 */
package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

import java.math.BigDecimal;

import de.evlabex.paymentsdk.api.models.CardBundle;
import de.evlabex.paymentsdk.models.Cryptogram;
import de.evlabex.paymentsdk.models.EvlabexAndroidPayPayment;
import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;
import stubs.PaymentGateway;

/** Job 18: payments sent straight away, without a form. */
public class DirectPaymentTest extends SdkTestBase {

    /**
     * Builds a 9.90 EUR purchase with date 12/2039 and code 123. System.nanoTime() gives each call
     * its own request id, which CheckPaymentTest relies on. A null number leaves the bundle
     * without a number, for forms that must start empty.
     */
    static EvlabexExtendedCardPayment extendedPayment(String number) {
        EvlabexExtendedCardPayment payment = new EvlabexExtendedCardPayment("20240101120000", "req-" + System.nanoTime(),
                "merchant-1", EvlabexTransactionType.PURCHASE, new BigDecimal("9.90"), "signature", "EUR");
        CardBundle bundle = new CardBundle();
        bundle.setCardNumber(number);
        bundle.setCardDate("12/2039");
        bundle.setCardSecurityCode("123");
        payment.setCardBundle(bundle);
        return payment;
    }

    // Job 18.
    @Test
    public void cardDataAndCryptogramAreSentWithoutOpeningAScreen() {
        PaymentGateway.succeed();
        Result card = new Result();
        client().makePayment(extendedPayment("4012888888881881"), null, card);
        waitFor(card::arrived);
        assertEquals("success", card.response.getTransactionState().getValue());
        // Index 0 is the card payment, the first request recorded in this test.
        assertTrue(PaymentGateway.received().get(0).body.contains("4012888888881881"));

        EvlabexAndroidPayPayment androidPay = new EvlabexAndroidPayPayment("20240101120000", "req-ap", "merchant-1",
                EvlabexTransactionType.PURCHASE, new BigDecimal("9.90"), "signature", "EUR");
        androidPay.setCardBrand(CardBrand.VISA);
        // The wallet payment carries a cryptogram and a brand instead of a card bundle.
        androidPay.setCryptogram(new Cryptogram("android-pay", "CRYPTO-4711"));
        Result wallet = new Result();
        client().makePayment(androidPay, null, wallet);
        waitFor(wallet::arrived);
        assertEquals("success", wallet.response.getTransactionState().getValue());
        // The wallet payment is the second request recorded.
        String body = PaymentGateway.received().get(1).body;
        assertTrue(body, body.contains("CRYPTO-4711"));

        // nextStarted returning null means neither payment started an activity.
        assertNull("no screen opens", nextStarted());
    }

    // Rule: a card payment without card data or with an amount below zero is refused before anything is sent.
    @Test
    public void missingCardDataIsRefusedBeforeSending() {
        EvlabexExtendedCardPayment payment = extendedPayment(null);
        // Removing the bundle leaves a card payment with no card data at all.
        payment.setCardBundle(null);
        Result result = new Result();
        client().makePayment(payment, null, result);
        waitFor(result::arrived);
        assertEquals(-2, result.error.getErrorCode());

        EvlabexExtendedCardPayment negative = new EvlabexExtendedCardPayment("20240101120000", "req-neg", "merchant-1",
                EvlabexTransactionType.PURCHASE, new BigDecimal("-0.50"), "signature", "EUR");
        // A valid bundle is borrowed, so the negative amount is the only fault.
        negative.setCardBundle(extendedPayment("4111111111111111").getCardBundle());
        Result refused = new Result();
        client().makePayment(negative, null, refused);
        waitFor(refused::arrived);
        assertEquals(-2, refused.error.getErrorCode());
        // Neither refused payment reached the stub.
        assertTrue(PaymentGateway.received().isEmpty());
    }

    // Rule: an unknown environment is refused when the client is built (-1).
    @Test
    public void unknownEnvironmentIsRefused() {
        try {
            EvlabexClientBuilder.newInstance(app(), "nirgendwo").build();
            // Reaching fail() would mean build accepted the unknown name.
            fail();
        } catch (EvlabexException e) {
            assertEquals(-1, e.getErrorCode());
        }
    }
}
