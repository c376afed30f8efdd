package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

/**
 * The transaction-state of a reply. valueOf takes the upper-case constant name, Gson the
 * hyphenated value.
 */
public enum TransactionState {
    @SerializedName("success")
    SUCCESS("success"),
    @SerializedName("failed")
    FAILED("failed"),
    @SerializedName("in-progress")
    IN_PROGRESS("in-progress");

    /**
     * The wire form: name() gives IN_PROGRESS, and this gives "in-progress".
     */
    private String value;

    TransactionState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
