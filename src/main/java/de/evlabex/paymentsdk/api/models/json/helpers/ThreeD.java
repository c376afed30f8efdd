package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The three-d block of a reply: a PaReq and the ACS URL it has to be posted to.
 */
public class ThreeD implements Serializable {

    @SerializedName("pareq")
    private String pareq;

    /**
     * Gson matches on these hyphenated names; the field names alone would not match keys like
     * "acs-url".
     */
    @SerializedName("acs-url")
    private String acsUrl;

    @SerializedName("cardholder-authentication-status")
    private String cardholderAuthenticationStatus;

    public String getPareq() {
        return pareq;
    }

    public String getAcsUrl() {
        return acsUrl;
    }

    public String getCardholderAuthenticationStatus() {
        return cardholderAuthenticationStatus;
    }
}
