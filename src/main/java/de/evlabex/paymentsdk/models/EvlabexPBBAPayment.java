/*
 * Payment subtype that adds three strings, zappTransactionType, deliveryType and retVal. Its only
 * constructor takes them after the same seven arguments as the resolver-URL constructors of the
 * other payment types. It has no requestSignature constructor and does not implement WebViewable.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.math.BigDecimal;

public class EvlabexPBBAPayment extends EvlabexPayment {

    private String zappTransactionType;
    private String deliveryType;
    private String retVal;

    /**
     * The three extra values are stored as given, null included, with no checks; their setters can
     * replace them later, so none is fixed at construction.
     */
    public EvlabexPBBAPayment(String requestTimestamp, String requestId, String merchantAccountId, String merchantAccountResolverBaseUrl, EvlabexTransactionType transactionType, BigDecimal amount, String currency, String zappTransactionType, String deliveryType, String retVal) {
        super(requestTimestamp, requestId, merchantAccountId, merchantAccountResolverBaseUrl, transactionType, amount, currency);
        this.zappTransactionType = zappTransactionType;
        this.deliveryType = deliveryType;
        this.retVal = retVal;
    }

    /**
     * @return deliveryType
     */
    public String getDeliveryType() {
        return deliveryType;
    }

    /**
     * @return retVal
     */
    public String getRetVal() {
        return retVal;
    }

    /**
     * @return zappTransactionType
     */
    public String getZappTransactionType() {
        return zappTransactionType;
    }

    /**
     * @param deliveryType deliveryType
     */
    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    /**
     * @param retVal retVal
     */
    public void setRetVal(String retVal) {
        this.retVal = retVal;
    }

    /**
     * @param zappTransactionType zappTransactionType
     */
    public void setZappTransactionType(String zappTransactionType) {
        this.zappTransactionType = zappTransactionType;
    }
}
