package de.evlabex.paymentsdk.api.models.json;

import com.google.gson.annotations.SerializedName;

import de.evlabex.paymentsdk.EvlabexPaymentResponse;

/**
 * The gateway answers {"payment":{...}} (Accept: application/json; wrap=true). A reply without a
 * payment object leaves payment null.
 */
public class PaymentResponseWrapper {

    /**
     * Gson fills this from the "payment" key; any other top-level key is ignored.
     */
    @SerializedName("payment")
    private EvlabexPaymentResponse payment;

    public EvlabexPaymentResponse getPayment() {
        return payment;
    }

    public void setPayment(EvlabexPaymentResponse payment) {
        this.payment = payment;
    }
}
