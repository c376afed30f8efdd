package de.evlabex.paymentsdk.api;

import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;

/**
 * Payment operations. One makePayment overload takes a prebuilt SimplePayment alongside the
 * EvlabexPayment.
 */
public interface RestClient {

    void makePayment(final SimplePayment simplePayment, final EvlabexPayment evlabexPayment);

    void makePayment(final EvlabexPayment evlabexPayment);

    void checkPayment(final EvlabexPayment evlabexPayment, boolean pollingEnabled, boolean delayedPolling);

    void cancelPayment();
}
