package de.evlabex.paymentsdk.helpers.card;

import de.evlabex.paymentsdk.CardBrand;
import de.evlabex.paymentsdk.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CardTypeUtil {

    /**
     * Only a length listed in the type's complete lengths counts. UNKNOWN and INCOMPLETE are
     * excluded first because their complete lengths are null.
     */
    public static boolean cardNumberComplete(final int cardNumberLength, final CardType cardType) {
        if (!cardType.equals(CardType.INCOMPLETE) && !cardType.equals(CardType.UNKNOWN)) {
            for (int completeLength : cardType.getCompleteLengths()) {
                if (cardNumberLength == completeLength) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each brand name, upper-cased, must equal a constant name here, or valueOf throws
     * IllegalArgumentException. Null in gives null out, which detectCard reads as all types.
     */
    public static Set<CardType> convertCardBrandsToCardTypes(final Set<CardBrand> acceptedBrands) {
        if (acceptedBrands != null) {
            Set<CardType> acceptedTypes = new HashSet<>();
            for (CardBrand cardBrand : acceptedBrands)
                acceptedTypes.add(CardType.valueOf(cardBrand.getName().toUpperCase(Locale.ROOT)));
            return acceptedTypes;
        }
        return null;
    }

    /**
     * Select the valid card type for a card number.
     *
     * @param cardNumber The card number without any formatting.
     * @return A valid card type.
     */
    public static CardType detectCard(final String cardNumber, final Set<CardType> acceptedTypes) {
        // A given set is searched in its own iteration order, not declaration order; an empty set
        // yields UNKNOWN.
        final CardType[] cardTypes;
        if (acceptedTypes == null) {
            cardTypes = CardType.values();
        } else {
            cardTypes = new CardType[acceptedTypes.size()];
            acceptedTypes.toArray(cardTypes);
        }
        for (CardType cardType : cardTypes) {
            if (cardType.getPrefixes() != null) {
                for (String prefix : cardType.getPrefixes()) {
                    String prefixCheckResult = checkPrefix(prefix, cardNumber);
                    if (prefixCheckResult.equals("INCOMPLETE")) {
                        return CardType.INCOMPLETE;
                    } else if (!prefixCheckResult.equals("INVALID"))
                        return cardType.equals(CardType.VISA) || cardType.equals(CardType.VISA_LONG) ?
                                selectVisaVariant(cardType, cardNumber) : cardType;
                }
            }
        }
        return CardType.UNKNOWN;
    }

    private static CardType selectVisaVariant(final CardType visaType, final String cardNumber) {
        // Over 16 digits forces VISA_LONG and sets the shared flag, so later shorter numbers also
        // get VISA_LONG until the flag is cleared.
        if (cardNumber.length() > CardType.VISA.getMaxLength()) {
            setLongVisa(true);
            return CardType.VISA_LONG;
        }
        return visaType.isLongVisa() ? CardType.VISA_LONG : CardType.VISA;
    }

    private static String checkPrefix(final String prefix, final String cardNumber) {
        if (cardNumber.length() < prefix.length()) {
            if (prefix.startsWith(cardNumber)) {
                return "INCOMPLETE";
            } else {
                return "INVALID";
            }
        }
        if (cardNumber.startsWith(prefix)) {
            return "VALID";
        } else {
            return "INVALID";
        }
    }

    /**
     * Get card type for a name.
     * Is mainly used to get a persisted card type from a name.
     *
     * @param cardName The card name.
     * @return The card type or {@link CardType#UNKNOWN} if the name does not match any card type.
     */
    public static CardType getCardType(final String cardName) {
        for (CardType cardType : CardType.values()) {
            // Null or unmatched names fall through to UNKNOWN.
            if (cardType.getName().equals(cardName)) {
                return cardType;
            }
        }
        return CardType.UNKNOWN;
    }

    /**
     * Returns the security code icon for the specific brand.
     */
    public static int getSecurityCodeIcon(final String brand) {
        if (brand.equals("amex")) {
            return R.drawable.paymentsdk_ic_cid;
        }

        return R.drawable.paymentsdk_ic_cvc;
    }

    /**
     * Validate a credit card number using Luhn algorithm.
     *
     * @param cardNumber The card number without any formatting.
     * @return {@code true} if the card number is valid.
     */
    public static boolean isValid(final String cardNumber) {
        // Whitespace anywhere is dropped; any other non-digit makes parseInt throw
        // NumberFormatException.
        final String s = cardNumber.trim().replaceAll("\\s+", "");
        if (s.length() < 13) {
            return false;
        }

        int sum = 0;
        boolean alternate = false;
        // Every second digit from the right is doubled, and a two-digit result becomes its digit
        // sum (7 → 14 → 5). 4111111111111111 sums to 30, so it passes.
        for (int i = s.length() - 1; i >= 0; i--) {
            int n = Integer.parseInt(s.substring(i, i + 1));
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        return sum % 10 == 0;
    }

    public static void setLongVisa(final boolean longVisa) {
        CardType.VISA_LONG.setLongVisa(longVisa);
        CardType.VISA.setLongVisa(longVisa);
    }
}
