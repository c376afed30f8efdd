/*
 * Unit-tests the SEPA validators without screens. SepaInputValidator.isIbanComplete judges an IBAN
 * by its country's length, ignoring spaces and letter case. IbanValidatorImpl also checks the
 * check digits, and it tests SEPA membership separately. The form check reports to a listener that
 * records each call in order, so the test sees which errors and which focus request an input
 * produces.
 */
package de.evlabex.paymentsdk;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import de.evlabex.paymentsdk.helpers.iban.IbanValidator;
import de.evlabex.paymentsdk.helpers.iban.IbanValidatorImpl;
import de.evlabex.paymentsdk.helpers.validator.SepaInputValidator;
import de.evlabex.paymentsdk.helpers.validator.SepaInputValidatorResponseListener;
import de.evlabex.paymentsdk.models.PaymentPageStyle;

/** Rules under jobs 19 and 24: the IBAN's length per country, its check digits (scanner), and the SEPA form's fields. */
public class SepaRulesTest {

    @Test
    public void ibanNeedsItsCountrysLengthAndTheScannerAlsoItsCheckDigits() {
        assertTrue(SepaInputValidator.isIbanComplete("DE89 3704 0044 0532 0130 00"));
        assertTrue(SepaInputValidator.isIbanComplete("de89370400440532013000"));
        assertTrue(SepaInputValidator.isIbanComplete("AT611904300234573201"));
        // One character short of the 22 a DE IBAN needs.
        assertFalse(SepaInputValidator.isIbanComplete("DE8937040044053201300"));
        assertFalse("unknown country", SepaInputValidator.isIbanComplete("XX89370400440532013000"));
        // A single character has no country code; it must return false rather than throw.
        assertFalse(SepaInputValidator.isIbanComplete("D"));
        IbanValidator scanner = new IbanValidatorImpl();
        assertTrue(scanner.isValidSepaCountry("GB82WEST12345698765432"));
        // Differs from the valid DE IBAN only in its check digits, 88 instead of 89, so only the
        // digit check catches it.
        assertFalse("check digits", scanner.isValid("DE88370400440532013000"));
        assertTrue(scanner.isValid("BR1800360305000010009795493C1"));
        // Valid by its digits, yet outside the SEPA countries; the two checks are independent.
        assertFalse("outside SEPA", scanner.isValidSepaCountry("BR1800360305000010009795493C1"));
    }

    @Test
    public void formNeedsBothNamesAndACompleteIbanAndFocusesTheFirstWrongField() {
        List<String> form = new ArrayList<>();
        SepaInputValidatorResponseListener listener = new SepaInputValidatorResponseListener() {
            public void requestFocusFirstName() { form.add("focus first"); }
            public void requestFocusLastName() { form.add("focus last"); }
            public void requestFocusIban() { form.add("focus iban"); }
            public void onErrorFirstName(int message) { form.add("error first"); }
            public void onErrorLastName(int message) { form.add("error last"); }
            public void onErrorIban(int message) { form.add("error iban"); }
        };
        PaymentPageStyle style = new PaymentPageStyle();
        assertTrue(SepaInputValidator.validateSepaUserInput(listener, "Erika", "Mustermann", "DE89370400440532013000", style));
        assertEquals(List.of(), form);
        // Both wrong fields get their error, but only the first gets focus, so no "focus iban"
        // follows.
        assertFalse(SepaInputValidator.validateSepaUserInput(listener, " ", "Mustermann", "DE8937", style));
        assertEquals(List.of("error first", "focus first", "error iban"), form);
        form.clear();
        assertFalse(SepaInputValidator.validateSepaUserInput(listener, "Erika", "", "DE89370400440532013000", style));
        assertEquals(List.of("error last", "focus last"), form);
        form.clear();
        // A 33-character last name is rejected with the same calls as an empty one.
        assertFalse(SepaInputValidator.validateSepaUserInput(listener, "Erika", "M".repeat(33), "DE89370400440532013000", style));
        assertEquals(List.of("error last", "focus last"), form);
    }
}
