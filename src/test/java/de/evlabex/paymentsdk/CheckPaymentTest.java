/*
 * Checks the status lookup for an earlier request. A first payment is sent before the stub is told
 * to succeed, and it is expected to end as "failed". The stub is then switched to success, and
 * checkPayment for the same payment must return success with that request id, sent as a GET to the
 * merchant's payment path. A fresh payment whose request was never sent yields error -1.
 */
package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;
import stubs.PaymentGateway;

/** Job 22: checkPayment asks the gateway for the status of an earlier request. */
public class CheckPaymentTest extends SdkTestBase {

    @Test
    public void statusOfAnEarlierRequestAndOfAnUnknownOne() {
        EvlabexExtendedCardPayment payment = DirectPaymentTest.extendedPayment("4111111111111111");
        Result first = new Result();
        client().makePayment(payment, null, first);
        waitFor(first::arrived);
        // succeed() has not been called yet, and the stub's reply is expected to be "failed".
        assertEquals("failed", first.response.getTransactionState().getValue());

        PaymentGateway.succeed();
        Result status = new Result();
        client().checkPayment(payment, status);
        waitFor(status::arrived);
        assertEquals("success", status.response.getTransactionState().getValue());
        assertEquals(payment.getRequestID(), status.response.getRequestId());
        // Index 1, because the first recorded request is the original payment.
        PaymentGateway.Received asked = PaymentGateway.received().get(1);
        assertEquals("GET", asked.method);
        assertTrue(asked.path, asked.path.endsWith("/merchants/merchant-1/payments/" + payment.getRequestID()));

        Result unknown = new Result();
        client().checkPayment(DirectPaymentTest.extendedPayment("4111111111111111"), unknown);
        waitFor(unknown::arrived);
        // The fresh payment has a new nanoTime-based request id that the gateway has never seen.
        assertEquals(-1, unknown.error.getErrorCode());
    }
}
