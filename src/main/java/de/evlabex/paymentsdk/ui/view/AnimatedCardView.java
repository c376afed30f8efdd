package de.evlabex.paymentsdk.ui.view;

/**
 * The card form drawn as a card that turns over: front with number, holder and expiry date, back
 * with the security code.
 */
public interface AnimatedCardView extends CardView {

    void animateCard();

    void animateCardBack();

    void animateCardFront();

    void appendSlashToExpDate(boolean isContainingSlash);

    void selectCardHolder();

    void selectCardNumber();

    void selectExpDate();

    void selectSecurityCode();

    void setErrorCardHolder(int i);

    void setErrorCardNumber(int i);

    void setErrorExpDate(int i);

    void setErrorSecurityCode(int i);

    void setLengthForSecurityCodeField(int i);

    void updateCardHolderLabel();

    void updateCardNumberLabel();

    void updateCardTypeIcon(int drawableRes);

    void updateExpDate(String s);

    void updateExpDateLabel();

    void updateSecurityCodeLabel();
}
