/*
 * Builds the XML payment request for the PBBA method from the shared base fields. It adds only an
 * optional device element, which the constructor leaves null, so it appears only after setDevice
 * supplies one.
 */
package de.evlabex.paymentsdk.api.models.xml;

import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.xml.helpers.Device;
import de.evlabex.paymentsdk.models.EvlabexPBBAPayment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * XML model for Pbba payments
 */

@Root(name = "payment")
@Namespace(reference = "http://schema.example/schema/payment")
public class PbbaPayment extends SimplePayment {

    public PbbaPayment(EvlabexPBBAPayment payment, AccountHolder accountHolder) {
        super(payment, EvlabexPaymentType.PBBA.getValue(), accountHolder);
    }

    @Element(name = "device", required = false)
    private Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
