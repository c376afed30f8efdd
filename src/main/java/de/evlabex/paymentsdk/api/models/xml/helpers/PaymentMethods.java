/*
 * Wraps exactly one PaymentMethod, built from the given name, inside a payment-methods XML
 * element; the single field holds no list.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "payment-methods")
public class PaymentMethods {
    @Element(name = "payment-method")
    private PaymentMethod paymentMethod;

    public PaymentMethods(String name) {
        paymentMethod = new PaymentMethod(name);
    }
}
