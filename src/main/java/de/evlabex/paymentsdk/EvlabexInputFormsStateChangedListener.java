/*
 * Callback for card form input states, passed one of the int constants below. Focus gained and
 * lost take 0 to 7, in the order card number, month, year, security code, and results follow from
 * 8.
 */
package de.evlabex.paymentsdk;

/**
 * These values arrive through EvlabexInputFormsStateManager. The sequence skips 16, so new states
 * must not assume consecutive numbers.
 */
public interface EvlabexInputFormsStateChangedListener {
    int CARD_NUMBER_FORM_FOCUS_GAINED = 0;
    int EXPIRATION_MONTH_FORM_FOCUS_GAINED = 1;
    int EXPIRATION_YEAR_FORM_FOCUS_GAINED = 2;
    int SECURITY_CODE_FORM_FOCUS_GAINED = 3;
    int CARD_NUMBER_FORM_FOCUS_LOST = 4;
    int EXPIRATION_MONTH_FORM_FOCUS_LOST = 5;
    int EXPIRATION_YEAR_FORM_FOCUS_LOST = 6;
    int SECURITY_CODE_FORM_FOCUS_LOST = 7;
    int CARD_BRAND_UNSUPPORTED = 8;
    int CARD_NUMBER_INVALID = 9;
    int CARD_NUMBER_INCOMPLETE = 10;
    int CARD_NUMBER_VALID = 11;
    int EXPIRATION_MONTH_INCOMPLETE = 12;
    int EXPIRATION_MONTH_VALID = 13;
    int EXPIRATION_YEAR_INCOMPLETE = 14;
    int EXPIRATION_YEAR_VALID = 15;
    int SECURITY_CODE_INCOMPLETE = 17;
    int SECURITY_CODE_VALID = 18;
    int CARD_VALID = 19;
    int SECURITY_CODE_NOT_REQUIRED = 20;

    /**
     * Called once for each accepted broadcast, with no check that the value is one of these
     * constants.
     */
    void onStateChanged(int changedState);
}
