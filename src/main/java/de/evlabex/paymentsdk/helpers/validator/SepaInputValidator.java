/*
 * Validates a SEPA form's names and IBAN, sending each invalid field's string resource id from
 * PaymentPageStyle to a SepaInputValidatorResponseListener and focusing the first invalid field.
 * The IBAN passes when its space-free length equals the length a lazily built static table gives
 * for its two-letter prefix.
 */
package de.evlabex.paymentsdk.helpers.validator;

import de.evlabex.paymentsdk.models.PaymentPageStyle;

import java.util.HashMap;
import java.util.Locale;

public class SepaInputValidator {
	/**
	 * Maps country prefix to full IBAN length; it stays null until the first isIbanComplete call
	 * fills it, and only that method reads it.
	 */
	private static HashMap<String, Integer> IBAN_LENGTH_BY_COUNTRY;

	private static void initIbanLengths() {
		IBAN_LENGTH_BY_COUNTRY = new HashMap<>();
		IBAN_LENGTH_BY_COUNTRY.put("AT", 20);
		IBAN_LENGTH_BY_COUNTRY.put("BE", 16);
		IBAN_LENGTH_BY_COUNTRY.put("BG", 22);
		IBAN_LENGTH_BY_COUNTRY.put("CH", 21);
		IBAN_LENGTH_BY_COUNTRY.put("CY", 28);
		IBAN_LENGTH_BY_COUNTRY.put("CZ", 24);
		IBAN_LENGTH_BY_COUNTRY.put("DE", 22);
		IBAN_LENGTH_BY_COUNTRY.put("DK", 18);
		IBAN_LENGTH_BY_COUNTRY.put("EE", 20);
		IBAN_LENGTH_BY_COUNTRY.put("ES", 24);
		IBAN_LENGTH_BY_COUNTRY.put("FI", 18);
		IBAN_LENGTH_BY_COUNTRY.put("FO", 18);
		IBAN_LENGTH_BY_COUNTRY.put("FR", 27);
		IBAN_LENGTH_BY_COUNTRY.put("GB", 22);
		IBAN_LENGTH_BY_COUNTRY.put("GI", 23);
		IBAN_LENGTH_BY_COUNTRY.put("GL", 18);
		IBAN_LENGTH_BY_COUNTRY.put("GR", 27);
		IBAN_LENGTH_BY_COUNTRY.put("HU", 28);
		IBAN_LENGTH_BY_COUNTRY.put("IE", 22);
		IBAN_LENGTH_BY_COUNTRY.put("IS", 26);
		IBAN_LENGTH_BY_COUNTRY.put("IT", 27);
		IBAN_LENGTH_BY_COUNTRY.put("LI", 21);
		IBAN_LENGTH_BY_COUNTRY.put("LT", 20);
		IBAN_LENGTH_BY_COUNTRY.put("LU", 20);
		IBAN_LENGTH_BY_COUNTRY.put("LV", 21);
		IBAN_LENGTH_BY_COUNTRY.put("MC", 27);
		IBAN_LENGTH_BY_COUNTRY.put("MT", 31);
		IBAN_LENGTH_BY_COUNTRY.put("NL", 18);
		IBAN_LENGTH_BY_COUNTRY.put("NO", 15);
		IBAN_LENGTH_BY_COUNTRY.put("PL", 28);
		IBAN_LENGTH_BY_COUNTRY.put("PT", 25);
		IBAN_LENGTH_BY_COUNTRY.put("RO", 24);
		IBAN_LENGTH_BY_COUNTRY.put("SE", 24);
		IBAN_LENGTH_BY_COUNTRY.put("SI", 19);
		IBAN_LENGTH_BY_COUNTRY.put("SK", 24);
		IBAN_LENGTH_BY_COUNTRY.put("SM", 27);
	}

	/**
	 * Decides completeness by length alone; characters and check digits are not examined. Example:
	 * "de12 3456 7890 1234 5678 90" upper-cases its prefix to "DE" and has 22 characters once its
	 * 5 spaces are removed, matching 22, so the result is true. Only ' ' is stripped, and a null
	 * iban throws NullPointerException.
	 */
	public static boolean isIbanComplete(String iban) {
		if (IBAN_LENGTH_BY_COUNTRY == null) {
			initIbanLengths();
		}

        int ibanLength = iban.length();
        if(ibanLength < 2) {
            return false;
        }

        String ibanCountryPrefix = iban.substring(0, 2).toUpperCase(Locale.ROOT);
        // containsKey runs first so an unknown prefix returns false instead of unboxing a null
        // Integer.
        return IBAN_LENGTH_BY_COUNTRY.containsKey(ibanCountryPrefix) && IBAN_LENGTH_BY_COUNTRY.get(ibanCountryPrefix) == iban.replaceAll(" ", "").length();
    }

    /**
     * Calls the error callback for every invalid field but requests focus only for the first one,
     * in the order first name, last name, IBAN. Names are trimmed, so whitespace-only names count
     * as empty. Example: an empty first name and a short IBAN give onErrorFirstName,
     * requestFocusFirstName, onErrorIban and a result of false.
     */
    public static boolean validateSepaUserInput(SepaInputValidatorResponseListener controller, String firstName, String lastName, String iban, PaymentPageStyle style) {
        boolean result = true;

        firstName = firstName.trim();
        lastName = lastName.trim();

        boolean focusRequested = false;
        if(firstName.isEmpty()) {
            result = false;
            focusRequested = true;
            controller.onErrorFirstName(style.errorInvalidFirstName);
            controller.requestFocusFirstName();
        } else {
            // Assigning instead of and-ing works only because this is the first check; later
            // branches only ever set result to false.
            result = InputValidator.isWithinMaxLength(firstName);
            if(!result) {
                controller.onErrorFirstName(style.errorInvalidFirstName);
                controller.requestFocusFirstName();
                focusRequested = true;
            }
        }

        if(lastName.isEmpty()) {
            result = false;
            controller.onErrorLastName(style.errorInvalidLastName);
            if(!focusRequested) {
                controller.requestFocusLastName();
                focusRequested = true;
            }
        } else {
            if (!InputValidator.isWithinMaxLength(lastName)) {
                result = false;
                controller.onErrorLastName(style.errorInvalidLastName);
                if (!focusRequested) {
                    controller.requestFocusLastName();
                    focusRequested = true;
                }
            }
        }

        if (!isIbanComplete(iban)){
            result = false;
            controller.onErrorIban(style.errorInvalidIban);
            if (!focusRequested){
                controller.requestFocusIban();
            }
        }

        return result;
    }
}
