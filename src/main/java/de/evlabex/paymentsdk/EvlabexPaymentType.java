/*
 * Payment method kinds, each with the lowercase string returned by getValue, such as "creditcard"
 * for CARD.
 */
package de.evlabex.paymentsdk;

public enum EvlabexPaymentType {
    CARD("creditcard"),
    PAYPAL("paypal"),
    SEPA("sepadirectdebit"),
    ALIPAY("alipay-xborder"),
    PBBA("zapp");

    private String value;

    EvlabexPaymentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
