package de.evlabex.paymentsdk;

import de.evlabex.paymentsdk.helpers.card.CardType;

import java.io.Serializable;

/**
 * Public counterpart of the internal CardType values. Each constant carries its CardType's name
 * string, which is what the card form fragment stores and later maps back to CardType.
 */
public enum CardBrand implements Serializable {
    VISA(CardType.VISA.getName()),
    MASTERCARD(de.evlabex.paymentsdk.helpers.card.CardType.MASTERCARD.getName()),
    AMEX(de.evlabex.paymentsdk.helpers.card.CardType.AMEX.getName()),
    DINERS(de.evlabex.paymentsdk.helpers.card.CardType.DINERS.getName()),
    DISCOVER(de.evlabex.paymentsdk.helpers.card.CardType.DISCOVER.getName()),
    CUP(de.evlabex.paymentsdk.helpers.card.CardType.CUP.getName()),
    JCB(de.evlabex.paymentsdk.helpers.card.CardType.JCB.getName()),
    UATP(de.evlabex.paymentsdk.helpers.card.CardType.UATP.getName()),
    MAESTRO(de.evlabex.paymentsdk.helpers.card.CardType.MAESTRO.getName()),
    UZCARD(de.evlabex.paymentsdk.helpers.card.CardType.UZCARD.getName()),
    MIR(de.evlabex.paymentsdk.helpers.card.CardType.MIR.getName()),
    ARCA(de.evlabex.paymentsdk.helpers.card.CardType.ARCA.getName());

    private String name;

    CardBrand(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
