/*
 * Builds the XML payment request for the ALIPAY method. The base class fills the shared fields
 * from the payment and account holder, and this class adds fixed cancel and fail redirect URLs as
 * optional elements.
 */
package de.evlabex.paymentsdk.api.models.xml;

import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.models.EvlabexAlipayPayment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * XML model for Alipay payment
 */

@Root(name = "payment")
@Namespace(reference = "http://schema.example/schema/payment")
public class AlipayPayment extends SimplePayment {

    public AlipayPayment(EvlabexAlipayPayment payment, AccountHolder accountHolder) {
        super(payment, EvlabexPaymentType.ALIPAY.getValue(), accountHolder);
    }

    @Element(name = "cancel-redirect-url", required = false)
    private String cancelRedirectUrl = CANCEL_REDIRECT_URL;

    /**
     * Fixed literal here, while the cancel URL reuses the shared base-class constant.
     */
    @Element(name = "fail-redirect-url", required = false)
    private String failRedirectUrl = "https://result.mobile.example";
}
