/*
 * Drives the card-entry form: the view reports selections and text edits, and the presenter
 * detects the card type, formats or trims the number, corrects the expiry date, moves focus or
 * flips the animated card, and builds the CardBundle handed to a TransactionExecutor. init must
 * run first, because it sets payment, transactionType, pageStyle and the token fields that the
 * other methods read. setupUI then chooses between the full form, the security-code-only form and
 * a silent payment, and loads the supported card types that number detection uses.
 * cardNumberBeforeTextChanged and expDateBeforeTextChanged must precede their matching
 * text-changed calls, since they record the previous state those handlers compare against.
 */
package de.evlabex.paymentsdk.ui.presenter;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.EvlabexTransactionType;
import de.evlabex.paymentsdk.api.models.CardBundle;
import de.evlabex.paymentsdk.helpers.CardScannerHelper;
import de.evlabex.paymentsdk.helpers.DateUtil;
import de.evlabex.paymentsdk.helpers.card.CardType;
import de.evlabex.paymentsdk.helpers.card.CardTypeUtil;
import de.evlabex.paymentsdk.helpers.communication.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.helpers.ui.TextHelper;
import de.evlabex.paymentsdk.helpers.validator.CardInputValidator;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.TransactionExecutor;
import de.evlabex.paymentsdk.ui.view.AnimatedCardView;
import de.evlabex.paymentsdk.ui.view.BaseView;
import de.evlabex.paymentsdk.ui.view.CardView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Presenter for card entry. Every cast to AnimatedCardView below sits behind the animated flag,
 * except in the validate* methods.
 */
public class CardPresenterImpl extends UIPresenterImpl implements CardPresenter {

    /**
     * Set once in the constructor and never changed, so the view type chosen at construction
     * decides all animated-only behaviour.
     */
    private boolean animated;
    private CardView cardView;

    /**
     * Type detected from the latest card number; stays null until the first cardNumberTextChanged,
     * which is why animateCard and cardExpDateTextChanged test it for null.
     */
    private CardType cardType;
    /**
     * Recorded by cardNumberBeforeTextChanged so cardNumberTextChanged can tell whether the type
     * changed or the number grew past its limit.
     */
    private CardType previousCardType;
    private String previousCardNumber;
    /**
     * Copied from the view before each expiry-date edit; read by updateExpDateSlash.
     */
    private boolean expDateHadNoSlash;

    /**
     * Chosen in setupUI; decides which rule validateSecurityCode applies and is passed on to
     * validateUserInput.
     */
    private boolean securityCodeOnly;
    /**
     * Once true, fillCardBundle stops sending the typed card number and brand, because the card is
     * identified by its token.
     */
    private boolean maskedCardNumberShown;

    /**
     * Filled only from the payment's card token in init; null when the payment has no token.
     */
    private String maskedCardNumber;

    private Set<CardType> supportedCardTypes;
    private boolean cardHolderRequired;
    private boolean securityCodeRequired;
    private String cardTokenId;
    /**
     * Re-armed when the number is emptied or its type changes, and cleared only after the first
     * 16-digit long-Visa completion, so that callback fires once per type.
     */
    private boolean cardNumberCompletePending = true;

    /**
     * The BaseView is cast to CardView without a check, so any other view throws
     * ClassCastException here.
     */
    public CardPresenterImpl(BaseView cardView) {

        super(cardView);
        this.cardView = (CardView) cardView;
        if (cardView instanceof AnimatedCardView) {
            this.animated = true;
        }
    }

    /**
     * Copies only non-empty inputs, so blank fields leave the bundle's defaults; the cardholder
     * text goes into the last-name field, and the brand is the name of the type detected from the
     * number.
     */
    private CardBundle fillCardBundle(CardBundle bundle, String cardHolder, String cardExp,
                                      String cardSecurityCode, String cardNumber) {

        if (!TextHelper.isEmpty(cardHolder)) {
            bundle.setLastName(cardHolder);
        }
        if (!TextHelper.isEmpty(cardExp)) {
            bundle.setCardDate(cardExp);
        }
        if (!TextHelper.isEmpty(cardSecurityCode)) {
            bundle.setCardSecurityCode(cardSecurityCode);
        }
        if (!maskedCardNumberShown && !TextHelper.isEmpty(cardNumber)) {
            bundle.setCardNumber(cardNumber);
            bundle.setCardBrand(CardTypeUtil.detectCard(cardNumber, supportedCardTypes).getName());
        }
        return bundle;
    }

