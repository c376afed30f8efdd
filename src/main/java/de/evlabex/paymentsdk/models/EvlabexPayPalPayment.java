/*
 * Adds a Periodic and a riskReferenceId string to EvlabexPayment and implements the member-less
 * WebViewable interface; its constructors only forward to the superclass.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.math.BigDecimal;

/**
 * Web-viewable payment with its own Periodic and riskReferenceId, both null until set. This
 * Periodic is separate from the one on EvlabexCardPayment.
 */
public class EvlabexPayPalPayment extends EvlabexPayment implements WebViewable {

    private Periodic periodic;
    private String riskReferenceId;

    /**
     * Takes a precomputed requestSignature, where the other constructor takes a
     * merchantAccountResolverBaseUrl.
     */
    public EvlabexPayPalPayment(String requestTimestamp, String requestId, String merchantAccountId, EvlabexTransactionType transactionType, BigDecimal amount, String requestSignature, String currency) {
        super(requestTimestamp, requestId, merchantAccountId, transactionType, amount, requestSignature, currency);
    }

    public EvlabexPayPalPayment(String requestTimestamp, String requestId, String merchantAccountId, String merchantAccountResolverBaseUrl, EvlabexTransactionType transactionType, BigDecimal amount, String currency) {
        super(requestTimestamp, requestId, merchantAccountId, merchantAccountResolverBaseUrl, transactionType, amount, currency);
    }

    public Periodic getPeriodic() {
        return periodic;
    }

    public String getRiskReferenceId() {
        return riskReferenceId;
    }

    /**
     * Keeps the caller's Periodic object itself, so changing its types later through its setters
     * changes this payment's value too.
     */
    public void setPeriodic(Periodic periodic) {
        this.periodic = periodic;
    }

    /**
     * Stored as a plain string, with no format or null check.
     */
    public void setRiskReferenceId(String riskReferenceId) {
        this.riskReferenceId = riskReferenceId;
    }
}
