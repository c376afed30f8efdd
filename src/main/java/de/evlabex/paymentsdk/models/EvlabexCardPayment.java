/*
 * Adds card-specific settings on top of EvlabexPayment: an optional stored card token, Periodic
 * data, sub-merchant data, and flags for security code, cardholder, 3-D Secure and token usage. It
 * holds values only. The constructors forward their arguments to EvlabexPayment, and each extra
 * field keeps its initializer or null until a setter runs. EvlabexAndroidPayPayment and
 * EvlabexExtendedCardPayment extend it.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.math.BigDecimal;

@SuppressWarnings({"WeakerAccess", "unused"})
public class EvlabexCardPayment extends EvlabexPayment {

    // Null until setCardToken runs; the same CardToken object is kept, not copied.
    private CardToken cardToken;
    private Periodic periodic;
    // Both start true, so per their setters' docs a security code and a cardholder must be entered
    // unless a caller sets them to false.
    private boolean requireSecurityCode = true;
    private boolean requireCardholder = true;
    // A boxed Boolean that starts true, but setAttempt3d accepts null, so isAttempt3d may return
    // null and unboxing that into a boolean throws NullPointerException.
    private Boolean attempt3d = true;
    // Unlike attempt3d it has no initializer, so it stays null until set, and null must be read as
    // distinct from false.
    private Boolean tokenUsageIndicator;
    private SubMerchantInfo subMerchantInfo;

    // Deprecated; takes a precomputed requestSignature where the other constructor takes a
    // merchantAccountResolverBaseUrl.
    @Deprecated
    public EvlabexCardPayment(String requestTimestamp, String requestId, String merchantAccountId, EvlabexTransactionType transactionType, BigDecimal amount, String requestSignature, String currency) {
        super(requestTimestamp, requestId, merchantAccountId, transactionType, amount, requestSignature, currency);
    }


    public EvlabexCardPayment(String requestTimestamp, String requestId, String merchantAccountId, String merchantAccountResolverBaseUrl, EvlabexTransactionType transactionType, BigDecimal amount, String currency) {
        super(requestTimestamp, requestId, merchantAccountId,  merchantAccountResolverBaseUrl, transactionType, amount, currency);
    }

    /**
     * @return cardToken
     */
    public CardToken getCardToken() {
        return cardToken;
    }

    /**
     * @return periodic
     */
    public Periodic getPeriodic() {
        return periodic;
    }

    /**
     * @return {@link SubMerchantInfo}
     */
    public SubMerchantInfo getSubMerchantInfo() {
        return subMerchantInfo;
    }

    /**
     * @return attempt3d
     */
    public Boolean isAttempt3d() {
        return attempt3d;
    }

    /**
     * @return  requireCardholder
     */
    public boolean isRequireCardholder() {
        return requireCardholder;
    }

    /**
     * @return requireSecurityCode
     */
    public boolean isRequireSecurityCode() {
        return requireSecurityCode;
    }

    /**
     * @return tokenUsageIndicator
     */
    public Boolean isTokenUsageIndicator() {
        return tokenUsageIndicator;
    }

    /**
     * @param attempt3d true if 3-D Secure should be attempted
     */
    public void setAttempt3d(Boolean attempt3d) {
        this.attempt3d = attempt3d;
    }

    /**
     * @param cardToken cardToken
     */
    public void setCardToken(CardToken cardToken) {
        this.cardToken = cardToken;
    }

    /**
     * @param periodic {@link Periodic}
     */
    public void setPeriodic(Periodic periodic) {
        this.periodic = periodic;
    }

    /**
     * @param requireCardholder true if cardholder must be entered
     */
    public void setRequireCardholder(boolean requireCardholder) {
        this.requireCardholder = requireCardholder;
    }

    /**
     * @param requireSecurityCode true if security code must be entered
     */
    public void setRequireSecurityCode(boolean requireSecurityCode) {
        this.requireSecurityCode = requireSecurityCode;
    }

    /**
     * @param subMerchantInfo {@link SubMerchantInfo}
     */
    public void setSubMerchantInfo(SubMerchantInfo subMerchantInfo) {
        this.subMerchantInfo = subMerchantInfo;
    }

    /**
     * @param tokenUsageIndicator tokenUsageIndicator
     */
    public void setTokenUsageIndicator(Boolean tokenUsageIndicator) {
        this.tokenUsageIndicator = tokenUsageIndicator;
    }
}