    /**
     * Reads pageStyle, so it works only after init; it is called from setupUI only on the
     * user-input path.
     */
    private void loadSupportedCardTypes() {
        supportedCardTypes = CardTypeUtil.convertCardBrandsToCardTypes(pageStyle.supportedCardBrands);
    }

    /**
     * Acts only on the animated view and while the text before the last exp-date edit had no
     * slash yet, as recorded by expDateBeforeTextChanged, so a slash the user deletes stays deleted.
     */
    private void updateExpDateSlash(boolean atEnd) {
        if (animated && expDateHadNoSlash) {
            ((AnimatedCardView) cardView).appendSlashToExpDate(atEnd);
        }
    }

    /**
     * Decides whether to show a form at all, e.g. a tokenized payment that does not require a
     * security code yields false and setupUI goes silent.
     */
    private boolean requiresUserInput() {
        return isNewCardPayment() || securityCodeRequired;
    }

    /**
     * A new card needs a type that is not referenced, no parent transaction and no card token;
     * anything else reuses stored card data.
     */
    private boolean isNewCardPayment() {
        return !isReferencedTransaction() && parentTransactionId == null && cardTokenId == null;
    }

    /**
     * Calls equals on transactionType, so init must have set a non-null type first.
     */
    private boolean isReferencedTransaction() {
        return transactionType.equals(EvlabexTransactionType.REFERENCED_PURCHASE)
                || transactionType.equals(EvlabexTransactionType.REFERENCED_AUTHORIZATION)
                || transactionType.equals(EvlabexTransactionType.CAPTURE_AUTHORIZATION);
    }

    /**
     * Focuses the field and turns the card to its front; on the plain view this does nothing.
     */
    private void selectCardNumberField() {
        if (animated) {
            ((AnimatedCardView) cardView).selectCardNumber();
            ((AnimatedCardView) cardView).animateCardFront();
        }
    }

    private void selectExpDateField() {
        if (animated) {
            ((AnimatedCardView) cardView).selectExpDate();
            ((AnimatedCardView) cardView).animateCardFront();
        }
    }

    private void selectCardHolderField() {
        if (animated) {
            ((AnimatedCardView) cardView).selectCardHolder();
            ((AnimatedCardView) cardView).animateCardFront();
        }
    }

    @Override
    public void animateCard() {
        // Flips only while the type is unknown or has a security code, so cards without one never
        // show their back.
        if (animated) {
            if (cardType == null || cardType.getSecurityCodeLength() != 0) {
                ((AnimatedCardView) cardView).animateCard();
            }
        }
    }

    @Override
    public void cardExpDateTextChanged(String date) {
        // Corrections apply only on the animated view; the plain view validates the text as typed.
        if (animated) {
            try {
                // Correct month to be 01-12, not 00
                Integer month = Integer.parseInt(date);
                // Month fix-ups: "3" becomes "03" because no month starts with 3; "1" stays, since
                // 10–12 may follow; "13" or "00" lose their second digit. Text with a slash fails
                // parseInt and skips this step.
                if (date.length() == 1 && month > 1) {
                    date = "0" + date;
                    ((AnimatedCardView) cardView).updateExpDate(date);
                } else if (date.length() == 2 && (month > 12 || month < 1)) {
                    date = date.substring(0, 1);
                    ((AnimatedCardView) cardView).updateExpDate(date);
                }
            } catch (NumberFormatException e) {
                // Ignore that non-numeric value will try to be parsed as number
            }
            // Correct year to be current or future, not past
            if (date.matches("\\d{2}/\\d")) {
                try {
                    // First year digit: "12/0" becomes "12/", as no valid two-digit year begins
                    // with zero here.
                    Integer year = Integer.parseInt(date.substring(date.indexOf("/") + 1));
                    if (year < 1) {
                        date = date.substring(0, date.length() - 1);
                        ((AnimatedCardView) cardView).updateExpDate(date);
                    }
                } catch (NumberFormatException e) {
                    // Ignore that non-numeric value will try to be parsed as number
                }
            }
            if (date.matches("\\d{2}/\\d{2}")) {
                try {
                    Integer year = Integer.parseInt(date.substring(date.indexOf("/") + 1));
                    // The two-digit year is compared with the current year minus 2000; an earlier
                    // year drops its last digit, so the user must retype it.
                    if (year < DateUtil.getCurrentYear() - 2000) {
                        date = date.substring(0, date.length() - 1);
                        ((AnimatedCardView) cardView).updateExpDate(date);
                    }
                } catch (NumberFormatException e) {
                    // Ignore that non-numeric value will try to be parsed as number
                }
            }
        }

        // Runs on the possibly corrected text, so a date trimmed above counts as incomplete.
        if (CardInputValidator.validateExpDate(date)) {
            cardView.expDateComplete();
            if (animated) {
                // With a zero-length security code the form is completed at once instead of
                // turning the card over.
                if (cardType != null && cardType.getSecurityCodeLength() == 0) {
                    // security code length is zero - skip the security code
                    cardView.secCodeComplete();
                } else {
                    ((AnimatedCardView) cardView).animateCardBack();
                }
            }
        } else if (date.matches("\\d{2}")) {
            // "12" with no slash yet gets one added at the end; after the user deletes a slash,
            // hadNoSlash is false and nothing is added.
            updateExpDateSlash(true);
        } else if (date.length() > 2 && !date.contains("/")) {
            // Text longer than two characters with no slash, such as "123", gets a slash inserted
            // with atEnd false.
            updateExpDateSlash(false);
        }

        if (animated) {
            ((AnimatedCardView) cardView).updateExpDateLabel();
        }
        // Any edit clears the error shown by an earlier validation.
        cardView.expDateClearError();
    }

