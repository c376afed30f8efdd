/*
 * Builds the XML payment request for the SEPA method. It combines the shared base fields from the
 * payment with bank account, mandate, creditor id, due date and B2B flag read from a SepaBundle;
 * the periodic setting comes from the payment itself. Helper objects are created only when their
 * source values exist.
 */
package de.evlabex.paymentsdk.api.models.xml;

import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.api.models.SepaBundle;
import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.xml.helpers.BankAccount;
import de.evlabex.paymentsdk.api.models.xml.helpers.Mandate;
import de.evlabex.paymentsdk.api.models.xml.helpers.Periodic;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * XML model for SEPA payments.
 */

@Root(name = "payment")
@Namespace(reference = "http://schema.example/schema/payment")
public class SepaPayment extends SimplePayment {

    /**
     * The bundle must be non-null, since its getters are called right away.
     */
    public SepaPayment(EvlabexSepaPayment payment, AccountHolder accountHolder, SepaBundle bundle) {
        super(payment, EvlabexPaymentType.SEPA.getValue(), accountHolder);
        this.bankAccount = (bundle.getIban() == null) ? null : new BankAccount(bundle.getIban());
        // A Mandate is built when either the mandate id or the signed date is present; with an id
        // and a null date it becomes Mandate(id, null). With both null, no mandate element is
        // written.
        this.mandate = (bundle.getMandateId() == null && bundle.getSignedDate() == null) ? null : new Mandate(bundle.getMandateId(), bundle.getSignedDate());
        this.creditorId = bundle.getCreditorId();
        this.dueDate = bundle.getDueDate();
        this.periodic = (payment.getPeriodic() == null) ? null : new Periodic(payment.getPeriodic());
        // Copied as a Boolean, so null omits the b2b element.
        this.b2b = bundle.getB2B();
    }

    @Element(name = "bank-account", required = false)
    private BankAccount bankAccount;

    @Element(name = "mandate", required = false)
    private Mandate mandate;

    @Element(name = "creditor-id", required = false)
    private String creditorId;

    @Element(name = "due-date", required = false)
    private String dueDate;

    @Element(name = "periodic", required = false)
    private Periodic periodic;

    @Element(name = "b2b", required = false)
    private Boolean b2b;

}
