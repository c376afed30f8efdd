package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment method of a reply: its name and, for redirect methods, the URL to open.
 */
public class PaymentMethod implements Serializable {

    @SerializedName("name")
    private String name;

    /**
     * Stays null for methods that need no redirect; the constructor sets only the name.
     */
    @SerializedName("url")
    private String url;

    public PaymentMethod(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