    @Override
    public void cardHolderFieldSelected() {
        selectCardHolderField();
    }

    @Override
    public void cardHolderLabelClicked() {
        selectCardHolderField();
    }

    @Override
    public void cardHolderTextChanged(String value) {
        if (animated) {
            ((AnimatedCardView) cardView).updateCardHolderLabel();
        }
        // The error is cleared on every keystroke, whatever the new text.
        cardView.cardHolderClearError();
    }

    @Override
    public void cardNumberBeforeTextChanged(String cardNumber) {
        // Detection runs on the raw text, while the stored number has whitespace removed to match
        // the form compared in cardNumberTextChanged.
        previousCardType = CardTypeUtil.detectCard(cardNumber, supportedCardTypes);
        previousCardNumber = cardNumber.trim().replaceAll("\\s+", "");
    }

    @Override
    public void cardNumberFieldSelected() {
        selectCardNumberField();
    }

    @Override
    public void cardNumberLabelClicked() {
        selectCardNumberField();
    }

    @Override
    public void cardNumberTextChanged(String cardNumberString) {
        // Spaces added by formatting are stripped, so length checks count digits only.
        cardNumberString = cardNumberString.trim().replaceAll("\\s+", "");
        cardType = CardTypeUtil.detectCard(cardNumberString, supportedCardTypes);
        cardView.cardNumberSetDefaultColor();
        cardView.updateSecurityCodeHint(cardType);

        // An empty field re-arms the completion callback, and on the animated view it brings the
        // scan button back.
        if (cardNumberString.length() == 0) {
            cardNumberCompletePending = true;
            if (animated) {
                // if there are no card number digits, the scan button should be shown.
                cardView.showScanButton();
            }
        } else {
            if (animated) {
                cardView.hideScanButton();
            }
        }

        if (cardType != CardType.UNKNOWN) {
            // Any change of type, unknown to known included, re-arms the completion callback.
            if (cardType != previousCardType) {
                // after each change of card type there should be "cardNumberComplete" callback
                cardNumberCompletePending = true;
            }
            // Over the type's maximum: same type means the last keystroke is dropped by restoring
            // the previous number; a new type means the number is cut to that type's maximum.
            if (cardNumberString.length() > cardType.getMaxLength()) {
                if (cardType == previousCardType) {
                    cardNumberString = previousCardNumber;
                } else {
                    cardNumberString = cardNumberString.substring(0, cardType.getMaxLength());
                }
            }
            if (CardTypeUtil.cardNumberComplete(cardNumberString.length(), cardType)) {
                if (CardTypeUtil.isValid(cardNumberString)) {
                    // Skips the callback when the number did not change, e.g. after the
                    // over-length revert above made it equal to the previous one.
                    if (!cardNumberString.equals(previousCardNumber)) {
                        // (Visa 16 digit card)
                        // card number is complete and valid
                        // if card number is complete and valid we should show callback only once to draw user attention
                        // to next input box and possible widget above keyboard
                        // in other words user should know that card number length is completable and valid here
                        // but after that whether he increases or decreases card number it should not be called again
                        // so OnCardNumberComplete should be called only once even if card number length increases.
                        if (cardType.equals(CardType.VISA_LONG) && cardNumberString.length() == 16 && cardNumberCompletePending) {
                            // do callback here and turn off the flag
                            cardView.cardNumberComplete(cardNumberCompletePending);
                            // The only place the flag is cleared; later edits of the same
                            // long-Visa number pass false until the type changes or the field is
                            // emptied.
                            cardNumberCompletePending = false;
                            // (Visa 19 digit card)
                            // when user enters 19 digits we should call callback so user can see the hint above ketboard again
                            // that number is valid so Next button can be clicked
                            // even if callback was already called and hide keyboard was invoked
                        } else if (cardType.equals(CardType.VISA_LONG) && cardNumberString.length() == 19) {
                            // Nineteen digits always report true, so the view gets the completion
                            // signal again even after the 16-digit one.
                            cardView.cardNumberComplete(true);
                        } else {
                            // (All other card types)
                            // do callback here with the state of flag and not modify the flag yet
                            cardView.cardNumberComplete(cardNumberCompletePending);
                        }
                    }
                } else if (cardNumberString.length() == cardType.getMaxLength()) {
                    // An invalid number is flagged only at full length; a type that can complete
                    // earlier, like long Visa at 16 of 19 digits, is not marked invalid before
                    // reaching its maximum.
                    cardView.cardNumberInvalid();
                }
            }
            // Formats the possibly reverted or trimmed string, which is how over-long input
            // disappears from the field.
            cardView.formatCardNumber(cardNumberString, cardType.getBlocks());
            cardView.setIconForCardNumber(cardType.getIconId());
        } else {
            // For an unknown type the view adjusts the text against the supported types and the
            // number is marked invalid on every edit.
            cardView.adjustUnknownCardNumber(cardNumberString, supportedCardTypes);
            cardView.setIconForCardNumber(R.drawable.paymentsdk_ic_unknown_card);
            cardView.cardNumberInvalid();
        }

        if (animated) {
            ((AnimatedCardView) cardView).updateCardNumberLabel();

            // Security-code length and card artwork change only for a known type; an unknown
            // number keeps the last known settings.
            if (cardType != CardType.UNKNOWN) {
                ((AnimatedCardView) cardView).setLengthForSecurityCodeField(cardType.getSecurityCodeLength());
                ((AnimatedCardView) cardView).updateCardTypeIcon(cardType.getIconForAnimatedCardId());
            }
        }
        // The plain view clears the security-code error whenever the number changes, since a new
        // type can change the valid code length.
        if (!animated) {
            cardView.securityCodeClearError();
        }

        // A card type without a security code (length 0) lets the field be hidden
        cardView.setSecurityCodeIsRequired(cardType.getSecurityCodeLength() != 0);
    }

