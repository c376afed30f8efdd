package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import de.evlabex.paymentsdk.models.CardToken;
import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;

/** Job 23: the embeddable single-line card form on a merchant's own screen. */
public class CardFormFragmentTest extends SdkTestBase {

    /** A merchant's screen that shows the form. */
    private static FragmentActivity shopShowing(EvlabexCardFormFragment form) {
        FragmentActivity shop = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(shop);
        container.setId(4711);
        shop.setContentView(container);
        shop.getSupportFragmentManager().beginTransaction().add(4711, form).commitNow();
        return shop;
    }

    @Test
    public void validatesTheCardAndReportsItsStates() {
        List<Integer> states = new ArrayList<>();
        EvlabexInputFormsStateManager manager = new EvlabexInputFormsStateManager(app(), states::add);
        manager.startReceivingEvents();
        EvlabexCardFormFragment form = new EvlabexCardFormFragment.Builder(DirectPaymentTest.extendedPayment(null)).build();
        FragmentActivity shop = shopShowing(form);
        EditText number = shop.findViewById(R.id.paymentsdk_cc_form_cc);

        number.setText("5555555555554445");
        idle();
        assertTrue(states.toString(), states.contains(EvlabexInputFormsStateChangedListener.CARD_NUMBER_INVALID));
        assertFalse(form.isCardValid());

        number.setText("");
        number.setText("4111111111111111");
        ((EditText) shop.findViewById(R.id.paymentsdk_cc_form_mm)).setText("12");
        ((EditText) shop.findViewById(R.id.paymentsdk_cc_form_yy)).setText("39");
        ((EditText) shop.findViewById(R.id.paymentsdk_cc_form_sec_code)).setText("123");
        waitFor(() -> states.contains(EvlabexInputFormsStateChangedListener.CARD_VALID));
        assertTrue(form.isCardValid());
        assertEquals("4111111111111111", form.getEvlabexExtendedCardPayment().getCardBundle().getCardNumber());
        assertEquals("12/2039", form.getEvlabexExtendedCardPayment().getCardBundle().getCardDate());
        manager.stopReceivingEvents();
    }

    // Rule: with a stored card only the security code counts; deleting a digit of a valid code makes the card invalid again.
    @Test
    public void storedCardIsValidOnlyWithAWholeSecurityCode() {
        EvlabexExtendedCardPayment payment = DirectPaymentTest.extendedPayment(null);
        payment.setCardToken(new CardToken("tok-4711", "411111******1111"));
        EvlabexCardFormFragment form = new EvlabexCardFormFragment.Builder(payment).setCardBrand(CardBrand.VISA).build();
        FragmentActivity shop = shopShowing(form);
        EditText code = shop.findViewById(R.id.paymentsdk_cc_form_sec_code);

        code.setText("742");
        idle();
        assertTrue(form.isCardValid());
        code.setText("74");
        idle();
        assertFalse(form.isCardValid());
    }
}
