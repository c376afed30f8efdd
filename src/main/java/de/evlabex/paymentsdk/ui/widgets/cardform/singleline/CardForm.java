/*
 * A single-line card number input widget. As the user types, a text watcher strips spaces and
 * detects the brand against the supported brands in the shared CardFormComponentState. It then
 * regroups the digits into blocks, fills a parallel underscore placeholder and places the cursor.
 * It reports each outcome to the CardComponentPresenter and, once a number is complete and passes
 * CardTypeUtil.isValid, collapses the field into a label with the last four digits and asks for
 * the expiration form. The watcher's three callbacks pass flags to one another through the state
 * object and fields, and the setup* methods must run before editing works.
 */
package de.evlabex.paymentsdk.ui.widgets.cardform.singleline;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evlabex.paymentsdk.EvlabexInputFormsStateChangedListener;
import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.helpers.CardFormComponentState;
import de.evlabex.paymentsdk.helpers.CardScannerHelper;
import de.evlabex.paymentsdk.helpers.DeletePressedListener;
import de.evlabex.paymentsdk.helpers.card.CardType;
import de.evlabex.paymentsdk.helpers.card.CardTypeUtil;
import de.evlabex.paymentsdk.helpers.ui.AnimationHelper;
import de.evlabex.paymentsdk.helpers.ui.UIHelper;
import de.evlabex.paymentsdk.ui.presenter.CardComponentPresenter;
import de.evlabex.paymentsdk.ui.widgets.CatchDeleteEditText;

import java.util.Arrays;

public class CardForm extends RelativeLayout {
    //financial card number divided in blocks
    private static final int[] blockSizes = new int[] {4, 8, 12, 16};
    /**
     * Empty filter array swapped onto the Editable while afterTextChanged rewrites it, so length
     * filters cannot reject the intermediate edits; the saved filters are put back afterwards on
     * both branches.
     */
    private final InputFilter[] noFilters = new InputFilter[0];
    /**
     * Shared with the presenter; initView creates a default one when no constructor supplied it,
     * because initView and bindViews read it at once.
     */
    private CardFormComponentState state;
    private CardComponentPresenter presenter;
    /**
     * A second field shown with the card number: the typed digits followed by underscores up to
     * the brand's maximum length, so the remaining digits appear as placeholders.
     */
    private EditText cardNumberUnderscores;
    /**
     * Padding view: expandCardNumberWidth widens it, disableCardNumberPadding drops it from the
     * layout with GONE, and enableCardNumberPadding brings it back as INVISIBLE.
     */
    private View cardNumberFullView;
    /**
     * Its LayoutTransition is set to null while typing and replaced with a new one in
     * resetExpirationAndSecurityForms, so only form hiding is animated.
     */
    private LinearLayout formContainer;
    private TextView cardNumberLabel;
    private CatchDeleteEditText cardNumberField;
    private ImageView cardIcon;
    private ImageView securityCodeIcon;
    private View iconsWrapper;
    /**
     * Type detected before the current edit; updateCardIcon fades from its icon, and
     * needsCardTypeReset and handleCardTypeChange compare against it to spot a brand switch.
     */
    private CardType previousCardType;
    /**
     * Cursor position read from the custom field before a rejected edit, so the cursor can be put
     * back after the old text is restored.
     */
    private int savedCursorPosition;
    /**
     * Holds two kinds of value: the whole spaced text snapshotted in beforeTextChanged while the
     * max-length lock is on, which afterTextChanged writes back, or else the digits-only number
     * left by the last normal pass.
     */
    private String rawCardNumber;
    /**
     * Set by onCardNumberEntered or from the token in restoreFromState; shown after endsWithText
     * in the collapsed label.
     */
    private String lastFourDigits;
    /**
     * Set in onTextChanged to the end of the inserted text, then moved by each deletion in
     * afterTextChanged and finally clamped before setSelection.
     */
    private int cursorPosition;
    /**
     * Localized prefix for the collapsed label; read in initView and reloaded in updateLocales.
     */
    private String endsWithText;

    public CardForm(Context context) {
        super(context);
        initView(null);
    }

    public CardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CardForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public CardForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    /**
     * Only this constructor sets presenter and formContainer, which most listeners and
     * afterTextChanged call; state is assigned before initView so the supplied one is used instead
     * of a default.
     */
    public CardForm(Context context, CardFormComponentState state, CardComponentPresenter presenter, LinearLayout formContainer) {
        super(context);
        this.state = state;
        this.presenter = presenter;
        this.formContainer = formContainer;
        initView(null);
    }

    /*================================================================================
    **============================== PRIVATE METHODS =================================
    **==============================================================================*/

