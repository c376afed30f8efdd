package de.evlabex.paymentsdk.ui.presenter;

import de.evlabex.paymentsdk.helpers.communication.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexAlipayPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.TransactionExecutor;
import de.evlabex.paymentsdk.ui.view.BaseView;

/**
 * Presenter for EvlabexAlipayPayment. init only stores its inputs.
 */
public class AlipayPresenterImpl extends AbstractPresenterImpl implements WebViewablePresenter {

    public AlipayPresenterImpl(BaseView view) {
        super(view);
    }

    @Override
    public void init(PaymentPageStyle pageStyle, EvlabexPayment payment) {
        this.pageStyle = pageStyle;
        this.payment = payment;
    }

    /**
     * Expects init to have received a EvlabexAlipayPayment; any other payment type throws
     * ClassCastException. The executor gets both the converted request and the original payment.
     */
    @Override
    public void makeTransaction(TransactionExecutor transactionExecutor) {
        EvlabexAlipayPayment alipayPayment = (EvlabexAlipayPayment) payment;
        transactionExecutor.makeTransaction(EvlabexPaymentConverter.convertToAlipayObject(alipayPayment), alipayPayment);
    }

}
