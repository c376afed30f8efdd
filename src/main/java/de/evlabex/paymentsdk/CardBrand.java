/*
 * Public card brand constants that mirror CardType: each constant copies its name from the
 * CardType constant of the same name, and EvlabexCardFormFragment.Builder stores that name as the
 * card brand argument.
 */
package de.evlabex.paymentsdk;

import de.evlabex.paymentsdk.helpers.card.CardType;

import java.io.Serializable;

public enum CardBrand implements Serializable {
    VISA(CardType.VISA.getName()),
    MASTERCARD(CardType.MASTERCARD.getName()),
    AMEX(CardType.AMEX.getName()),
    DINERS(CardType.DINERS.getName()),
    DISCOVER(CardType.DISCOVER.getName()),
    CUP(CardType.CUP.getName()),
    JCB(CardType.JCB.getName()),
    UATP(CardType.UATP.getName()),
    MAESTRO(CardType.MAESTRO.getName()),
    UZCARD(CardType.UZCARD.getName()),
    MIR(CardType.MIR.getName()),
    ARCA(CardType.ARCA.getName());

    /**
     * Set once in the constructor and returned unchanged by getName.
     */
    private String name;

    CardBrand(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