    /**
     * Calculates and returns cursor position in order not to be out of string bounds.
     *
     * @param currentPosition current position that is intended to be set.
     * @return value of cursor position that is within string bounds.
     */
    private int clampCursorPosition(int currentPosition) {
        // Keeps the value inside 0..field length. Example: with 7 characters in the field, 9
        // becomes 7 and -1 becomes 0.
        int resultPosition = currentPosition;

        resultPosition = resultPosition >= 0 ? resultPosition : 0;
        resultPosition = resultPosition > cardNumberField.length() ? cardNumberField.length() : resultPosition;
        return resultPosition;
    }

    /**
     * Calculates and returns number of spaces inside created card number.
     *
     * @param cardNumber current card number.
     * @return count of spaces inside input card number.
     */
    private int countSpaces(CharSequence cardNumber) {
        // String.split drops trailing empty strings, so a trailing space is not counted by the
        // split; the next line adds it. Example: "4111 1111 " splits into two parts giving 1, and
        // the trailing space makes 2; an empty string gives 0.
        int count = cardNumber.toString().split(" ").length - 1;
        count = cardNumber.toString().endsWith(" ") ? count + 1 : count;
        return count;
    }

    /**
     * Tries to detect card type.
     *
     * @param number  card number.
     * @param setIcon flag to call updateCardIcon method.
     * @return detected card type.
     */
    private CardType detectCardType(String number, boolean setIcon) {
        // A type with no block layout is treated as UNKNOWN, so the icon fades to the UNKNOWN
        // icon, but callers receive null; a null card type in state therefore means unrecognized.
        CardType cardType = CardTypeUtil.detectCard(number, state.getSupportedCardBrands());

        if (cardType.getBlocks() == null) {
            cardType = CardType.UNKNOWN;
        }
        if (setIcon) {
            updateCardIcon(cardType);
        }
        return cardType != CardType.UNKNOWN ? cardType : null;
    }

    /**
     * Sets underscore placeholders.
     *
     * @param maxLength  card underscore length.
     * @param cardNumber user input card number.
     */
    private void setUnderscorePlaceholder(int maxLength, String cardNumber) {
        // Appends 30 underscores and shows the first maxLength characters. Example: maxLength 16
        // and "4111" show "4111" followed by 12 underscores. The combined text must hold at least
        // maxLength characters.
        char[] cardNumberUnderscoreArray = new char[30];
        Arrays.fill(cardNumberUnderscoreArray, '_');
        cardNumberUnderscores.setText((cardNumber + new String(cardNumberUnderscoreArray)).toCharArray(), 0, maxLength);
    }

    /*================================================================================
    **============================== PROTECTED METHODS ===============================
    **==============================================================================*/

    protected void restoreFromState() {
        // Shows an already saved card instead of an editable number: the masked number is
        // preferred, otherwise the last four characters of the token follow endsWithText. The
        // label is made non-clickable so the number cannot be reopened, and the brand icon gives
        // way to the security code icon. When the card type text is empty, the card type already
        // held in state supplies the icon.
        cardNumberField.setVisibility(GONE);
        if (!TextUtils.isEmpty(state.getMaskedNumber())) {
            cardNumberLabel.setText(state.getMaskedNumber());
        } else if (state.getToken() != null && state.getToken().length() >= 4) {
            lastFourDigits = state.getToken().substring(state.getToken().length() - 4, state.getToken().length());
            cardNumberLabel.setText(endsWithText + " " + lastFourDigits);
        }

        if (!TextUtils.isEmpty(state.getCardTypeAsText())) {
            state.setCardType(CardTypeUtil.getCardType(state.getCardTypeAsText()));
            previousCardType = state.getCardType();
            cardIcon.setImageResource(state.getCardType().getIconId());
            cardIcon.setTag(state.getCardType().getIconId());
        }
        cardNumberLabel.setOnClickListener(null);
        cardNumberLabel.setClickable(false);
        cardNumberLabel.setFocusable(false);
        cardIcon.setVisibility(GONE);
        securityCodeIcon.setVisibility(VISIBLE);
        securityCodeIcon.setImageResource(CardTypeUtil.getSecurityCodeIcon(state.getCardType().getName()));
        securityCodeIcon.setTag(CardTypeUtil.getSecurityCodeIcon(state.getCardType().getName()));
    }

    public void cardNumberRequestFocus() {
        cardNumberField.requestFocus();
    }

