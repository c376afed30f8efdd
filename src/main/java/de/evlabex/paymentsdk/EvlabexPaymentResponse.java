/*
 * Holds a payment result as Gson fills it from JSON, with SerializedName mapping each hyphenated
 * key to a field; EvlabexResponseListener.onResponse hands it to the caller. It is Serializable,
 * so every nested helper object it holds must be serializable too for Java serialization to
 * succeed. Card, threeD, the three redirect URLs, authorization code and custom fields have
 * getters only, while the other fields also have setters.
 */
package de.evlabex.paymentsdk;

import com.google.gson.annotations.SerializedName;

import de.evlabex.paymentsdk.api.models.json.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.json.helpers.Card;
import de.evlabex.paymentsdk.api.models.json.helpers.CardToken;
import de.evlabex.paymentsdk.api.models.json.helpers.CustomFields;
import de.evlabex.paymentsdk.api.models.json.helpers.MerchantAccountId;
import de.evlabex.paymentsdk.api.models.json.helpers.Notifications;
import de.evlabex.paymentsdk.api.models.json.helpers.PaymentMethods;
import de.evlabex.paymentsdk.api.models.json.helpers.RequestedAmount;
import de.evlabex.paymentsdk.api.models.json.helpers.Statuses;
import de.evlabex.paymentsdk.api.models.json.helpers.ThreeD;
import de.evlabex.paymentsdk.api.models.json.helpers.TransactionState;

import java.io.Serializable;

@SuppressWarnings("unused")
public class EvlabexPaymentResponse implements Serializable {

    @SerializedName("account-holder")
    private AccountHolder accountHolder;

    /**
     * Filled only when the JSON has a "card-token" key; Gson leaves object fields null when their
     * key is absent.
     */
    @SerializedName("card-token")
    private CardToken cardToken;

    @SerializedName("merchant-account-id")
    private MerchantAccountId merchantAccountId;

    @SerializedName("transaction-id")
    private String transactionId;

    /**
     * Kept as the raw string, not an EvlabexTransactionType, so compare it with that enum's
     * getValue(), for example "purchase" for PURCHASE.
     */
    @SerializedName("transaction-type")
    private String transactionType;

    @SerializedName("request-id")
    private String requestId;

    /**
     * Parsed into the helper TransactionState type, which is distinct from the
     * EvlabexTransactionState enum in this package.
     */
    @SerializedName("transaction-state")
    private TransactionState transactionState;

    /**
     * A primitive long, so a response without this key reads 0 rather than null, because Gson
     * keeps the field default when the key is missing.
     */
    @SerializedName("completion-time-stamp")
    private long completionTimestamp;

    @SerializedName("statuses")
    private Statuses statuses;

    @SerializedName("requested-amount")
    private RequestedAmount requestedAmount;

    @SerializedName("notifications")
    private Notifications notifications;

    @SerializedName("three-d")
    private ThreeD threeD;

    @SerializedName("card")
    private Card card;

    @SerializedName("payment-methods")
    private PaymentMethods paymentMethods;

    /**
     * The redirect URLs are stored as plain strings; nothing here checks their form.
     */
    @SerializedName("success-redirect-url")
    private String successRedirectUrl;

    @SerializedName("fail-redirect-url")
    private String failRedirectUrl;

    @SerializedName("cancel-redirect-url")
    private String cancelRedirectUrl;

    @SerializedName("authorization-code")
    private String authorizationCode;

    @SerializedName("custom-fields")
    private CustomFields customFields;

    /**
     * Getters return the stored references as they are, so changes made to a returned nested
     * object show in this response.
     */
    public AccountHolder getAccountHolder() {
        return accountHolder;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getCancelRedirectUrl() {
        return cancelRedirectUrl;
    }

    public Card getCard() {
        return card;
    }

    public CardToken getCardToken() {
        return cardToken;
    }

    /**
     * Returns 0 when the JSON had no completion-time-stamp key.
     */
    public long getCompletionTimestamp() {
        return completionTimestamp;
    }

    public CustomFields getCustomFields() {
        return customFields;
    }

    public String getFailRedirectUrl() {
        return failRedirectUrl;
    }

    public MerchantAccountId getMerchantAccountId() {
        return merchantAccountId;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public PaymentMethods getPaymentMethods() {
        return paymentMethods;
    }

    public String getRequestId() {
        return requestId;
    }

    public RequestedAmount getRequestedAmount() {
        return requestedAmount;
    }

    public Statuses getStatuses() {
        return statuses;
    }

    public String getSuccessRedirectUrl() {
        return successRedirectUrl;
    }

    public ThreeD getThreeD() {
        return threeD;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public TransactionState getTransactionState() {
        return transactionState;
    }

    public String getTransactionType() {
        return transactionType;
    }

    /**
     * Setters overwrite the parsed value without any checks, and null is accepted.
     */
    public void setAccountHolder(AccountHolder accountHolder) {
        this.accountHolder = accountHolder;
    }

    public void setCardToken(CardToken cardToken) {
        this.cardToken = cardToken;
    }

    public void setCompletionTimestamp(long completionTimestamp) {
        this.completionTimestamp = completionTimestamp;
    }

    public void setMerchantAccountId(MerchantAccountId merchantAccountId) {
        this.merchantAccountId = merchantAccountId;
    }

    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    public void setPaymentMethods(PaymentMethods paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequestedAmount(RequestedAmount requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public void setStatuses(Statuses statuses) {
        this.statuses = statuses;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionState(TransactionState transactionState) {
        this.transactionState = transactionState;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }
}
