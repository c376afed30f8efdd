package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * {"value": <merchant account id>, "ref": <link>}. Only the value is kept.
 */
public class MerchantAccountId implements Serializable {

    /**
     * Only "value" is mapped; Gson drops the "ref" link while reading the reply.
     */
    @SerializedName("value")
    private String merchantAccountId;

    public String getMerchantAccountId() {
        return merchantAccountId;
    }

    public void setMerchantAccountId(String merchantAccountId) {
        this.merchantAccountId = merchantAccountId;
    }
}
