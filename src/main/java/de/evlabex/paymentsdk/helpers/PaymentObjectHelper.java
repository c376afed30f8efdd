package de.evlabex.paymentsdk.helpers;

import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.models.EvlabexAlipayPayment;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPBBAPayment;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;

public class PaymentObjectHelper {

    /**
     * Maps a payment model to its payment method. Card payments include the extended and Android
     * Pay ones. Null or any other class gives null.
     */
    public static EvlabexPaymentType decidePaymentType(EvlabexPayment payment) {
        // The first instanceof that matches wins. A subclass that should map differently needs its
        // own branch above its parent's.
        if (payment instanceof EvlabexCardPayment) {
            return EvlabexPaymentType.CARD;
        } else if (payment instanceof EvlabexPayPalPayment) {
            return EvlabexPaymentType.PAYPAL;
        } else if (payment instanceof EvlabexSepaPayment) {
            return EvlabexPaymentType.SEPA;
        } else if (payment instanceof EvlabexAlipayPayment) {
            return EvlabexPaymentType.ALIPAY;
        } else if (payment instanceof EvlabexPBBAPayment) {
            return EvlabexPaymentType.PBBA;
        }
        return null;
    }
}
