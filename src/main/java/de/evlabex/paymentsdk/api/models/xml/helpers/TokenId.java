/*
 * Takes the token id from a models CardToken and writes it as token-id inside a card-token XML
 * element.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import de.evlabex.paymentsdk.models.CardToken;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "card-token")
public class TokenId {
    @Element(name = "token-id", required = false)
    private String tokenId;

    public TokenId(CardToken cardToken) {
        this.tokenId = cardToken.getTokenId();
    }
}
