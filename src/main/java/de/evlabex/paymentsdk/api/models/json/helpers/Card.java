/*
 * Gson fills the four fields from their hyphenated keys; with no setters, values come only from
 * parsing, and a missing key leaves null.
 */
package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The card block of a reply. The account number comes back masked.
 */
public class Card implements Serializable {

    @SerializedName("account-number")
    private String accountNumber;

    /**
     * Month and year are kept as text, not numbers, so callers parse them before comparing.
     */
    @SerializedName("expiration-month")
    private String expirationMonth;

    @SerializedName("expiration-year")
    private String expirationYear;

    @SerializedName("card-type")
    private String cardType;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public String getCardType() {
        return cardType;
    }
}
