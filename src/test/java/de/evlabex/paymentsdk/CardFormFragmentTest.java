/*
 * Tests the single-line card form as a merchant would embed it, inside an ordinary fragment
 * activity under Robolectric. A helper adds the fragment to a container view. Text is written
 * straight into the form's EditText fields, and the looper is idled so the form's watchers and
 * listeners run before each assertion. The first test registers a state manager whose listener
 * appends every reported state to a list, so assertions read the whole history of states rather
 * than a current value. Further tests cover a stored-card token, which switches validation to the
 * security code alone, and forms built without the Builder.
 */
package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import de.evlabex.paymentsdk.models.CardToken;
import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;
import de.evlabex.paymentsdk.ui.widgets.cardform.singleline.CardFormComponent;

/** Job 23: the embeddable single-line card form on a merchant's own screen. */
public class CardFormFragmentTest extends SdkTestBase {

    /** A merchant's screen that shows the form. */
    private static FragmentActivity shopShowing(EvlabexCardFormFragment form) {
        // The activity is fully set up before the container is attached, so the fragment is added
        // to a live host.
        FragmentActivity shop = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(shop);
        // The id only links the container to the add call below; both must use the same value.
        container.setId(4711);
        shop.setContentView(container);
        // commitNow attaches the fragment synchronously, so its views can be looked up as soon as
        // this returns.
        shop.getSupportFragmentManager().beginTransaction().add(4711, form).commitNow();
        return shop;
    }

    private static void type(Activity shop, int id, String text) {
        ((EditText) shop.findViewById(id)).setText(text);
    }

    /**
     * Fills in a number, month 12, year 39 and a three-digit code, then idles once so every field
     * watcher has run before the caller checks anything.
     */
    private static void typeCard(Activity shop) {
        type(shop, R.id.paymentsdk_cc_form_cc, "4111111111111111");
        type(shop, R.id.paymentsdk_cc_form_mm, "12");
        type(shop, R.id.paymentsdk_cc_form_yy, "39");
        type(shop, R.id.paymentsdk_cc_form_sec_code, "123");
        idle();
    }

    @Test
    public void validatesTheCardAndReportsItsStates() {
        List<Integer> states = new ArrayList<>();
        // Each state code the manager delivers is appended in order. startReceivingEvents runs
        // before the form exists so that no early state is missed.
        EvlabexInputFormsStateManager manager = new EvlabexInputFormsStateManager(app(), states::add);
        manager.startReceivingEvents();
        // With a null number the payment's card bundle has no number, so the form starts with an
        // empty number field.
        EvlabexCardFormFragment form = new EvlabexCardFormFragment.Builder(DirectPaymentTest.extendedPayment(null)).build();
        FragmentActivity shop = shopShowing(form);
        EditText number = shop.findViewById(R.id.paymentsdk_cc_form_cc);
        idle();
        // The first idle lets layout run; after it, the full-number view is expected to be GONE.
        assertEquals("laid out: padding fits", View.GONE, shop.findViewById(R.id.paymentsdk_cc_form_cc_number_full).getVisibility());

        // Differs in its last digit from a number that CardRulesTest shows passing
        // validateCardNumber, and this one fails, so CARD_NUMBER_INVALID must be among the
        // recorded states.
        number.setText("5555555555554445");
        idle();
        assertTrue(states.toString(), states.contains(EvlabexInputFormsStateChangedListener.CARD_NUMBER_INVALID));
        assertFalse(form.isCardValid());

        number.setText("");
        number.setText("4111111111111111");
        // A lone "1" left in this year's month field is January, valid only while January lasts.
        type(shop, R.id.paymentsdk_cc_form_yy, String.valueOf(LocalDate.now().getYear() % 100));
        // Focus enters the month field before the lone digit is typed and leaves it afterwards, so
        // the month is judged as a user would leave it.
        shop.findViewById(R.id.paymentsdk_cc_form_mm).requestFocus();
        type(shop, R.id.paymentsdk_cc_form_mm, "1");
        shop.findViewById(R.id.paymentsdk_cc_form_yy).requestFocus();
        idle();
        // The expected outcome depends on the run date. In January, month 1 of the current year
        // has not passed, so EXPIRATION_MONTH_VALID must be recorded; in any later month it must
        // be absent.
        assertEquals(LocalDate.now().getMonthValue() == 1, states.contains(EvlabexInputFormsStateChangedListener.EXPIRATION_MONTH_VALID));
        type(shop, R.id.paymentsdk_cc_form_mm, "12");
        type(shop, R.id.paymentsdk_cc_form_yy, "39");
        type(shop, R.id.paymentsdk_cc_form_sec_code, "123");
        // Polls until the listener has reported CARD_VALID, because validation may need more
        // looper work than a single idle.
        waitFor(() -> states.contains(EvlabexInputFormsStateChangedListener.CARD_VALID));
        assertTrue(form.isCardValid());
        assertEquals("4111111111111111", form.getEvlabexExtendedCardPayment().getCardBundle().getCardNumber());
        // The two-digit year "39" typed into the field comes back as the four-digit date "12/2039"
        // in the payment's card bundle.
        assertEquals("12/2039", form.getEvlabexExtendedCardPayment().getCardBundle().getCardDate());
        manager.stopReceivingEvents();
    }

    // Rule: with a stored card only the security code counts; deleting a digit of a valid code makes the card invalid again.
    @Test
    public void storedCardIsValidOnlyWithAWholeSecurityCode() {
        EvlabexExtendedCardPayment payment = DirectPaymentTest.extendedPayment(null);
        // The token carries only a masked number, so the form has no full number to validate.
        payment.setCardToken(new CardToken("tok-4711", "411111******1111"));
        EvlabexCardFormFragment form = new EvlabexCardFormFragment.Builder(payment).setCardBrand(CardBrand.VISA).build();
        FragmentActivity shop = shopShowing(form);
        EditText code = shop.findViewById(R.id.paymentsdk_cc_form_sec_code);

        code.setText("742");
        idle();
        assertTrue(form.isCardValid());
        // Deleting one digit leaves a two-digit code, which must turn the card invalid again.
        code.setText("74");
        idle();
        assertFalse(form.isCardValid());
    }

    // Rule: a form made without the Builder (newInstance, or a component built from a context or a layout) takes a card too.
    @Test
    public void formsMadeWithoutTheBuilderTakeACard() {
        // Built from three -1 arguments rather than the Builder; the test expects it to still
        // record the typed number in its payment.
        EvlabexCardFormFragment form = EvlabexCardFormFragment.newInstance(-1, -1, -1);
        typeCard(shopShowing(form));
        assertEquals("4111111111111111", form.getEvlabexExtendedCardPayment().getCardBundle().getCardNumber());
        // A second, separate activity hosts the component directly as its content view, with no
        // fragment involved.
        FragmentActivity shop = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CardFormComponent component = new CardFormComponent(shop);
        shop.setContentView(component);
        typeCard(shop);
        // Validity is read from the component itself, because no fragment wraps it here.
        assertTrue(component.areCardDataValid());
    }
}
