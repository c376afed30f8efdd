/*
 * Checks two scan controls. On the card form the scan wrapper stays hidden, even after the number
 * is typed and cleared. On the SEPA form the IBAN icon starts ScannerActivity, and its returned
 * IBAN is written into the IBAN field.
 */
package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import de.evlabex.paymentsdk.ui.activity.ScannerActivity;
import de.evlabex.paymentsdk.ui.fragment.SepaFragment;

/** Job 24: no card scanner in this flavour; the IBAN scanner's result fills the IBAN field. */
public class ScanButtonsTest extends SdkTestBase {

    @Test
    public void cardScanHiddenAndScannedIbanFillsTheField() {
        PaymentActivity cardPage = openPaymentPage(cardPayment(), new Result());
        assertEquals(View.GONE, cardPage.findViewById(R.id.paymentsdk_scan_card_wrapper).getVisibility());
        EditText number = cardPage.findViewById(R.id.paymentsdk_card_number);
        number.setText("4111");
        // Typing and then clearing covers the empty-field case, which must not reveal the wrapper.
        number.setText("");
        assertEquals("a cleared number does not bring it back", View.GONE, cardPage.findViewById(R.id.paymentsdk_scan_card_wrapper).getVisibility());

        PaymentActivity sepaPage = openPaymentPage(SepaPaymentTest.sepaPayment(), new Result());
        sepaPage.findViewById(R.id.paymentsdk_scan_iban_icon_wrapper).performClick();
        Intent scanner = nextStarted();
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());

        // The scanner's result is handed to the page directly, with the IBAN under
        // SepaFragment.TAG_IBAN.
        shadowOf(sepaPage).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(SepaFragment.TAG_IBAN, "DE89370400440532013000"));
        String iban = ((EditText) sepaPage.findViewById(R.id.paymentsdk_iban)).getText().toString();
        // Spaces are dropped before comparing, since the field may show the IBAN in groups.
        assertEquals("DE89370400440532013000", iban.replace(" ", ""));
    }
}
