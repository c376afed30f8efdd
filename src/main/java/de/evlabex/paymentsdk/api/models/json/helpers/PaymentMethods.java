/*
 * Gson maps the payment-method JSON array to paymentMethod; an absent key leaves it null. The
 * setter stores the array as given.
 */
package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentMethods implements Serializable {

    @SerializedName("payment-method")
    private PaymentMethod[] paymentMethod;

    public PaymentMethod[] getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod[] paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
