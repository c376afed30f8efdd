/*
 * Checks IBAN strings with the iban4j library and tests their country against a fixed SEPA list.
 * isValid turns the library's format, check-digit and unsupported-country exceptions into false.
 * isValidSepaCountry calls isValid first, and only then parses the IBAN and looks its country code
 * up in the array.
 */
package de.evlabex.paymentsdk.helpers.iban;

import java.util.Arrays;
import java.util.List;

import org.iban4j.CountryCode;
import org.iban4j.Iban;
import org.iban4j.IbanFormatException;
import org.iban4j.IbanUtil;
import org.iban4j.InvalidCheckDigitException;
import org.iban4j.UnsupportedCountryException;

public class IbanValidatorImpl implements IbanValidator {

    /**
     * Countries accepted by isValidSepaCountry; an IBAN from a country missing here is rejected
     * even when its check digits are correct.
     */
    private static CountryCode[] sepaCountryCodes = {CountryCode.AT, CountryCode.BE, CountryCode.BG, CountryCode.CH, CountryCode.CY, CountryCode.CZ,
            CountryCode.DE, CountryCode.DK, CountryCode.EE, CountryCode.ES, CountryCode.FI, CountryCode.FR, CountryCode.GB, CountryCode.GR,
            CountryCode.HR, CountryCode.HU, CountryCode.IE, CountryCode.IS, CountryCode.IT, CountryCode.LI, CountryCode.LT, CountryCode.LU,
            CountryCode.LV, CountryCode.MC, CountryCode.ME, CountryCode.MT, CountryCode.NO, CountryCode.PL, CountryCode.PT, CountryCode.RO,
            CountryCode.SE, CountryCode.SI, CountryCode.SK, CountryCode.SM};

    @Override
    public boolean isValid(String iban) {
        try {
            IbanUtil.validate(iban);
            return true;
        } catch (IbanFormatException | InvalidCheckDigitException | UnsupportedCountryException e) {
            return false;
        }
    }

    @Override
    public boolean isValidSepaCountry(String iban) {
        if (!isValid(iban)) {
            return false;
        } else {
            // Arrays.asList wraps the array as a fixed-size list view, used only for contains; the
            // array is not copied.
            List<CountryCode> codes = Arrays.asList(sepaCountryCodes);
            // Reached only after isValid accepted this same string.
            final Iban ibanValue = Iban.valueOf(iban);
            final CountryCode ibanCountryCode = ibanValue.getCountryCode();
            return codes.contains(ibanCountryCode);
        }
    }
}