    /**
     * Setting empty text runs the text watcher, if it is installed, through its empty-number path,
     * which also resets state; the icons are then put back to the unknown-card look.
     */
    public void clearAllFields() {
        if (cardNumberField != null) {
            cardNumberField.setText("");
        }
        if (securityCodeIcon != null) {
            securityCodeIcon.setVisibility(GONE);
        }
        if (cardIcon != null) {
            cardIcon.setImageResource(CardType.UNKNOWN.getIconId());
            cardIcon.setTag(CardType.UNKNOWN.getIconId());
            cardIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Removes the card number padding view from the layout.
     */
    public void disableCardNumberPadding() {
        cardNumberFullView.setVisibility(View.GONE);
    }

    /**
     * Makes the card number padding view take its space in the layout again.
     */
    public void enableCardNumberPadding() {
        cardNumberFullView.setVisibility(View.INVISIBLE);
    }

    public ImageView getCardIcon() {
        return cardIcon;
    }

    /**
     * Returns the text as displayed, including the block spaces.
     */
    public String getCardNumber() {
        return cardNumberField.getText().toString();
    }

    public CatchDeleteEditText getCardNumberView() {
        return cardNumberField;
    }

    /**
     * Returns current text color.
     *
     * @return text color.
     */
    public int getCurrentTextColor() {
        return cardNumberLabel.getCurrentTextColor();
    }

    public void getFocus() {
        this.cardNumberField.requestFocus();
    }

    public View getIconsWrapper() {
        return iconsWrapper;
    }

    public ImageView getSecurityCodeIcon() {
        return securityCodeIcon;
    }

    /**
     * Collapses the field into the "ends with" label. The presenter is asked to drop the padding
     * only when the field has already been laid out with a width.
     */
    public void hideCardNumberForm() {
        cardNumberLabel.setText(endsWithText + " " + lastFourDigits);
        cardNumberUnderscores.setVisibility(GONE);
        cardNumberField.setVisibility(GONE);
        cardNumberLabel.setVisibility(VISIBLE);

        if (cardNumberField.getWidth() > 0) {
            presenter.disableCardNumberPadding();
        }
    }

    public boolean isCardNumberLabelVisible() {
        return cardNumberLabel.getVisibility() == View.VISIBLE;
    }

    public boolean isCardSecurityCodeIconHidden() {
        return securityCodeIcon.getVisibility() == View.GONE;
    }

    /**
     * Reads the same keys that onSaveInstanceState writes; Bundle.getInt yields 0 for a missing
     * key. The wrapped parent state is unwrapped before super so the base class receives its own
     * Parcelable.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Parcelable clearState = state;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            int restoredSecurityCodeIconId = bundle.getInt("TAG_SEC_CODE_ICON_ID");
            int restoredCardIconId = bundle.getInt("TAG_CARD_ICON_ID");

            securityCodeIcon.setImageResource(restoredSecurityCodeIconId);
            securityCodeIcon.setTag(restoredSecurityCodeIconId);

            cardIcon.setImageResource(restoredCardIconId);
            cardIcon.setTag(restoredCardIconId);

            clearState = bundle.getParcelable("TAG_INSTANCE_STATE");
        }
        super.onRestoreInstanceState(clearState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("TAG_INSTANCE_STATE", super.onSaveInstanceState());

        // The tags hold icon resource ids because every place that sets an icon image here also
        // sets the Integer id as tag; a null tag means no icon was set and the key is skipped.
        Integer securityCodeIconId = (Integer) securityCodeIcon.getTag();
        if (securityCodeIconId != null) {
            bundle.putInt("TAG_SEC_CODE_ICON_ID", securityCodeIconId);
        }
        Integer cardIconId = (Integer) cardIcon.getTag();
        if (cardIconId != null) {
            bundle.putInt("TAG_CARD_ICON_ID", cardIconId);
        }
        return bundle;
    }

    /**
     * Spaces are removed so the text watcher regroups the digits itself; setText runs the watcher,
     * which detects the brand. The expiry is forwarded only when formatShortExpDate returns a
     * value.
     */
    public void onScanResult(CardScannerHelper.CardScannerDataBundle dataBundle) {
        String scannedCardNumber = dataBundle.getCardNumber();

        if (scannedCardNumber != null) {
            cardNumberField.setText(scannedCardNumber.replaceAll(" ", ""));
            presenter.hideScanButton();
            String scannerExpDate = UIHelper.formatShortExpDate(dataBundle.getExpMonth(), dataBundle.getExpYear());

            if (scannerExpDate != null) {
                presenter.setExpDateFromScanner(scannerExpDate);
            }
        }
    }

    public void refreshCardNumberField() {
        // Setting the same text again runs the text watcher once more, reapplying detection,
        // colors, blocks and cursor handling.
        cardNumberField.setText(cardNumberField.getText());
    }

    public void setCatchDeleteListener(DeletePressedListener deletePressedListener) {
        cardNumberField.setOnCatchDeleteListener(deletePressedListener);
    }

    /**
     * Sets custom hint color.
     *
     * @param customColorId color id.
     */
    public void setCustomHintColor(int customColorId) {
        // The label takes the hint color here and no text color in setCustomTextColor.
        cardNumberField.setHintTextColor(getResources().getColor(customColorId));
        cardNumberUnderscores.setHintTextColor(getResources().getColor(customColorId));
        cardNumberLabel.setTextColor(getResources().getColor(customColorId));
    }

    /**
     * Sets custom text color.
     *
     * @param customColorId color id.
     */
    public void setCustomTextColor(int customColorId) {
        cardNumberField.setTextColor(getResources().getColor(customColorId));
        cardNumberUnderscores.setTextColor(getResources().getColor(customColorId));
    }

    /**
     * Sets custom text size.
     *
     * @param customSize text size.
     */
    public void setCustomTextSize(int customSize) {
        cardNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, customSize);
        cardNumberUnderscores.setTextSize(TypedValue.COMPLEX_UNIT_SP, customSize);
        cardNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, customSize);
    }

