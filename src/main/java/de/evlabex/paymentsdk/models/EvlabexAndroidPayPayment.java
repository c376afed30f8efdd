/*
 * Card payment that also carries a CardBrand and a Cryptogram; every other setting and default,
 * such as the 3-D Secure and security-code flags, comes from EvlabexCardPayment.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.CardBrand;
import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.math.BigDecimal;

@SuppressWarnings({"WeakerAccess", "unused"})
public class EvlabexAndroidPayPayment extends EvlabexCardPayment {

    // Neither constructor sets this field or cryptogram, so both are null until their setters run.
    private CardBrand cardBrand;
    private Cryptogram cryptogram;

    // Delegates to the deprecated signature constructor of EvlabexCardPayment.
    public EvlabexAndroidPayPayment(String requestTimestamp, String requestId, String merchantAccountId, EvlabexTransactionType transactionType, BigDecimal amount, String requestSignature, String currency) {
        super(requestTimestamp, requestId, merchantAccountId, transactionType, amount, requestSignature, currency);
    }

    // Maps to the EvlabexCardPayment constructor that is not deprecated, taking a
    // merchantAccountResolverBaseUrl in place of a requestSignature.
    public EvlabexAndroidPayPayment(String requestTimestamp, String requestId, String merchantAccountId, String merchantAccountResolverBaseUrl, EvlabexTransactionType transactionType, BigDecimal amount, String currency) {
        super(requestTimestamp, requestId, merchantAccountId, merchantAccountResolverBaseUrl, transactionType, amount, currency);
    }

    /**
     * @return cardBrand
     */
    public CardBrand getCardBrand() {
        return cardBrand;
    }

    /**
     * @return {@link Cryptogram}
     */
    public Cryptogram getCryptogram() {
        return cryptogram;
    }

    /**
     * @param cardBrand cardBrand
     */
    public void setCardBrand(CardBrand cardBrand) {
        this.cardBrand = cardBrand;
    }

    /**
     * @param cryptogram cryptogram
     */
    public void setCryptogram(Cryptogram cryptogram) {
        // Keeps the caller's Cryptogram object itself, so later calls to its setters change what
        // this payment carries.
        this.cryptogram = cryptogram;
    }
}
