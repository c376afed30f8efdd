/*
 * Gson reads the custom-field array into customField; without that key the getter returns null,
 * not an empty array.
 */
package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomFields implements Serializable {

    @SerializedName("custom-field")
    private CustomField[] customField;

    public CustomField[] getCustomField() {
        return customField;
    }
}
