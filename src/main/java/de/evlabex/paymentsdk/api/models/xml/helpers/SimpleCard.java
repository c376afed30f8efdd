/*
 * Holds only the optional card security code and has no root annotation; Card extends it to add
 * the remaining card fields.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;

public class SimpleCard {

    @Element(name = "card-security-code", required = false)
    private String cardSecurityCode;

    public SimpleCard(String cardSecurityCode) {
        this.cardSecurityCode = cardSecurityCode;
    }
}
