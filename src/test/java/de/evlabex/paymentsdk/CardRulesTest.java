/*
 * Plain JVM unit tests of the static card helpers, with no Robolectric base class. CardTypeUtil
 * handles brand detection, overall validity and length completeness; CardInputValidator handles
 * number, expiry and security code. Expiry dates are built from LocalDate.now(), so the cases hold
 * on any run date rather than on a fixed one.
 */
package de.evlabex.paymentsdk;

import static org.junit.Assert.*;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;
import java.util.Locale;

import de.evlabex.paymentsdk.helpers.card.CardType;
import de.evlabex.paymentsdk.helpers.card.CardTypeUtil;
import de.evlabex.paymentsdk.helpers.validator.CardInputValidator;

/** Rules under jobs 16, 18 and 23: card number (Luhn, brand, length), expiry and security code. */
public class CardRulesTest {

    @Test
    public void cardNumberNeedsLuhnAKnownBrandAndItsLength() {
        // Spaces between digit groups are accepted.
        assertTrue(CardTypeUtil.isValid("4111 1111 1111 1111"));
        assertFalse(CardTypeUtil.isValid("4111111111111112"));
        // Eleven digits are rejected on length alone, whatever the checksum.
        assertFalse("below 13 digits", CardTypeUtil.isValid("79927398713"));
        assertEquals("visa", CardTypeUtil.detectCard("4111111111111111", null).getName());
        assertEquals(CardType.MASTERCARD, CardTypeUtil.detectCard("5555555555554444", null));
        assertEquals(CardType.MASTERCARD, CardTypeUtil.detectCard("2221000000000009", null));
        assertEquals(CardType.AMEX, CardTypeUtil.detectCard("378282246310005", null));
        assertEquals(CardType.DINERS, CardTypeUtil.detectCard("30569309025904", null));
        assertEquals(CardType.DISCOVER, CardTypeUtil.detectCard("6011111111111117", null));
        assertEquals(CardType.JCB, CardTypeUtil.detectCard("3530111333300000", null));
        assertEquals(CardType.MAESTRO, CardTypeUtil.detectCard("6759649826438453", null));
        // "22" is a prefix of the Mastercard number two lines above, so detection answers
        // INCOMPLETE rather than UNKNOWN.
        assertEquals(CardType.INCOMPLETE, CardTypeUtil.detectCard("22", null));
        assertEquals(CardType.UNKNOWN, CardTypeUtil.detectCard("0000", null));
        // When an accepted-brand set is passed, a brand outside it is reported as UNKNOWN.
        assertEquals("brand not accepted", CardType.UNKNOWN, CardTypeUtil.detectCard("5555555555554444", EnumSet.of(CardType.VISA)));
        Locale locale = Locale.getDefault();
        // Under Turkish rules the case mapping of "i" and "I" differs, so the conversion must not
        // depend on the default locale. The finally block restores the previous locale even if the
        // assertion fails.
        Locale.setDefault(new Locale("tr"));
        try {
            assertEquals(EnumSet.of(CardType.VISA), CardTypeUtil.convertCardBrandsToCardTypes(EnumSet.of(CardBrand.VISA)));
        } finally {
            Locale.setDefault(locale);
        }
        // An AMEX number is complete at 15 digits and not at 16.
        assertTrue(CardTypeUtil.cardNumberComplete(15, CardType.AMEX));
        assertFalse(CardTypeUtil.cardNumberComplete(16, CardType.AMEX));
        assertTrue(CardInputValidator.validateCardNumber("5555555555554444"));
        assertFalse(CardInputValidator.validateCardNumber("5555555555554445"));
        // All zeros passes the Luhn checksum but matches no brand, so it is rejected.
        assertFalse("Luhn alone is not enough", CardInputValidator.validateCardNumber("0000000000000000"));
    }

    @Test
    public void expiryMustNotBeOverAndTheSecurityCodeFitsTheBrand() {
        DateTimeFormatter mmyy = DateTimeFormatter.ofPattern("MM/yy");
        LocalDate now = LocalDate.now();
        String nextYear = now.plusYears(1).format(DateTimeFormatter.ofPattern("yy"));
        // The current month has not passed yet and still counts as valid.
        assertTrue("this month", CardInputValidator.validateExpDate(now.format(mmyy)));
        assertTrue(CardInputValidator.validateExpDate(now.plusYears(1).format(mmyy)));
        assertFalse("last month", CardInputValidator.validateExpDate(now.minusMonths(1).format(mmyy)));
        // Month 13, month 00 and a date without a slash are all rejected.
        assertFalse(CardInputValidator.validateExpDate("13/" + nextYear));
        assertFalse(CardInputValidator.validateExpDate("00/" + nextYear));
        assertFalse(CardInputValidator.validateExpDate("12" + nextYear));
        // A one-digit month with a four-digit year is also accepted.
        assertTrue(CardInputValidator.validateExpDate(now.plusYears(1).format(DateTimeFormatter.ofPattern("M/yyyy"))));
        assertFalse("last month", CardInputValidator.validateExpDate(now.minusMonths(1).format(DateTimeFormatter.ofPattern("MM/yyyy"))));
        // Prefixing "20" builds a four-digit year, so month 13 is rejected in that form too.
        assertFalse(CardInputValidator.validateExpDate("13/20" + nextYear));
        assertTrue(CardInputValidator.validateCardSecurityCode(CardType.AMEX, "1234"));
        assertFalse(CardInputValidator.validateCardSecurityCode(CardType.AMEX, "123"));
        assertTrue(CardInputValidator.validateCardSecurityCode(CardType.MASTERCARD, "123"));
        // With an unknown brand, no security code is accepted.
        assertFalse(CardInputValidator.validateCardSecurityCode(CardType.UNKNOWN, "123"));
        // The length-only check used for stored cards accepts 3 or 4 characters, and only digits.
        assertTrue("stored card: 3 or 4 digits", CardInputValidator.validateSecurityCodeLength("1234"));
        assertFalse(CardInputValidator.validateSecurityCodeLength("12"));
        assertFalse(CardInputValidator.validateSecurityCodeLength("12a"));
    }
}
