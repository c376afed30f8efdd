/*
 * Holds the request elements that every payment XML model shares and maps them to XML through
 * Simple XML annotations. Subclasses call the three-argument constructor, which copies ids,
 * amount, currency, transaction type, locale and resolver category from an EvlabexPayment and
 * wraps the method value in PaymentMethods. Optional parts such as shipping, order items,
 * notifications and custom fields are filled in afterwards through setters. Null optional fields
 * are left out of the output.
 */
package de.evlabex.paymentsdk.api.models.xml;

import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.xml.helpers.CustomField;
import de.evlabex.paymentsdk.api.models.xml.helpers.Notification;
import de.evlabex.paymentsdk.api.models.xml.helpers.OrderItem;
import de.evlabex.paymentsdk.api.models.xml.helpers.PaymentMethods;
import de.evlabex.paymentsdk.api.models.xml.helpers.RequestedAmount;
import de.evlabex.paymentsdk.api.models.xml.helpers.Shipping;
import de.evlabex.paymentsdk.models.EvlabexPayment;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * XML model for SimplePayment, provides required parameters for all types of payments.
 */

public abstract class SimplePayment {

    /** Where the payment page leads when the user cancels (PayPal and Alipay requests carry it). */
    public static final String CANCEL_REDIRECT_URL = "https://cancel.mobile.example";

    /**
     * Requires a non-null payment. The amount and currency are combined into one RequestedAmount,
     * so a later setRequestedAmount call replaces both together.
     */
    public SimplePayment(EvlabexPayment payment,String paymentMethod, AccountHolder accountHolder) {
        this.merchantAccountId = payment.getMerchantAccountID();
        this.requestId = payment.getRequestID();
        this.requestedAmount = new RequestedAmount(payment.getAmount(), payment.getCurrency());
        // paymentMethod is the payment method value, as passed by subclasses from
        // EvlabexPaymentType's getValue().
        this.paymentMethods = new PaymentMethods(paymentMethod);
        // Throws NullPointerException if the payment has no transaction type, since getValue is
        // called on it; the XML carries the value string, not the enum.
        this.transactionType = payment.getTransactionType().getValue();
        this.parentTransactionId = payment.getParentTransactionID();
        this.accountHolder = accountHolder;
        this.locale = payment.getLocale();
        this.merchantAccountResolverCategory = payment.getMerchantAccountResolverCategory();
    }

    /**
     * Sets only the payment method. Merchant account id, request id, requested amount and
     * transaction type stay null and must be set through setters before the object is serialized.
     */
    public SimplePayment(String paymentMethod) {
        this.paymentMethods = new PaymentMethods(paymentMethod);
    }

    public String getMerchantAccountId() {
        return merchantAccountId;
    }

    public String getProcessingUrl() {
        return processingUrl;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setAccountHolder(AccountHolder accountHolder) {
        this.accountHolder = accountHolder;
    }

    public void setCustomFields(ArrayList<CustomField> customFields) {
        this.customFields = customFields;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMerchantAccountId(String merchantAccountId) {
        this.merchantAccountId = merchantAccountId;
    }

    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    public void setOrderDetail(String orderDetail) {
        this.orderDetail = orderDetail;
    }

    public void setOrderItems(ArrayList<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setParentTransactionId(String parentTransactionId) {
        this.parentTransactionId = parentTransactionId;
    }

    public void setProcessingUrl(String processingUrl) {
        this.processingUrl = processingUrl;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Replaces the amount built in the constructor; there is no separate setter for amount or
     * currency.
     */
    public void setRequestedAmount(RequestedAmount requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public void setShipping(Shipping shipping) {
        this.shipping = shipping;
    }

    /**
     * Takes the raw value string, whereas the constructor converts it from the payment's
     * transaction type.
     */
    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }


    @Element(name = "ip-address", required = false)
    private String ipAddress;

    @Element(name = "order-number", required = false)
    private String orderNumber;

    @Element(name = "order-detail", required = false)
    private String orderDetail;

    @Element(name = "descriptor", required = false)
    private String descriptor;

    /**
     * Written as a notifications wrapper element with one child per list item; a null list omits
     * the wrapper entirely.
     */
    @ElementList(name = "notifications", required = false, type = Notification.class)
    private ArrayList<Notification> notifications;

    @ElementList(name = "order-items", required = false, type = OrderItem.class)
    private ArrayList<OrderItem> orderItems;

    @Element(name = "shipping", required = false)
    private Shipping shipping;

    @ElementList(name = "custom-fields", required = false, type = CustomField.class)
    private ArrayList<CustomField> customFields;

    /**
     * Appears in XML as processing-redirect-url, although the Java accessors call it
     * processingUrl.
     */
    @Element(name = "processing-redirect-url", required = false)
    private String processingUrl;

    /**
     * One of four elements without required = false, so Simple XML treats it as mandatory and
     * refuses to serialize while it is null; request-id, requested-amount and transaction-type
     * behave the same way.
     */
    @Element(name = "merchant-account-id")
    private String merchantAccountId;

    @Element(name = "request-id")
    private String requestId;

    @Element(name = "requested-amount")
    private RequestedAmount requestedAmount;

    /**
     * Marked optional, but both constructors always set it.
     */
    @Element(name = "payment-methods", required = false)
    private PaymentMethods paymentMethods;

    @Element(name = "transaction-type")
    private String transactionType;

    @Element(name = "parent-transaction-id", required = false)
    private String parentTransactionId;

    @Element(name = "account-holder", required = false)
    private AccountHolder accountHolder;

    @Element(name = "locale", required = false)
    private String locale;

    @Element(name = "merchant-account-resolver-category", required = false)
    private String merchantAccountResolverCategory;

}
