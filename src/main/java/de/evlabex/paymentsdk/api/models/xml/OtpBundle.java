/*
 * A plain mutable holder for one-time-password data, with private fields reached only through
 * getters and setters. It carries no XML annotations, and as Serializable its instances can be
 * written with Java serialization.
 */
package de.evlabex.paymentsdk.api.models.xml;

import java.io.Serializable;

/**
 * Holds OTP data: amount, currency, transaction id, code and attempt count.
 */

public class OtpBundle implements Serializable {

    /**
     * Amount is kept as a String with no parsing or validation.
     */
    private String amount;
    private String code;
    private String currency;
    /**
     * Starts at 0 until set, while the String fields start as null.
     */
    private int otpAttemptsCount;
    private String transactionId;

    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getCurrency() {
        return currency;
    }

    public int getOtpAttemptsCount() {
        return otpAttemptsCount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOtpAttemptsCount(int otpAttemptsCount) {
        this.otpAttemptsCount = otpAttemptsCount;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