    public void setupEditorActionListener() {
        // Next is always consumed: the expiration month is selected, and the number collapses only
        // when state already marks it valid.
        cardNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean wasHandled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    wasHandled = true;
                    presenter.selectExpirationMonth();
                    if (state.isCardNumberValid()) {
                        hideCardNumberForm();
                    }
                }
                return wasHandled;
            }
        });
    }

    public void setupFocusListener() {
        // Gaining focus restores the default color, undoing the red error color, and hides the
        // security code icon and form; on an empty field it also clears the long-visa flag and
        // scrolls left. Losing focus only runs validateCardNumber, which may paint the number red.
        cardNumberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View inputField, boolean hasFocus) {
                if (hasFocus) {
                    presenter.showKeyboard(cardNumberField, 0);
                    presenter.onStateChanged(EvlabexInputFormsStateChangedListener.CARD_NUMBER_FORM_FOCUS_GAINED);
                    cardNumberField.setTextColor(getResources().getColor(state.getDefaultColorID()));
                    if (cardNumberField.length() == 0) {
                        presenter.fullScrollLeft();
                        CardTypeUtil.setLongVisa(false);
                    }
                    presenter.hideSecurityCodeIcon();
                    presenter.hideSecurityCodeForm();
                } else {
                    presenter.onStateChanged(EvlabexInputFormsStateChangedListener.CARD_NUMBER_FORM_FOCUS_LOST);
                    validateCardNumber();
                }
            }
        });
    }

    public void setupTextChangedListener() {
        cardNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // While the max-length lock is on, the text is snapshotted before the edit so
                // afterTextChanged can restore it and discard the new input.
                if (state.isMaxLengthReached()) {
                    rawCardNumber = s.toString();
                    // content not changed yet
                }
                // count spaces before text changed
                state.setSpacesCount(countSpaces(s));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // End of the inserted text; for a deletion count is 0, so it is the deletion
                // point. Example: typing one digit at index 4 gives 5.
                cursorPosition = start + count;
                int curSpacesCount;

                // Text shorter than the snapshot means a deletion, so the lock is lifted and
                // afterTextChanged handles the edit normally.
                if (rawCardNumber != null && s.length() < rawCardNumber.length()) {
                    state.setMaxLengthReached(false);
                }
                // Fewer spaces than counted in beforeTextChanged means a separator was removed;
                // the flag makes afterTextChanged also remove the digit before it.
                curSpacesCount = countSpaces(s);
                if (curSpacesCount < state.getSpacesCount()) {
                    state.setSpaceDeleted(true);
                }
            }

            /**
             * This method resets view to it default state, if successful card number and type are not present.
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Removed so the edits below do not re-enter this watcher; it is added back on
                // both branches before the selection is set.
                cardNumberField.removeTextChangedListener(this);

                InputFilter[] filters = s.getFilters();
                s.setFilters(noFilters);

                // Lock branch: the snapshot replaces the edited text, so the extra digits are
                // discarded and the cursor returns to where it was before the edit.
                if (state.isMaxLengthReached()) {
                    savedCursorPosition = cardNumberField.getPreviousCursorPosition();
                    s.clear();
                    s.append(rawCardNumber);
                    s.setFilters(filters);
                    cardNumberField.addTextChangedListener(this);
                    cardNumberField.setSelection(clampCursorPosition(savedCursorPosition));
                } else {
                    // disable animation for formContainer to avoid flickering
                    formContainer.setLayoutTransition(null);

                    // Every normal edit starts as not valid; only onCardNumberEntered sets it back
                    // to true.
                    state.setCardNumberValid(false);
                    //change textColor to default
                    cardNumberField.setTextColor(getResources().getColor(state.getDefaultColorID()));
                    presenter.onStateChanged(EvlabexInputFormsStateChangedListener.CARD_NUMBER_INCOMPLETE);

                    if (s.length() > 0) {
                        //delete ending space
                        if (s.charAt(s.length() - 1) == ' ') {
                            // If the cursor was at the old end it moves back by one. Example:
                            // "4111 " with cursor 5 becomes "4111" with cursor 4.
                            s.delete(s.length() - 1, s.length());
                            if (cursorPosition == s.length() + 1) {
                                cursorPosition--;
                            }
                        }
                        //to handle space deleting
                        if (cursorPosition - 1 >= 0 && s.charAt(cursorPosition - 1) == ' ') {
                            // A space left of the cursor is removed here; createBlocks later
                            // rebuilds the spacing from the digits.
                            s.delete(cursorPosition - 1, cursorPosition);
                            cursorPosition--;
                        }

                        //code fork to handle situation:
                        //user clicks on cardNumberField, sets cursor between spaces and presses "delete" button
                        //it works like no digit was deleted
                        // so we need to hide empty block underscores right here
                        if (state.isLastSpaceDeleted()) {
                            // Drops the last character to hide the empty block; this is the only
                            // place in this class where the flag is cleared.
                            s.delete(s.length() - 1, s.length());
                            cursorPosition--;
                            state.setLastSpaceDeleted(false);
                            state.setSpaceDeleted(false);
                        }
                        if (state.isSpaceDeleted()) {
                            // Removes the digit that preceded the deleted separator. Example:
                            // backspace on the space in "4111 1" leaves "41111" with cursor 4;
                            // this deletes index 3, giving "4111" with cursor 3.
                            s.delete(cursorPosition - 1, cursorPosition);
                            cursorPosition--;
                            state.setSpaceDeleted(false);
                        }
                    }

                    // The deletions above can push the cursor outside the text, so it is clamped
                    // before it is used as an index.
                    if (cursorPosition < 0) {
                        cursorPosition = 0;
                    }
                    if (cursorPosition > s.length()) {
                        cursorPosition = s.length();
                    }

                    // Digits only; block spaces are added back by createBlocks.
                    String textCardNumber = s.toString().trim().replace(" ", "");
                    rawCardNumber = textCardNumber;
                    boolean isEmpty = textCardNumber.length() == 0;
                    // With no digits left, the whole form goes back to its starting look and
                    // state.resetState runs; detection below still runs on the empty string.
                    if (isEmpty) {
                        //set underscores visible
                        CardTypeUtil.setLongVisa(false);
                        cardNumberUnderscores.setText("");

                        resetExpirationAndSecurityForms();
                        securityCodeIcon.setVisibility(GONE);
                        cardIcon.setVisibility(VISIBLE);
                        presenter.fullScrollLeft();
                        presenter.showScanButton();
                        state.resetState();
                    }

                    // Captured before detection so needsCardTypeReset, handleCardTypeChange and
                    // the icon fade can compare old and new types.
                    previousCardType = state.getCardType();
                    state.setCardType(detectCardType(textCardNumber, true));

                    // When true, the block below is skipped and clearAllFields empties the whole
                    // field at the end.
                    boolean shouldResetViews = needsCardTypeReset();

                    if (!shouldResetViews) {
                        // Unrecognized or empty number: the expiration and security forms are
                        // hidden and the text is cut back.
                        if (state.getCardType() == null || isEmpty) {
                            // this thing resets cardtype, doesn't enable cardform and resets the number
                            resetExpirationAndSecurityForms();
                            boolean wasDeleted = false;
                            // Cuts the text at the second prefix that detection fails on, keeping
                            // the first failing digit. Example with no spaces and no prefix
                            // recognized: i=1 sets the flag, and i=2 cuts "99" to "9". Icons are
                            // left alone because setIcon is false.
                            for (int i = 1; i <= textCardNumber.length(); i++) {
                                CardType typeFound = detectCardType(textCardNumber.substring(0, i), false);
                                if (typeFound == null) {
                                    if (wasDeleted) {
                                        textCardNumber = textCardNumber.substring(0, i - 1);
                                        s.delete(i - 1, i);
                                        // fix space handling
                                        s.replace(i - 1, s.length(), "");
                                        if (cursorPosition > s.length()) {
                                            cursorPosition = s.length();
                                        }
                                        break;
                                    }
                                    wasDeleted = true;
                                }
                            }

                            //change color to red if string is not empty
                            if (!isEmpty) {
                                // No card type supplies a length or grouping, so the fixed
                                // 16-character placeholder and blockSizes are used.
                                cardNumberField.setTextColor(getResources().getColor(R.color.paymentsdk_color_red));
                                presenter.onStateChanged(EvlabexInputFormsStateChangedListener.CARD_BRAND_UNSUPPORTED);

                                setUnderscorePlaceholder(16, textCardNumber);
                                cursorPosition = UIHelper.createBlocks(
                                        cardNumberUnderscores, textCardNumber, s, blockSizes, cursorPosition);
                            }
                        } else {
                            // Recognized brand path: the scan button is hidden, long-visa mode is
                            // kept in step, and a brand switch is handled before formatting.
                            presenter.hideScanButton();
                            if (state.getCardType().equals(CardType.VISA_LONG)) {
                                enableLongVisa();
                            }
                            handleCardTypeChange();

                            //enter doesn't work before minLength reached
                            boolean enterStateEnabled = textCardNumber.length() >= state.getCardType().getMinLength();

                            // The lock turns on at exactly the maximum, so the next insertion is
                            // rolled back through the snapshot path. Example: 16 digits for a
                            // 16-digit type set it.
                            state.setMaxLengthReached(textCardNumber.length() >= state.getCardType().getMaxLength());

                            //cut cardNumber to maxLength if needed
                            if (textCardNumber.length() > state.getCardType().getMaxLength()) {
                                // Example: 18 digits pasted into a type with maximum 16 keep the
                                // first 16.
                                textCardNumber = textCardNumber.substring(0, state.getCardType().getMaxLength());
                            }

                            // If cardNumber was changed 'from mid', re-create Underscores
                            // so we set maxLength and change cardNumberUnderscores
                            setUnderscorePlaceholder(state.getCardType().getMaxLength(), textCardNumber);


                            // cursorPosition - ref to class variable cursorPosition
                            cursorPosition = UIHelper.createBlocks(
                                    cardNumberUnderscores,
                                    textCardNumber,
                                    s,
                                    state.getCardType().getBlocks(),
                                    cursorPosition);
                            // Runs on every recognized edit, after the blocks are laid out.
                            presenter.prepareSecurityCodeLabel();
                            //everything is ok if number symbols raw amount are equal to ones of such card:
                            if (enterStateEnabled && CardTypeUtil.cardNumberComplete(
                                    textCardNumber.length(),
                                    state.getCardType())) {
                                // Reached only when the length is at least the minimum and
                                // cardNumberComplete accepts it.
                                if (CardTypeUtil.isValid(textCardNumber)) {
                                    //crutch to show, that card is valid even with unfinished number
                                    if (state.getCardType().getName().equals("visa")
                                            && textCardNumber.length() > 13 && textCardNumber.length() < 16) {
                                        presenter.onStateChanged(EvlabexInputFormsStateChangedListener.CARD_NUMBER_INCOMPLETE);
                                    } else {
                                        onCardNumberEntered(textCardNumber);
                                        // A long visa at its full length is always allowed to move
                                        // on to the expiration form.
                                        if (state.getCardType().equals(CardType.VISA_LONG)
                                                && textCardNumber.length() == state.getCardType().getMaxLength()) {
                                            state.setCanJumpToExpirationDateField(true);
                                        }
                                        // A visa of 13 digits shows the expiration form but keeps
                                        // the number open, and one of 16 or more collapses into
                                        // the label; other brands collapse at once. If jumping is
                                        // not allowed, the expiration form is shown without
                                        // collapsing.
                                        if (state.isCanJumpToExpirationDateField()) {
                                            if (state.getCardType().getName().equals("visa")) {
                                                if (textCardNumber.length() == 13) {
                                                    presenter.showExpirationDateForm(false, false);
                                                } else if (textCardNumber.length() >= 16) {
                                                    hideCardNumberForm();
                                                    presenter.showExpirationDateForm(true, false);
                                                }
                                            } else {
                                                hideCardNumberForm();
                                                presenter.showExpirationDateForm(true, false);
                                            }
                                        } else {
                                            presenter.showExpirationDateForm(false, false);
                                        }
                                    }
                                } else if (state.isMaxLengthReached()) {
                                    // A number that fails the checks at full length is handled in
                                    // one of two ways. A 16-digit visa becomes VISA_LONG, the
                                    // placeholder and blocks are rebuilt for its length and the
                                    // lock is released so more digits can be typed. Any other type
                                    // turns red and reports CARD_NUMBER_INVALID.
                                    if (state.getCardType().getName().equals("visa")
                                            && state.getCardType().getMaxLength() == 16) {
                                        state.setCardType(CardType.VISA_LONG);
                                        enableLongVisa();

                                        // If cardNumber was changed 'from mid', re-create Underscores
                                        // so we set maxLength and change cardNumberUnderscores
                                        setUnderscorePlaceholder(state.getCardType().getMaxLength(), textCardNumber);

                                        // cursorPosition - ref to class variable cursorPosition
                                        cursorPosition = UIHelper.createBlocks(
                                                cardNumberUnderscores,
                                                textCardNumber,
                                                s,
                                                state.getCardType().getBlocks(),
                                                cursorPosition);
                                        state.setMaxLengthReached(false);
                                    } else {
                                        cardNumberField.setTextColor(getResources().getColor(R.color.paymentsdk_color_red));
                                        presenter.onStateChanged(EvlabexInputFormsStateChangedListener.CARD_NUMBER_INVALID);
                                    }
                                }
                            }
                        }
                    }
                    // The filters and watcher are restored before setSelection; the clamp is
                    // needed because the deletions above may have shortened the text.
                    s.setFilters(filters);
                    cardNumberField.addTextChangedListener(this);

                    cursorPosition = clampCursorPosition(cursorPosition);
                    cardNumberField.setSelection(cursorPosition);

                    if (shouldResetViews) {
                        // Runs after the watcher is back, so the setText("") inside clearAllFields
                        // passes through the empty-number path and resets state.
                        clearAllFields();
                    }
                }
                // Runs on both branches: past 10 characters, the padding view is widened to fit
                // the placeholder text.
                if (s.length() > 10) {
                    expandCardNumberWidth();
                }
            }
        });
    }

    public void showAllFields() {
        cardNumberLabel.setVisibility(VISIBLE);
    }

    /**
     * Hides card number label, enables card number field to allow editing.
     */
    public void showCardNumberForm(boolean grabFocus) {
        cardNumberUnderscores.setVisibility(View.VISIBLE);
        cardNumberField.setVisibility(View.VISIBLE);
        cardNumberLabel.setVisibility(View.GONE);
        presenter.enableCardNumberPadding();
        if (grabFocus) {
            cardNumberField.requestFocus();
        }
    }

    /**
     * The label is rewritten only once the last four digits are known; endsWithText is refreshed
     * for later labels either way.
     */
    public void updateLocales(Resources resources) {
        endsWithText = resources.getString(R.string.paymentsdk_ends_with);
        cardNumberField.setHint(resources.getString(R.string.paymentsdk_credit_card_number));
        if (lastFourDigits != null) {
            cardNumberLabel.setText(endsWithText + " " + lastFourDigits);
        }
    }

    /*================================================================================
    **============================== PRIVATE METHODS =================================
    **==============================================================================*/

    private void initView(AttributeSet attrs) {
        // Built from a layout or the context alone, the form gets no state: it starts as a new card.
        if (state == null) {
            state = new CardFormComponentState(false, null, null, null, null, false, null, false);
        }
        // Inflates the layout into this view; bindViews must follow, because findViewById only
        // sees the inflated children.
        inflate(getContext(), R.layout.paymentsdk_widget_card_form, this);
        bindViews();

        endsWithText = getResources().getString(R.string.paymentsdk_ends_with);

        if (!state.isRequestFocus()) {
            cardNumberField.clearFocus();
        }

        // Registered last so the listeners capture views that are already bound.
        setupClickListeners();
    }

    /**
     * Updates card icon, if some credit card type is correctly detected.
     *
     * @param type detected card type.
     */
    private void updateCardIcon(CardType type) {
        // Cross-fades over 300 ms from the previous type's icon, or the unknown icon when there is
        // none, to the new one. Nothing happens when the names match, so typing within one brand
        // does not restart the fade. The tag holds the new id for onSaveInstanceState.
        String previousCardTypeName = "";
        int previousCardTypeIconId = CardType.UNKNOWN.getIconId();

        if (previousCardType != null) {
            previousCardTypeName = previousCardType.getName();
            previousCardTypeIconId = previousCardType.getIconId();
        }

        if (!type.getName().equals(previousCardTypeName)) {
            Drawable[] drawables = {
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getContext().getResources(), previousCardTypeIconId)),
                    new BitmapDrawable(getResources(),
                            BitmapFactory.decodeResource(getContext().getResources(), type.getIconId()))
            };

            TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
            cardIcon.setImageDrawable(transitionDrawable);
            cardIcon.setTag(type.getIconId());
            cardIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            transitionDrawable.setCrossFadeEnabled(true);
            transitionDrawable.startTransition(300);
        }
    }

    /**
     * Marks the number valid, reports it and keeps the last four digits for the collapsed label;
     * the number must have at least four digits.
     */
    private void onCardNumberEntered(String textCardNumber) {
        state.setCardNumberValid(true);

        presenter.onStateChanged(EvlabexInputFormsStateChangedListener.CARD_NUMBER_VALID);
        lastFourDigits = textCardNumber.substring(
                textCardNumber.length() - 4, textCardNumber.length());
    }

    /**
     * The casts depend on the view types in the layout; state must already be set because
     * isHideCardIcon is read here.
     */
    private void bindViews() {
        cardNumberField = (CatchDeleteEditText) findViewById(R.id.paymentsdk_cc_form_cc);
        cardNumberUnderscores = (EditText) findViewById(R.id.paymentsdk_cc_form_cc_underscores);
        cardIcon = (ImageView) findViewById(R.id.paymentsdk_cc_form_icon);
        securityCodeIcon = (ImageView) findViewById(R.id.paymentsdk_cc_form_sec_code_icon);
        cardNumberLabel = (TextView) findViewById(R.id.paymentsdk_cc_form_cc_label);
        iconsWrapper = findViewById(R.id.paymentsdk_cc_form_icons_wrapper);
        cardNumberFullView = findViewById(R.id.paymentsdk_cc_form_cc_number_full);
        ViewGroup formWrapper = (ViewGroup) findViewById(R.id.paymentsdk_card_form_parent);

        formWrapper.setLayoutTransition(AnimationHelper.getLayoutTransition());
        if (state.isHideCardIcon()) {
            iconsWrapper.setVisibility(GONE);
        }
    }

    private void setupClickListeners() {
        // Tapping the collapsed label reopens editing with focus, gives the presenter the chance
        // to switch visa to long visa, and shows the keyboard after a 200 ms delay.
        cardNumberLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.changeVisaIntoLongVisa();
                showCardNumberForm(true);
                presenter.showKeyboard(cardNumberField, 200);
            }
        });

        // The placeholder field only shows underscores, so a tap on it forwards focus and the
        // keyboard to the real field.
        cardNumberUnderscores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardNumberField.requestFocus();
                presenter.showKeyboard(cardNumberField, 0);
            }
        });
    }

    /**
     * Measures the placeholder text in pixels with its own paint and widens the padding view's
     * layout width to 10 pixels more than that. Example: a text width of 320 with a view width of
     * 300 sets width 330; narrower text changes nothing.
     */
    private void expandCardNumberWidth() {
        Rect bounds = new Rect();
        cardNumberUnderscores.getPaint().getTextBounds(
                cardNumberUnderscores.getText().toString(), 0, cardNumberUnderscores.getText().toString().length(), bounds);

        int newWidth = bounds.width();

        if (newWidth > cardNumberFullView.getWidth()) {
            ViewGroup.LayoutParams params = cardNumberFullView.getLayoutParams();
            params.width = 10 + newWidth;
        }
    }

    /**
     * Validates card number, and if it does not match supported formats, changes view to an error state.
     */
    private void validateCardNumber() {
        // Only paints the number red for an unknown brand, a failed check or an incomplete length;
        // it neither changes state nor reports an event, and the color is reset when focus
        // returns.
        String cardNumber = cardNumberField.getText().toString().trim().replace(" ", "");
        CardType cardType = CardTypeUtil.detectCard(cardNumber, state.getSupportedCardBrands());

        if (cardType.equals(CardType.UNKNOWN)
                || !CardTypeUtil.isValid(cardNumber)
                || !CardTypeUtil.cardNumberComplete(cardNumber.length(), cardType)) {
            cardNumberField.setTextColor(getResources().getColor(R.color.paymentsdk_color_red));
        }
    }

    /**
     * Handles case when card type changes during input.
     */
    private void handleCardTypeChange() {
        // A brand change by name allows the jump to the expiration field, clears the long-visa
        // flag and empties the security code form, since its length may differ per brand.
        if (previousCardType != null && !state.getCardType().getName().equals(previousCardType.getName())) {
            // Prevent from cardType.equals(previousCardType);
            // Because while traveling from visa -> visa_long -> visa || to visa_long
            state.setCanJumpToExpirationDateField(true);
            CardTypeUtil.setLongVisa(false);

            presenter.clearSecurityCodeForm();
        }
    }

    /**
     * Determines whether card type related UI views should be reset.
     *
     * @return flag indicating whether card type should be reset.
     */
    private boolean needsCardTypeReset() {
        // True when a real previous type existed (not INCOMPLETE) and the number is now
        // unrecognized, or when it changed to a different, non-INCOMPLETE type other than the
        // visa/long-visa pair. Example: VISA to null gives true and clears the field; no previous
        // type gives false.
        boolean shouldResetViews = true;
        if (state.getCardType() == null) {
            shouldResetViews = previousCardType != null && !previousCardType.equals(CardType.INCOMPLETE);
        } else {
            shouldResetViews = previousCardType != null && !previousCardType.equals(CardType.INCOMPLETE)
                    && !state.getCardType().equals(CardType.INCOMPLETE)
                    && !(state.getCardType().equals(CardType.VISA) && previousCardType.equals(CardType.VISA_LONG))
                    && !(state.getCardType().equals(CardType.VISA_LONG) && previousCardType.equals(CardType.VISA))
                    && !state.getCardType().equals(previousCardType);
        }
        return shouldResetViews;
    }

    /**
     * Sets long visa flag to true.
     */
    private void enableLongVisa() {
        CardTypeUtil.setLongVisa(true);
    }

    private void resetExpirationAndSecurityForms() {
        // enable animation for formContainer
        formContainer.setLayoutTransition(new LayoutTransition());
        presenter.hideExpirationDateForm();
        presenter.hideSecurityCodeForm();
    }
}
