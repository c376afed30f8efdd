/*
 * One name/value pair read by Gson from field-name and field-value; with only getters, both come
 * from parsing and are null when absent.
 */
package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomField implements Serializable {

    @SerializedName("field-name")
    private String fieldName;

    @SerializedName("field-value")
    private String fieldValue;

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
