package de.evlabex.paymentsdk.ui.view;

/**
 * A styled payment form: colours and the amount label, set by UIPresenter.
 */
public interface UIView extends BaseView {

    void setBackButtonColor(int color);

    void setInputBackground(int color);

    /**
     * Takes the finished text of the amount label.
     */
    void setTextForAmountLabel(String text);
}
