/*
 * Adds account number, expiration month, expiration year and card type to the security code kept
 * by SimpleCard, all written as optional children of a card XML element.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "card")
public class Card extends SimpleCard {
    @Element(name = "account-number", required = false)
    private String accountNumber;
    @Element(name = "expiration-month", required = false)
    private String expirationMonth;
    @Element(name = "expiration-year", required = false)
    private String expirationYear;
    @Element(name = "card-type", required = false)
    private String cardType;

    /**
     * The security code comes first and is handed to SimpleCard; the other four values are stored
     * exactly as given, with no checks or formatting.
     */
    public Card(String cardSecurityCode, String accountNumber, String expirationMonth, String expirationYear, String cardType) {
        super(cardSecurityCode);
        this.accountNumber = accountNumber;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.cardType = cardType;
    }
}
