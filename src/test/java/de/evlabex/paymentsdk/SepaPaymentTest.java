/*
 * Runs the SEPA direct debit form against the gateway. A valid IBAN with the mandate agreed must
 * give a success and a request body holding the IBAN without spaces and the last name in capitals.
 * An IBAN one digit short, and then an unchecked mandate switch, must each show their error while
 * neither the gateway nor the listener hears anything.
 */
package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

import java.math.BigDecimal;

import de.evlabex.paymentsdk.models.EvlabexSepaPayment;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import stubs.PaymentGateway;

/** Job 19: the SEPA direct debit form. */
public class SepaPaymentTest extends SdkTestBase {

    static EvlabexSepaPayment sepaPayment() {
        EvlabexSepaPayment payment = new EvlabexSepaPayment("20240101120000", "req-" + System.nanoTime(), "merchant-1",
                EvlabexTransactionType.PENDING_DEBIT, new BigDecimal("20.00"), "signature", "EUR");
        // The mandate text on the form is checked for this merchant name.
        payment.setMerchantName("Pizza-$hop Roma");
        payment.setMandateId("M-1");
        payment.setCreditorId("DE98ZZZ09999999999");
        return payment;
    }

    private static void fill(PaymentActivity page, String iban) {
        ((EditText) page.findViewById(R.id.paymentsdk_first_name)).setText("Erika");
        ((EditText) page.findViewById(R.id.paymentsdk_last_name)).setText("Mustermann");
        ((EditText) page.findViewById(R.id.paymentsdk_iban)).setText(iban);
    }

    // Job 19.
    @Test
    public void mandateAgreedAndIbanPaid() {
        // Set before the page opens, so the payment request is answered with success.
        PaymentGateway.succeed();
        Result result = new Result();
        PaymentActivity page = openPaymentPage(sepaPayment(), result);

        String mandate = ((TextView) page.findViewById(R.id.paymentsdk_agreement)).getText().toString();
        // No {0} may remain, showing the agreement's placeholder was filled in.
        assertTrue(mandate, mandate.contains("Pizza-$hop Roma") && !mandate.contains("{0}"));
        fill(page, "DE89 3704 0044 0532 0130 00");
        ((Switch) page.findViewById(R.id.paymentsdk_sepa_switch)).setChecked(true);
        page.findViewById(R.id.paymentsdk_pay).performClick();

        waitFor(result::arrived);
        assertEquals("success", result.response.getTransactionState().getValue());
        String body = PaymentGateway.received().get(0).body;
        // The IBAN typed in groups arrives compacted, and the last name upper-cased.
        assertTrue(body, body.contains("DE89370400440532013000") && body.contains("MUSTERMANN"));
    }

    // Rule: an incomplete IBAN or a missing agreement stops the payment with its error.
    @Test
    public void wrongIbanOrNoAgreementSendsNothing() {
        Result result = new Result();
        PaymentActivity page = openPaymentPage(sepaPayment(), result);

        // 21 characters where a DE IBAN needs 22, so the completeness check fails.
        fill(page, "DE8937040044053201300");
        ((Switch) page.findViewById(R.id.paymentsdk_sepa_switch)).setChecked(true);
        page.findViewById(R.id.paymentsdk_pay).performClick();
        String ibanError = page.getString(R.string.paymentsdk_enter_iban);
        assertTrue(shown(page.findViewById(R.id.paymentsdk_sepa_iban_error_layout)).contains(ibanError));
        fill(page, "DE89370400440532013000");
        ((Switch) page.findViewById(R.id.paymentsdk_sepa_switch)).setChecked(false);
        page.findViewById(R.id.paymentsdk_pay).performClick();
        // Runs whatever the click posted before the error label is checked.
        idle();
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.paymentsdk_sepa_switch_error_label).getVisibility());
        // The button stays enabled so the user can correct the form and pay again.
        assertTrue(page.findViewById(R.id.paymentsdk_pay).isEnabled());
        assertFalse(result.arrived());
        assertTrue(PaymentGateway.received().isEmpty());
    }
}
