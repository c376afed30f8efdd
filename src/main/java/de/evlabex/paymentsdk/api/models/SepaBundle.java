/*
 * Plain holder with one getter and setter per field and no checks, so every value, null included,
 * is stored and returned as given.
 */
package de.evlabex.paymentsdk.api.models;

/**
 * SEPA data for one request: the typed IBAN and payer name plus the mandate data copied from the
 * payment. Dates are "yyyy-MM-dd" strings. Every field is null until set.
 */
public class SepaBundle {

    private String firstName;
    private String lastName;
    /**
     * The IBAN is kept exactly as passed in; nothing here removes spaces or checks its format.
     */
    private String iban;
    private String mandateId;
    private String signedDate;
    private String creditorId;
    private String dueDate;
    /**
     * A Boolean object rather than boolean, so an unset B2B flag stays null instead of false.
     */
    private Boolean b2b;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getIban() {
        return iban;
    }

    public String getMandateId() {
        return mandateId;
    }

    public String getSignedDate() {
        return signedDate;
    }

    public String getCreditorId() {
        return creditorId;
    }

    public String getDueDate() {
        return dueDate;
    }

    /**
     * Unboxing this into a boolean throws a NullPointerException while the flag is unset.
     */
    public Boolean getB2B() {
        return b2b;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setMandateId(String mandateId) {
        this.mandateId = mandateId;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }

    public void setCreditorId(String creditorId) {
        this.creditorId = creditorId;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setB2B(Boolean b2b) {
        this.b2b = b2b;
    }
}
