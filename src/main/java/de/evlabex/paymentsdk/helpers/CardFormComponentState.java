/*
 * Keeps one mutable record that several form parts read and write. The final setup fields are
 * fixed once by the constructor. The input fields change only through setters and are cleared
 * together by resetState. Every getter returns the stored reference itself. Serializing the state
 * also serializes the supported brand set and the card type, so both must be serializable for the
 * state to be saved.
 */
package de.evlabex.paymentsdk.helpers;

import de.evlabex.paymentsdk.helpers.card.CardType;

import java.io.Serializable;
import java.util.Set;

/**
 * State of the single-line card form, shared by CardFormComponent, its three sub-forms and the
 * presenter. The constructor values describe the form's setup (token, masked number, brand...);
 * the remaining fields follow the user's input.
 */
public class CardFormComponentState implements Serializable {

    // setup
    private final boolean requestFocus;
    private final String cardTypeAsText;
    private final String maskedNumber;
    private final String token;
    private final String expDate;
    private final boolean securityCodeOnly;
    private final Set<CardType> supportedCardBrands;
    private final boolean hideCardIcon;

    // input
    private CardType cardType;
    /**
     * A color resource ID, not an ARGB value; it has to be resolved through the context's
     * resources before it is applied to a view.
     */
    private int defaultColorID = android.R.color.black;
    /**
     * Starts true, and resetState leaves it as it is, so turning animations off lasts until
     * setAnimateViews(true) is called.
     */
    private boolean animateViews = true;
    private boolean cardDataValid;
    private boolean cardNumberValid;
    /**
     * Starts true, and resetState sets it back to true; the two defaults have to be kept in step,
     * or a reset form would behave unlike a new one.
     */
    private boolean canJumpToExpirationDateField = true;
    private boolean maxLengthReached;
    private boolean spaceDeleted;
    private boolean lastSpaceDeleted;
    /**
     * Starts at 0 and is set back to 0 by resetState; setSpacesCount accepts any int without a
     * range check.
     */
    private int spacesCount;

    /**
     * cardType is not among the arguments, so it stays null until setCardType is called. The brand
     * set is kept as the same reference, so later changes to the caller's set show through
     * getSupportedCardBrands.
     */
    public CardFormComponentState(boolean requestFocus, String cardTypeAsText, String maskedNumber, String token,
                                  String expDate, boolean securityCodeOnly, Set<CardType> supportedCardBrands,
                                  boolean hideCardIcon) {
        this.requestFocus = requestFocus;
        this.cardTypeAsText = cardTypeAsText;
        this.maskedNumber = maskedNumber;
        this.token = token;
        this.expDate = expDate;
        this.securityCodeOnly = securityCodeOnly;
        this.supportedCardBrands = supportedCardBrands;
        this.hideCardIcon = hideCardIcon;
    }

    /**
     * Puts the input flags back to their first values; the setup values and the card type stay.
     */
    public void resetState() {
        // defaultColorID and animateViews keep their values too; only the seven fields below
        // change, each back to the value its declaration starts with.
        cardDataValid = false;
        cardNumberValid = false;
        canJumpToExpirationDateField = true;
        maxLengthReached = false;
        spaceDeleted = false;
        lastSpaceDeleted = false;
        spacesCount = 0;
    }

    public boolean isRequestFocus() {
        return requestFocus;
    }

    public String getCardTypeAsText() {
        return cardTypeAsText;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public String getToken() {
        return token;
    }

    public String getExpDate() {
        return expDate;
    }

    public boolean isSecurityCodeOnly() {
        return securityCodeOnly;
    }

    public Set<CardType> getSupportedCardBrands() {
        return supportedCardBrands;
    }

    public boolean isHideCardIcon() {
        return hideCardIcon;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public int getDefaultColorID() {
        return defaultColorID;
    }

    public void setDefaultColorID(int defaultColorID) {
        this.defaultColorID = defaultColorID;
    }

    public boolean isAnimateViews() {
        return animateViews;
    }

    public void setAnimateViews(boolean animateViews) {
        this.animateViews = animateViews;
    }

    public boolean areCardDataValid() {
        return cardDataValid;
    }

    public void setCardDataValid(boolean cardDataValid) {
        this.cardDataValid = cardDataValid;
    }

    public boolean isCardNumberValid() {
        return cardNumberValid;
    }

    public void setCardNumberValid(boolean cardNumberValid) {
        this.cardNumberValid = cardNumberValid;
    }

    public boolean isCanJumpToExpirationDateField() {
        return canJumpToExpirationDateField;
    }

    public void setCanJumpToExpirationDateField(boolean canJumpToExpirationDateField) {
        this.canJumpToExpirationDateField = canJumpToExpirationDateField;
    }

    public boolean isMaxLengthReached() {
        return maxLengthReached;
    }

    public void setMaxLengthReached(boolean maxLengthReached) {
        this.maxLengthReached = maxLengthReached;
    }

    public boolean isSpaceDeleted() {
        return spaceDeleted;
    }

    public void setSpaceDeleted(boolean spaceDeleted) {
        this.spaceDeleted = spaceDeleted;
    }

    public boolean isLastSpaceDeleted() {
        return lastSpaceDeleted;
    }

    public void setLastSpaceDeleted(boolean lastSpaceDeleted) {
        this.lastSpaceDeleted = lastSpaceDeleted;
    }

    public int getSpacesCount() {
        return spacesCount;
    }

    public void setSpacesCount(int spacesCount) {
        this.spacesCount = spacesCount;
    }
}
