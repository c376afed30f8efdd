/*
 * Names a payment method through the required name attribute of a payment-method XML element, so
 * the name must be non-null when serialized.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "payment-method")
public class PaymentMethod {
    @Attribute(name = "name")
    private String name;

    public PaymentMethod(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
