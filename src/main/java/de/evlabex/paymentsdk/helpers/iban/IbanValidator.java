/*
 * Contract for checking an IBAN and whether its country is a SEPA country.
 */
package de.evlabex.paymentsdk.helpers.iban;

public interface IbanValidator {

    boolean isValid(String iban);

    boolean isValidSepaCountry(String iban);

}
