/*
 * Applies page style colors and the payment amount to a UIView. pageStyle and payment come from a
 * subclass's init and must be set before these methods run.
 */
package de.evlabex.paymentsdk.ui.presenter;

import de.evlabex.paymentsdk.ui.view.BaseView;
import de.evlabex.paymentsdk.ui.view.UIView;

import java.util.Currency;

class UIPresenterImpl extends AbstractPresenterImpl implements UIPresenter {

    private UIView uiView;

    UIPresenterImpl(BaseView view) {
        super(view);
        uiView = (UIView) view;
    }

    @Override
    public void setBackButtonColor() {
        uiView.setBackButtonColor(pageStyle.toolbarTextColor);
    }

    @Override
    public void setInputBackground() {
        uiView.setInputBackground(pageStyle.inputFieldColor);
    }

    @Override
    public void setupAmountLabel() {
        String currency;

        try {
            // The symbol comes from the ISO currency code and the default locale. The label is the
            // amount's toString, a space and the symbol, so 10.50 with "EUR" may give "10.50 €".
            currency = Currency.getInstance(payment.getCurrency()).getSymbol();
        } catch (IllegalArgumentException ex) {
            // unknown currency code: show the code itself
            currency = payment.getCurrency();
        }

        uiView.setTextForAmountLabel(payment.getAmount().toString() + " " + currency);
    }

}
