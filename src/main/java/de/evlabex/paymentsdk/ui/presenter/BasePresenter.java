/*
 * Presenter actions every screen shares: showing a progress dialog by message resource id and
 * cancelling the payment.
 */
package de.evlabex.paymentsdk.ui.presenter;

public interface BasePresenter {

    void showProgressDialog(int messageId);

    void cancelPayment();
}
