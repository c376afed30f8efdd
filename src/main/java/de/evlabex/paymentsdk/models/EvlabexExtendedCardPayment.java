/*
 * Extends the card payment model with one reference to a CardBundle from the api.models package.
 * All card flags, token and Periodic settings, and their defaults, come from EvlabexCardPayment.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;
import de.evlabex.paymentsdk.api.models.CardBundle;

import java.math.BigDecimal;

/**
 * Card payment that carries a CardBundle, which is null until setCardBundle runs. Both
 * constructors match EvlabexCardPayment's.
 */
public class EvlabexExtendedCardPayment extends EvlabexCardPayment {

    private CardBundle cardBundle;

    /**
     * Signature variant; its EvlabexCardPayment counterpart is marked deprecated, but this
     * constructor is not.
     */
    public EvlabexExtendedCardPayment(String requestTimestamp, String requestId, String merchantAccountId, EvlabexTransactionType transactionType, BigDecimal amount, String requestSignature, String currency) {
        super(requestTimestamp, requestId, merchantAccountId, transactionType, amount, requestSignature, currency);
    }

    public EvlabexExtendedCardPayment(String requestTimestamp, String requestId, String merchantAccountId, String merchantAccountResolverBaseUrl, EvlabexTransactionType transactionType, BigDecimal amount, String currency) {
        super(requestTimestamp, requestId, merchantAccountId, merchantAccountResolverBaseUrl, transactionType, amount, currency);
    }


    /**
     * @return cardBundle
     */
    public CardBundle getCardBundle() {
        return cardBundle;
    }

    /**
     * @param cardBundle cardBundle
     */
    public void setCardBundle(CardBundle cardBundle) {
        // Keeps the caller's CardBundle object itself, so edits made to it afterwards show here.
        this.cardBundle = cardBundle;
    }

}
