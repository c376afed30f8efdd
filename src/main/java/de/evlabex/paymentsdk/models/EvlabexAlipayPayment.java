/*
 * Payment subtype that adds no fields or behaviour. Both constructors hand their arguments
 * straight to EvlabexPayment, and implementing the member-less WebViewable interface is its only
 * difference from its parent.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.math.BigDecimal;

public class EvlabexAlipayPayment extends EvlabexPayment implements WebViewable {

    /**
     * Takes a precomputed requestSignature, where the other constructor takes a
     * merchantAccountResolverBaseUrl.
     */
    public EvlabexAlipayPayment(String requestTimestamp, String requestId, String merchantAccountId, EvlabexTransactionType transactionType, BigDecimal amount, String requestSignature, String currency) {
        super(requestTimestamp, requestId, merchantAccountId, transactionType, amount, requestSignature, currency);
    }

    public EvlabexAlipayPayment(String requestTimestamp, String requestId, String merchantAccountId, String merchantAccountResolverBaseUrl, EvlabexTransactionType transactionType, BigDecimal amount, String currency) {
        super(requestTimestamp, requestId, merchantAccountId, merchantAccountResolverBaseUrl, transactionType, amount, currency);
    }
}
