/*
 * Holds one name/value pair, written as field-name and field-value attributes of a custom-field
 * XML element, with getters and setters for both.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "custom-field")

public class CustomField {
    /**
     * Both attributes are required, so each must be non-null when the object is serialized.
     */
    @Attribute(name = "field-name")
    private String fieldName;
    @Attribute(name = "field-value")
    private String fieldValue;

    public CustomField(String fieldName, String fieldValue) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }


    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
}
