/*
 * Drives the single-line card form. It turns input state codes into per-part validity flags and an
 * overall card-data validity, and forwards visibility, focus, padding and scroll requests to the
 * CardFormComponent. Codes enter through onStateChanged and go to a listener built in the
 * constructor. That listener broadcasts the codes locally under E_FORM_INPUT_STATE_CHANGED and
 * writes the result into the CardFormComponentState taken from the form. The same state object
 * supplies the security-code-only mode flag and the card type that other methods check. Some UI
 * work is posted on a Handler after 50 or 250 ms.
 */
package de.evlabex.paymentsdk.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.evlabex.paymentsdk.EvlabexInputFormsStateChangedListener;
import de.evlabex.paymentsdk.EvlabexInputFormsStateManager;
import de.evlabex.paymentsdk.helpers.CardFormComponentState;
import de.evlabex.paymentsdk.helpers.card.CardType;
import de.evlabex.paymentsdk.helpers.card.CardTypeUtil;
import de.evlabex.paymentsdk.ui.widgets.cardform.singleline.CardFormComponent;

import java.io.Serializable;

public class CardComponentPresenterImpl implements CardComponentPresenter, Serializable {

    private CardFormComponent cardForm;
    /**
     * Read for security-code-only mode and card type. Written with card-data validity, the card
     * type and the jump and max-length flags.
     */
    private CardFormComponentState formState;
    private EvlabexInputFormsStateChangedListener stateChangedListener;
    /**
     * All validity flags start false and change only through codes passed to onStateChanged.
     */
    private boolean cardNumberValid;
    private boolean expirationMonthValid;
    private boolean expirationYearValid;
    private boolean securityCodeValid;
    /**
     * Derived on every handled code from the month and year flags plus the form's own date check.
     */
    private boolean expirationDateValid;

    public CardComponentPresenterImpl(CardFormComponent cardForm) {
        this.cardForm = cardForm;
        formState = cardForm.getState();
        createStateListener();
    }


    /**
     * Built once in the constructor. onStateChanged below is its only caller in this class.
     */
    private void createStateListener() {
        stateChangedListener = new EvlabexInputFormsStateChangedListener() {

            // In that mode only the security code's focus and input states get through. All other
            // codes are dropped with no broadcast and no flag change.
            @Override
            public void onStateChanged(int state) {
                // in security-code-only mode only security code states are handled
                if (!formState.isSecurityCodeOnly() || formState.isSecurityCodeOnly() && (state == SECURITY_CODE_FORM_FOCUS_GAINED
                        || state == SECURITY_CODE_FORM_FOCUS_LOST
                        || state == SECURITY_CODE_INCOMPLETE
                        || state == SECURITY_CODE_VALID)) {

                    // SECURITY_CODE_NOT_REQUIRED updates the security-code flag without being
                    // broadcast.
                    if (state != SECURITY_CODE_NOT_REQUIRED) {
                        // In security-code-only mode only the four security code codes reach this
                        // broadcast.
                        broadcastState(state);
                    }

                    // Each flag keeps its last value until another code changes it. Codes not
                    // listed leave every flag as it is, and an unsupported, invalid or incomplete
                    // number is marked invalid alike.
                    switch (state) {
                        case CARD_BRAND_UNSUPPORTED:
                        case CARD_NUMBER_INVALID:
                        case CARD_NUMBER_INCOMPLETE:
                            cardNumberValid = false;
                            break;
                        case CARD_NUMBER_VALID:
                            cardNumberValid = true;
                            break;
                        case EXPIRATION_MONTH_INCOMPLETE:
                            expirationMonthValid = false;
                            break;
                        case EXPIRATION_MONTH_VALID:
                            expirationMonthValid = true;
                            break;
                        case EXPIRATION_YEAR_INCOMPLETE:
                            expirationYearValid = false;
                            break;
                        case EXPIRATION_YEAR_VALID:
                            expirationYearValid = true;
                            break;
                        // In security-code-only mode, the security code alone makes the card
                        // data valid or invalid. In normal mode SECURITY_CODE_VALID sets the flag
                        // false, and the full check below decides.
                        case SECURITY_CODE_INCOMPLETE:
                            securityCodeValid = false;
                            formState.setCardDataValid(false);
                            break;
                        case SECURITY_CODE_VALID:
                            securityCodeValid = true;
                            formState.setCardDataValid(formState.isSecurityCodeOnly());
                            break;
                        case SECURITY_CODE_NOT_REQUIRED:
                            securityCodeValid = true;
                            break;
                        default:
                            break;
                    }

                    // The form's check runs with shouldShowError true on every handled code,
                    // including codes that do not concern the date. It is skipped when the month
                    // or year flag is false, because && stops early.
                    expirationDateValid = expirationMonthValid && expirationYearValid && isExpirationDateValid(true);

                    // In normal mode all three parts must be valid. CARD_VALID is then broadcast on
                    // every handled state that keeps them valid, not only the first time.
                    if (!formState.isSecurityCodeOnly()) {
                        // Example: CARD_NUMBER_VALID, EXPIRATION_MONTH_VALID,
                        // EXPIRATION_YEAR_VALID (date check passing), then SECURITY_CODE_VALID.
                        // The last code first sets card data invalid, then all three flags are
                        // true here, so CARD_VALID is broadcast and card data becomes valid. A
                        // later CARD_NUMBER_INCOMPLETE turns it back to invalid.
                        if (cardNumberValid && expirationDateValid && securityCodeValid) {
                            broadcastState(CARD_VALID);
                            formState.setCardDataValid(true);
                        } else {
                            formState.setCardDataValid(false);
                        }
                    }
                }
            }
        };
    }

