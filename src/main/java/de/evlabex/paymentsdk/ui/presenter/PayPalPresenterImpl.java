/*
 * Prepares a PayPal payment for sending. init stores the page style and payment, and init must run
 * before makeTransaction. makeTransaction sets or clears the risk reference id, converts the
 * payment, and hands both the converted object and the payment to the executor.
 */
package de.evlabex.paymentsdk.ui.presenter;

import com.paypal.android.lib.riskcomponent.RiskComponent;

import de.evlabex.paymentsdk.EvlabexPeriodicType;
import de.evlabex.paymentsdk.helpers.communication.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.Periodic;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.TransactionExecutor;
import de.evlabex.paymentsdk.ui.view.BaseView;

import java.util.UUID;

public class PayPalPresenterImpl extends AbstractPresenterImpl implements WebViewablePresenter {

    public PayPalPresenterImpl(BaseView view) {
        super(view);
    }

    /**
     * A payment counts as referenced only when its periodic type is RECURRING and it has a parent
     * transaction id. In that case an existing risk reference id is kept, or a random UUID is
     * assigned, and that id is passed to the risk component; otherwise the id is cleared. The same
     * object is changed and returned.
     */
    private EvlabexPayPalPayment prepareRiskPayment(EvlabexPayPalPayment payPalPayment) {
        Periodic periodic = payPalPayment.getPeriodic();
        boolean isReferencedPayment = periodic != null &&
                periodic.getPeriodicType() != null &&
                periodic.getPeriodicType().equals(EvlabexPeriodicType.RECURRING) &&
                payPalPayment.getParentTransactionID() != null;

        if (isReferencedPayment) {
            if (payPalPayment.getRiskReferenceId() == null) {
                payPalPayment.setRiskReferenceId(UUID.randomUUID().toString());
            }
            RiskComponent.getInstance().generatePairingId(payPalPayment.getRiskReferenceId());

        } else {
            payPalPayment.setRiskReferenceId(null);
        }

        return payPalPayment;
    }

    @Override
    public void init(PaymentPageStyle pageStyle, EvlabexPayment payment) {
        this.pageStyle = pageStyle;
        this.payment = payment;
    }

    @Override
    public void makeTransaction(TransactionExecutor executor) {
        // init must have been called with a EvlabexPayPalPayment; any other payment type fails
        // this cast.
        EvlabexPayPalPayment payPalPayment = prepareRiskPayment((EvlabexPayPalPayment) payment);
        executor.makeTransaction(EvlabexPaymentConverter.convertToPayPalObject(payPalPayment), payPalPayment);
    }

}