    @Override
    public void checkIfShowMaskedCardNumber() {
        String hiddenCardNumber;

        // A local copy, so masking and splitting below leave the field untouched.
        String cardTokenId = this.cardTokenId;
        // A masked number from the token wins; otherwise the token id is masked; without either,
        // the number field is hidden.
        if (!TextHelper.isEmpty(maskedCardNumber)) {
            cardView.showMaskedCardNumber(maskedCardNumber);
            // Marks the number as shown so fillCardBundle ignores typed number text.
            maskedCardNumberShown = true;
        } else if (!TextHelper.isEmpty(cardTokenId) && cardTokenId.length() >= 4) {// hides all characters except last 4
            String lastFourNumber = cardTokenId.substring(cardTokenId.length() - 4, cardTokenId.length());
            // The regex dot matches every character, so the whole id becomes asterisks before its
            // last four are restored.
            cardTokenId = cardTokenId.replaceAll(".", "*");
            cardTokenId = cardTokenId.substring(0, cardTokenId.length() - 4) + lastFourNumber;

            List<String> cardBlocks = new ArrayList<>();
            // Cuts four-character groups off the front; e.g. a ten-character id ending in "1234"
            // gives "****", then "**12", and the leftover "34" is added after the loop, showing
            // "**** **12 34".
            for (int i = 0; i < cardTokenId.length(); i++) {
                if (cardTokenId.length() > 3) {
                    cardBlocks.add(cardTokenId.substring(0, 4));
                    cardTokenId = cardTokenId.substring(4, cardTokenId.length());
                }
            }

            hiddenCardNumber = "";
            for (int i = 0; i < cardBlocks.size(); i++) {
                hiddenCardNumber += " " + cardBlocks.get(i);
            }
            if (cardTokenId.length() > 0) {
                hiddenCardNumber += " " + cardTokenId;
            }
            cardView.showMaskedCardNumber(hiddenCardNumber.trim());

            maskedCardNumberShown = true;
        } else {
            cardView.hideCardNumberField();
        }
    }

