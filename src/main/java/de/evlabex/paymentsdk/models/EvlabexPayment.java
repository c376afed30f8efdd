/*
 * The two constructors take the same core fields apart from one. The first stores a request
 * signature and leaves the merchant account resolver base URL null; the second stores that URL and
 * leaves the request signature null. The core fields have no setters, so they are fixed once the
 * object is built. The optional fields start null and are set one by one afterwards. Subclasses
 * such as the SEPA payment add method-specific fields on top of them.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Base of every payment model. It travels to the payment screen as an Intent extra, so it and all
 * its fields are Serializable.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class EvlabexPayment implements Serializable {

    private String requestTimeStamp;
    private String requestID;
    private String merchantAccountID;
    private String merchantAccountResolverBaseUrl;
    private EvlabexTransactionType transactionType;
    // The amount is kept as the BigDecimal given, with its scale unchanged; for example, 10.5 and
    // 10.50 stay distinct values under equals.
    private BigDecimal amount;
    private String requestSignature;
    private String currency;
    // v2 signature, sent as "Authorization: WAUTH <signature>". Null means the request is signed
    // with the request timestamp and request signature.
    private String signature;
    private String parentTransactionID;
    private String locale;
    private String merchantAccountResolverCategory;
    private CustomerData accountHolder;
    private CustomerData shippingAddress;
    // List itself is not Serializable, so the list passed in must be a serializable
    // implementation, and so must its Notification elements, for the payment to go into an Intent
    // extra.
    private List<Notification> notifications;
    private String ipAddress;
    private String processingURL;
    private Order order;

    // The parameters are spelled requestTimestamp and requestId, the fields requestTimeStamp and
    // requestID. Values are stored as given without checks, so a null amount or currency is kept.
    public EvlabexPayment(String requestTimestamp, String requestId, String merchantAccountId, EvlabexTransactionType transactionType, BigDecimal amount, String requestSignature, String currency) {
        this.requestTimeStamp = requestTimestamp;
        this.requestID = requestId;
        this.merchantAccountID = merchantAccountId;
        this.transactionType = transactionType;
        this.amount = amount;
        this.requestSignature = requestSignature;
        this.currency = currency;
    }

    // The request signature stays null here, so getRequestSignature returns null for payments
    // built this way.
    public EvlabexPayment(String requestTimestamp, String requestId, String merchantAccountId, String merchantAccountResolverBaseUrl, EvlabexTransactionType transactionType, BigDecimal amount, String currency) {
        this.requestTimeStamp = requestTimestamp;
        this.requestID = requestId;
        this.merchantAccountID = merchantAccountId;
        this.merchantAccountResolverBaseUrl = merchantAccountResolverBaseUrl;
        this.transactionType = transactionType;
        this.amount = amount;
        this.currency = currency;
    }

    public String getRequestTimeStamp() {
        return requestTimeStamp;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getMerchantAccountID() {
        return merchantAccountID;
    }

    public EvlabexTransactionType getTransactionType() {
        return transactionType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getRequestSignature() {
        return requestSignature;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSignature() {
        return signature;
    }

    public String getParentTransactionID() {
        return parentTransactionID;
    }

    public String getLocale() {
        return locale;
    }

    public String getMerchantAccountResolverCategory() {
        return merchantAccountResolverCategory;
    }

    public CustomerData getAccountHolder() {
        return accountHolder;
    }

    public CustomerData getShippingAddress() {
        return shippingAddress;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getProcessingURL() {
        return processingURL;
    }

    public Order getOrder() {
        return order;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setParentTransactionID(String parentTransactionID) {
        this.parentTransactionID = parentTransactionID;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setMerchantAccountResolverCategory(String merchantAccountResolverCategory) {
        this.merchantAccountResolverCategory = merchantAccountResolverCategory;
    }

    public void setAccountHolder(CustomerData accountHolder) {
        this.accountHolder = accountHolder;
    }

    public void setShippingAddress(CustomerData shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    // Stores the caller's list itself; adding to that list later changes the notifications this
    // payment carries.
    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    // Stored as a plain string; no address format is checked.
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setProcessingURL(String processingURL) {
        this.processingURL = processingURL;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
