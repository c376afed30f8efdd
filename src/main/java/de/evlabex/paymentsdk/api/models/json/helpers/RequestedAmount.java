package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The value arrives as a JSON number and is kept as its text, e.g. "10.5".
 */
public class RequestedAmount implements Serializable {

    /**
     * Kept as text so no float rounding touches the amount; compare it as a number, not as a
     * string.
     */
    @SerializedName("value")
    private String value;

    @SerializedName("currency")
    private String currency;

    public String getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
