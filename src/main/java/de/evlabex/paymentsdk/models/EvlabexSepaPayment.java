/*
 * Both constructors hand every argument to the matching EvlabexPayment constructor, so the choice
 * between a request signature and a merchant account resolver base URL works as in the base class.
 * The class only adds optional SEPA fields with plain accessors.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.math.BigDecimal;
import java.util.Date;

/**
 * SEPA direct debit payment. Mandate, creditor, b2b, dates, merchant name and periodic are null
 * until set; the IBAN and the payer's name come from the form.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class EvlabexSepaPayment extends EvlabexPayment {

    private String mandateId;
    // Date objects are mutable and kept by reference, here and in dueDate, so changing one after
    // setting it changes the payment too.
    private Date mandateSignedDate;
    private String creditorId;
    private Date dueDate;
    // Boxed so that null can mean "not set", apart from false; assigning getB2B() to a boolean
    // while it is null throws NullPointerException.
    private Boolean b2b;
    private String merchantName;
    // Like every field here, Periodic must be serializable for the payment to be serialized with
    // the rest.
    private Periodic periodic;

    public EvlabexSepaPayment(String requestTimestamp, String requestId, String merchantAccountId, EvlabexTransactionType transactionType, BigDecimal amount, String requestSignature, String currency) {
        super(requestTimestamp, requestId, merchantAccountId, transactionType, amount, requestSignature, currency);
    }

    public EvlabexSepaPayment(String requestTimestamp, String requestId, String merchantAccountId, String merchantAccountResolverBaseUrl, EvlabexTransactionType transactionType, BigDecimal amount, String currency) {
        super(requestTimestamp, requestId, merchantAccountId, merchantAccountResolverBaseUrl, transactionType, amount, currency);
    }

    public String getMandateId() {
        return mandateId;
    }

    public Date getMandateSignedDate() {
        return mandateSignedDate;
    }

    public String getCreditorId() {
        return creditorId;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public Boolean getB2B() {
        return b2b;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public Periodic getPeriodic() {
        return periodic;
    }

    public void setMandateId(String mandateId) {
        this.mandateId = mandateId;
    }

    public void setMandateSignedDate(Date mandateSignedDate) {
        this.mandateSignedDate = mandateSignedDate;
    }

    public void setCreditorId(String creditorId) {
        this.creditorId = creditorId;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setB2B(Boolean b2b) {
        this.b2b = b2b;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setPeriodic(Periodic periodic) {
        this.periodic = periodic;
    }
}
