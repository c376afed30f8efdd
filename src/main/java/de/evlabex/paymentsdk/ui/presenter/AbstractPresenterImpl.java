/*
 * Holds the presenter state that subclasses share: the page style, payment, locale and transaction
 * fields, which subclasses fill in their init methods. Cancel and progress-dialog requests are
 * passed on to the view given to the constructor.
 */
package de.evlabex.paymentsdk.ui.presenter;

import de.evlabex.paymentsdk.EvlabexTransactionType;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.view.BaseView;

abstract class AbstractPresenterImpl implements BasePresenter {

    protected PaymentPageStyle pageStyle;
    protected PaymentPageStyle defaultPageStyle;

    protected EvlabexPayment payment;
    protected String locale;

    protected String parentTransactionId;
    protected EvlabexTransactionType transactionType;


    /**
     * Kept private, so subclasses that need a narrower view type cast the same object and keep
     * their own reference to it.
     */
    private BaseView view;

    AbstractPresenterImpl(BaseView view) {
        this.view = view;
    }

    @Override
    public void cancelPayment() {
        view.cancelPayment();
    }


    @Override
    public void showProgressDialog(int resourceId) {
        // NOT_SET is replaced by the page style's loading message, so pageStyle must already be set.
        if (resourceId == PaymentPageStyle.NOT_SET) {
            resourceId = this.pageStyle.loadingDialogMessageText;
        }
        view.showProgressDialog(resourceId);
    }

}
