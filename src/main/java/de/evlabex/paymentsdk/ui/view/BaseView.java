package de.evlabex.paymentsdk.ui.view;

/**
 * What every payment fragment offers to its presenter.
 */
public interface BaseView {

    void cancelPayment();

    /**
     * msg is a string resource id; NonUIFragment passes PaymentPageStyle.NOT_SET.
     */
    void showProgressDialog(int msg);
}
