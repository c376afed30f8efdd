/*
 * Builds the XML payment request for the PAYPAL method. On top of the shared base fields it adds
 * the fixed cancel redirect URL, an optional periodic element and a risk reference id, both taken
 * from the EvlabexPayPalPayment.
 */
package de.evlabex.paymentsdk.api.models.xml;

import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.xml.helpers.Periodic;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * XML model for PayPal payments.
 */

@Root(name="payment")
@Namespace(reference = "http://schema.example/schema/payment")
public class PayPalPayment extends SimplePayment {

    public PayPalPayment(EvlabexPayPalPayment payPalPayment, AccountHolder accountHolder) {
        super(payPalPayment, EvlabexPaymentType.PAYPAL.getValue(), accountHolder);
        // A null periodic value leaves the field null, so no periodic element is written.
        this.periodic = (payPalPayment.getPeriodic() == null) ? null : new Periodic(payPalPayment.getPeriodic());
        // Copied as is; a null id omits the element.
        this.riskReferenceId = payPalPayment.getRiskReferenceId();
    }

    @Element(name = "cancel-redirect-url", required = false)
    private String cancelRedirectUrl = CANCEL_REDIRECT_URL;

    @Element(name = "periodic", required = false)
    private Periodic periodic;

    @Element(name = "risk-reference-id", required = false)
    private String riskReferenceId;

}