    @Override
    public void checkIfTransactionReferenced() {
        // Referenced types need a parent transaction id; without it the view reports the error
        // instead of proceeding.
        if (isReferencedTransaction() && parentTransactionId == null) {
            // parentTransactionId is null but transaction cannot be made
            cardView.onErrorParentTransactionIDNotSet();
        }
    }


    @Override
    public void expDateBeforeTextChanged(boolean hadNoSlash) {
        expDateHadNoSlash = hadNoSlash;
    }

    @Override
    public void expDateFieldSelected() {
        selectExpDateField();
    }

    @Override
    public void expDateFocusGained() {
        // The date picker is set up on each focus gain, styled from the current page style.
        cardView.initDatePicker(pageStyle);
    }

    @Override
    public void expDateLabelClicked() {
        selectExpDateField();
    }

    @Override
    public void hideScanButton() {
        cardView.hideScanButton();
    }

    /**
     * Must be called before setupUI and the other handlers; the payment is cast to
     * EvlabexCardPayment, so other payment types throw ClassCastException.
     */
    @Override
    public void init(PaymentPageStyle pageStyle, PaymentPageStyle defaultPageStyle, EvlabexPayment payment, String locale) {
        this.pageStyle = pageStyle;
        this.defaultPageStyle = defaultPageStyle;
        this.payment = payment;
        this.locale = locale;

        parentTransactionId = this.payment.getParentTransactionID();
        transactionType = this.payment.getTransactionType();

        // Forced false on the animated view, so setupUI hides the cardholder field there and
        // validation never requires it.
        cardHolderRequired = ((EvlabexCardPayment) payment).isRequireCardholder() && !animated;
        securityCodeRequired = ((EvlabexCardPayment) this.payment).isRequireSecurityCode();

        // Without a card token, cardTokenId and maskedCardNumber remain null, which counts as a
        // new card when the other conditions hold.
        if (((EvlabexCardPayment) this.payment).getCardToken() != null) {
            this.cardTokenId = ((EvlabexCardPayment) this.payment).getCardToken().getTokenId();
            this.maskedCardNumber = ((EvlabexCardPayment) this.payment).getCardToken().getMaskedAccountNumber();
        }
    }

    @Override
    public void makeTransaction(TransactionExecutor executor, boolean isSilentPayment,
                                String cardHolder, String cardExp, String cardSecurityCode,
                                String cardNumber) {

        EvlabexCardPayment cardPayment = (EvlabexCardPayment) this.payment;

        // Disable the pay button before making the transaction.
        cardView.disablePayButton();
        // disable 3ds for referenced transactions
        if (isReferencedTransaction()) {
            // Turns 3-D Secure off on the shared payment object itself, so the change persists
            // beyond this call.
            cardPayment.setAttempt3d(false);
        }

        CardBundle bundle = new CardBundle();
        // A silent payment sends an empty bundle, and the typed fields are ignored.
        if (!isSilentPayment) {
            // Only a payment with user input copies the typed values into the bundle.
            bundle = fillCardBundle(bundle, cardHolder, cardExp, cardSecurityCode, cardNumber);
        }

        // The bundle and payment settings are merged by the converter, and the executor performs
        // the transaction.
        executor.makeTransaction(EvlabexPaymentConverter.convertToCardObject(cardPayment, bundle), cardPayment);
    }

    @Override
    public void onCardScannerResponse(CardScannerHelper.CardScannerDataBundle bundle) {
        String cardNum = bundle.getCardNumber();
        if (cardNum != null) {
            // Spaces are removed so the number enters the field as plain digits, like typed input.
            cardView.cardNumberSetText(cardNum.replaceAll(" ", ""));
        }
        // Expiry is applied only when both month and year are non-zero; otherwise the scanned date
        // is ignored.
        if (bundle.getExpMonth() != 0 && bundle.getExpYear() != 0) {

            String expMonth = "" + bundle.getExpMonth();
            String expYear = "" + bundle.getExpYear();

            // The animated view expects MM/YY, so month 3 becomes "03" and a four-digit year keeps
            // its last two digits; the plain view gets the unpadded values.
            if (animated) {
                if (expMonth.length() == 1) {
                    expMonth = "0" + expMonth;
                }
                if (expYear.length() == 4) {
                    expYear = expYear.substring(2);
                }
            }

            String expDate = expMonth + "/" + expYear;

            if (expDate.trim().length() > 1) {
                cardView.expDateSetDate(expDate.trim());
            }
        }
        if (bundle.getCvc() != null) {
            cardView.secCodeSetText(bundle.getCvc());
        }
    }