    /**
     * The intent carries the code under TAG_RESULT and RESULT_OK under TAG_RESULT_CODE.
     * LocalBroadcastManager delivers it only to receivers registered in this app process.
     */
    private void broadcastState(int state) {
        Intent intent = new Intent(EvlabexInputFormsStateManager.E_FORM_INPUT_STATE_CHANGED);
        intent.putExtra(EvlabexInputFormsStateManager.TAG_RESULT, state);
        intent.putExtra(EvlabexInputFormsStateManager.TAG_RESULT_CODE, EvlabexInputFormsStateManager.RESULT_OK);
        LocalBroadcastManager.getInstance(cardForm.getContext()).sendBroadcast(intent);
    }

    private boolean isExpirationDateValid(boolean shouldShowError) {
        return cardForm.getExpirationDateForm().checkExpirationDateValidity(shouldShowError);
    }

    /**
     * Scrolls the form back to its start 250 ms after the call.
     */
    private void scrollLeftDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cardForm.smoothScrollLeft();
            }
        }, 250);
    }

    /**
     * Adds padding when the card number is wider than the component and removes it otherwise.
     */
    private void updateCardNumberPadding() {
        if (isCardNumberOverflowing()) {
            cardForm.enableCardNumberPadding();
        } else if (!isCardNumberOverflowing()) {
            cardForm.disableCardNumberPadding();
        }
    }

    /**
     * For example, a full width of 420 against a component width of 360 counts as overflowing.
     * Equal widths do not.
     */
    private boolean isCardNumberOverflowing() {
        return cardForm.getFullWidth() > cardForm.getComponentWidth();
    }

    @Override
    public void cardNumberRequestFocus() {
        cardForm.cardNumberRequestFocus();
    }

    /**
     * Only VISA and VISA_LONG are handled; a null or any other card type changes nothing. VISA
     * switches to VISA_LONG, clears the jump and max-length flags, sets the static long-Visa flag
     * in CardTypeUtil and refreshes the number field. VISA_LONG only blocks the jump to the
     * expiration date.
     */
    @Override
    public void changeVisaIntoLongVisa() {
        if (formState.getCardType() != null) {
            if (formState.getCardType().equals(CardType.VISA)) {
                formState.setCanJumpToExpirationDateField(false);
                formState.setMaxLengthReached(false);
                CardTypeUtil.setLongVisa(true);
                formState.setCardType(CardType.VISA_LONG);

                cardForm.getCardForm().refreshCardNumberField();
            } else if (formState.getCardType().equals(CardType.VISA_LONG)) {
                formState.setCanJumpToExpirationDateField(false);
            }
        }
    }

    /**
     * A hidden security-code form is shown and focused; a visible one is only focused.
     */
    @Override
    public void checkIfCardSecurityCodeHidden() {
        if (cardForm.isCardSecurityCodeHidden()) {
            showSecurityCodeForm(true);
        } else {
            cardForm.securityCodeRequestFocus();
        }
    }

    /**
     * When the security code is visible, the expiration date form is shown without focus.
     */
    @Override
    public void checkIfCardSecurityCodeIsVisible() {
        if (cardForm.isCardSecurityCodeVisible()) {
            showExpirationDateForm(false, false);
        }
    }

    /**
     * Skipped in security-code-only mode even if the wrapper is visible.
     */
    @Override
    public void checkIfExpirationDateWrapperVisible() {
        if (cardForm.isExpirationDateWrapperVisible() && !formState.isSecurityCodeOnly()) {
            showExpirationDateForm(false, false);
        }
    }

    @Override
    public void clearSecurityCodeForm() {
        cardForm.clearSecurityCodeForm();
    }

    /**
     * Padding is kept while the card number still overflows.
     */
    @Override
    public void disableCardNumberPadding() {
        if (!isCardNumberOverflowing()) {
            cardForm.disableCardNumberPadding();
        }
    }

    /**
     * Padding is added on overflow and also whenever the expiration date wrapper is visible.
     */
    @Override
    public void enableCardNumberPadding() {
        if (isCardNumberOverflowing() || cardForm.isExpirationDateWrapperVisible()) {
            cardForm.enableCardNumberPadding();
        }
    }

    @Override
    public void fullScrollLeft() {
        cardForm.fullScrollLeft();
    }

    @Override
    public void hideExpirationDateForm() {
        cardForm.hideExpirationDateForm();
    }

    @Override
    public void hideScanButton() {
        cardForm.hideScanButton();
    }

    @Override
    public void hideSecurityCodeForm() {
        cardForm.hideSecurityCodeForm();
    }

    @Override
    public void hideSecurityCodeIcon() {
        cardForm.hideSecurityCodeIcon();
    }

    @Override
    public void onScanButtonClicked() {
        cardForm.onScanButtonClicked();
    }

    @Override
    public void onStateChanged(int state) {
        stateChangedListener.onStateChanged(state);
    }

    /**
     * In security-code-only mode the padding update and the showing of the date and security code
     * forms wait 50 ms, and only the security code form takes focus. In both modes the form
     * scrolls left after 250 ms.
     */
    @Override
    public void onUIInitialized() {
        if (formState.isSecurityCodeOnly()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCardNumberPadding();
                    cardForm.showExpirationDateForm(false, false);
                    cardForm.showSecurityCodeForm(true);
                }
            }, 50);
        } else {
            updateCardNumberPadding();
        }
        scrollLeftDelayed();
    }

    @Override
    public void prepareSecurityCodeLabel() {
        cardForm.prepareSecurityCodeLabel();
    }

    @Override
    public void selectCardSecurityCode() {
        // Selects the security code only while it is visible.
        if (cardForm.isCardSecurityCodeVisible()) {
            cardForm.selectCardSecurityCode();
        }
    }

    @Override
    public void selectExpirationMonth() {
        // Selects the month only while it is shown.
        if (cardForm.isExpirationMonthShown()) {
            cardForm.selectExpirationMonth();
        }
    }

    @Override
    public void setExpDateFromScanner(String expirationDate) {
        cardForm.setExpDateFromScanner(expirationDate);
    }

    @Override
    public void setTextColorForExpirationDateFields() {
        cardForm.setTextColorForExpirationDateFields();
    }

    @Override
    public void showCardNumberForm(boolean requestFocus) {
        cardForm.showCardNumberForm(requestFocus);
    }

    @Override
    public void showCardSecurityCodeIconIfHidden() {
        // Shows the icon without checking whether it is hidden, the same call that
        // showSecurityCodeIcon makes.
        cardForm.showSecurityCodeIcon();
    }

    @Override
    public void showExpirationDateForm(boolean requestFocus, boolean focusYear) {
        cardForm.showExpirationDateForm(requestFocus, focusYear);
    }

    @Override
    public void showKeyboard(final View view, int delay) {
        // The request runs on the view's queue after delay milliseconds. The input method manager
        // comes from the form's context and is called with flags 0.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager)
                        cardForm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(view, 0);

            }
        }, delay);
    }


    @Override
    public void showScanButton() {
        cardForm.showScanButton();
    }

    @Override
    public void showSecurityCodeForm(boolean requestFocus) {
        cardForm.showSecurityCodeForm(requestFocus);
    }

    @Override
    public void showSecurityCodeIcon() {
        cardForm.showSecurityCodeIcon();
    }
}
