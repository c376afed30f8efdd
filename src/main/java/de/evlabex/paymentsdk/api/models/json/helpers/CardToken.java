package de.evlabex.paymentsdk.api.models.json.helpers;

/**
 * The card-token block of a reply ({"token-id", "masked-account-number"}). The fields and their
 * JSON names are those of the payment model's CardToken.
 */
public class CardToken extends de.evlabex.paymentsdk.models.CardToken {
}
