package de.evlabex.paymentsdk.api.models;

import java.io.Serializable;

/**
 * Card data typed by the user: number, security code, expiry date "MM/YY" or "MM/YYYY", brand and
 * holder name. Every field is null until set.
 */
public class CardBundle implements Serializable {

    private String cardNumber;
    private String cardSecurityCode;
    /**
     * Kept as typed; nothing here splits it into month and year.
     */
    private String cardDate;
    private String cardBrand;
    private String firstName;
    private String lastName;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardSecurityCode() {
        return cardSecurityCode;
    }

    public String getCardDate() {
        return cardDate;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardSecurityCode(String cardSecurityCode) {
        this.cardSecurityCode = cardSecurityCode;
    }

    public void setCardDate(String cardDate) {
        this.cardDate = cardDate;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * True when any value of the card element (number, security code or brand) is set and not
     * empty.
     */
    public boolean hasContent() {
        // Holder names are left out, so a bundle with only a name counts as empty.
        return isSet(cardNumber) || isSet(cardSecurityCode) || isSet(cardBrand);
    }

    private static boolean isSet(String value) {
        // Only null and "" count as unset; a value made of spaces counts as set.
        return value != null && value.length() > 0;
    }
}
