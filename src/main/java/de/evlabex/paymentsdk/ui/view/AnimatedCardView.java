package de.evlabex.paymentsdk.ui.view;

/**
 * The card form drawn as a card that turns over: front with number, holder and expiry date, back
 * with the security code.
 */
public interface AnimatedCardView extends CardView {

    void animateCard();

    /**
     * Shows the back, where the security code is entered.
     */
    void animateCardBack();

    /**
     * Shows the front with number, holder and expiry date.
     */
    void animateCardFront();

    void appendSlashToExpDate(boolean atEnd);

    void selectCardHolder();

    void selectCardNumber();

    void selectExpDate();

    void selectSecurityCode();

    void setErrorCardHolder(int errorResId);

    void setErrorCardNumber(int errorResId);

    void setErrorExpDate(int errorResId);

    void setErrorSecurityCode(int errorResId);

    /**
     * Limits the security code field to this many characters.
     */
    void setLengthForSecurityCodeField(int length);

    void updateCardHolderLabel();

    void updateCardNumberLabel();

    void updateCardTypeIcon(int drawableRes);

    void updateExpDate(String expDate);

    void updateExpDateLabel();

    void updateSecurityCodeLabel();
}