    @Override
    public void onPayButtonClicked() {
        // Validation is left to the view, with the flags that decide which fields must be checked.
        cardView.validateUserInput(pageStyle, securityCodeOnly, cardHolderRequired);
    }

    @Override
    public void onScanButtonClicked() {
        cardView.startScanner(locale);
    }

    @Override
    public void securityCodeFieldSelected() {
        // Focusing the security code turns the animated card to its back, where the code is
        // printed.
        if (animated) {
            ((AnimatedCardView) cardView).selectSecurityCode();
            ((AnimatedCardView) cardView).animateCardBack();
        }
    }

    public void securityCodeLabelClicked() {

    }

    @Override
    public void securityCodeTextChanged(String text) {
        // Checked against the current cardType, so the result depends on the number entered
        // before.
        if (CardInputValidator.validateCardSecurityCode(cardType, text)) {
            cardView.secCodeComplete();
            // A complete code turns the card back to its front.
            if (animated) {
                ((AnimatedCardView) cardView).animateCardFront();
            }
        }
        if (animated) {
            ((AnimatedCardView) cardView).updateSecurityCodeLabel();
        }
        cardView.securityCodeClearError();
    }

    @Override
    public void setupUI() {
        // User input required: a new card gets the whole form, and a tokenized or
        // parent-referenced payment that still needs a code gets the code field only.
        if (requiresUserInput()) {
            if (isNewCardPayment()) {
                securityCodeOnly = false;
                cardView.setupWholeUI(pageStyle, defaultPageStyle);
            } else {
                securityCodeOnly = true;
                cardView.setupSecurityCodeOnlyUI(pageStyle, defaultPageStyle);
            }

            // Loads the supported types only on this path, and card number detection relies on
            // them.
            loadSupportedCardTypes();

            // A tokenization with zero amount hides the amount, as there is nothing to charge.
            if (payment.getTransactionType() == EvlabexTransactionType.TOKENIZE
                    && payment.getAmount().floatValue() == 0f) {

                cardView.hideAmount();
            }
            // Scanning is hidden when the card comes from a token or parent transaction, because
            // the number is not entered.
            if (cardTokenId != null || parentTransactionId != null) {
                cardView.hideScanButton();
            }
            if (!cardHolderRequired) {
                cardView.hideCardHolderField();
            }
        } else {
            // No input needed: the view starts the payment at once and a progress dialog with the
            // page's loading text is shown.
            cardView.invokeSilentPayment();
            showProgressDialog(pageStyle.loadingDialogMessageText);
        }
    }

    @Override
    public void showScanButton() {
        cardView.showScanButton();
    }

    @Override
    public void validateCardExpDate(String cardExpDate) {
        // The validate methods only set errors; the text-changed handlers clear them on the next
        // edit.
        if (!CardInputValidator.validateExpDate(cardExpDate)) {
            ((AnimatedCardView) cardView).setErrorExpDate(pageStyle.errorInvalidCardDate);
        }
    }

    @Override
    public void validateCardHolder(String cardHolder) {
        // Only an empty cardholder counts as invalid; any other text passes.
        if (cardHolder.length() == 0) {
            ((AnimatedCardView) cardView).setErrorCardHolder(pageStyle.errorInvalidLastName);
        }
    }

    @Override
    public void validateCardNumber(String cardNumberString) {
        // Formatting whitespace is stripped before the number is checked.
        if (!CardInputValidator.validateCardNumber(cardNumberString.trim().replaceAll("\\s+", ""))) {
            ((AnimatedCardView) cardView).setErrorCardNumber(pageStyle.errorInvalidCardNumber);
        }
    }

    @Override
    public void validateSecurityCode(String cardSecurityCode) {
        // The full form checks the code against the detected card type; the code-only form has no
        // card number, so only the code length is checked.
        if (!securityCodeOnly ? (!CardInputValidator.validateCardSecurityCode(cardType, cardSecurityCode)) : !CardInputValidator.validateSecurityCodeLength(cardSecurityCode)) {
            ((AnimatedCardView) cardView).setErrorSecurityCode(pageStyle.errorInvalidCardSecurityCode);
        }
    }
}
