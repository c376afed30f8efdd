/*
 * Hosts the card number, expiry, security code and card holder inputs on the pages of a ViewPager
 * and forwards their events to a CardPresenter. The presenter calls back into the public setters
 * here to format text, show errors and move between fields. Focus changes validate the field being
 * left and page to the field being entered. The IME Next action and Delete on an empty field ask
 * the presenter to select the next or previous field instead of moving focus directly. Label
 * colors follow the selected page. The navigation handlers share securityCodeLength and
 * securityCodeOnly: a length of 0 skips the security code, and security-code-only mode blocks
 * moves to other fields.
 */
package de.evlabex.paymentsdk.ui.widgets.cardform.animated;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.helpers.DeletePressedListener;
import de.evlabex.paymentsdk.helpers.card.CardType;
import de.evlabex.paymentsdk.helpers.card.CardTypeUtil;
import de.evlabex.paymentsdk.helpers.ui.KeyboardHelper;
import de.evlabex.paymentsdk.helpers.ui.UIHelper;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.ui.adapter.CardInputsAdapter;
import de.evlabex.paymentsdk.ui.presenter.CardPresenter;
import de.evlabex.paymentsdk.ui.widgets.CatchDeleteEditText;

import java.util.Set;

public class CardInputDataComponent extends RelativeLayout implements DeletePressedListener
{

    /**
     * Paged container whose current item decides which label is highlighted; both the focus
     * listeners and the show* methods page it.
     */
    private ViewPager viewPager;
    private EditText cardNumberField;
    private CatchDeleteEditText expDateField;
    private CatchDeleteEditText securityCodeField;
    private CatchDeleteEditText cardHolderField;
    /**
     * Each of these wraps one input and shows its error text; the setError* and *ClearError
     * methods go through them.
     */
    private ErrorLabelLayout cardNumberErrorLayout;
    private ErrorLabelLayout expDateErrorLayout;
    private ErrorLabelLayout securityCodeErrorLayout;
    private ErrorLabelLayout cardHolderErrorLayout;
    /**
     * Labels recolored by updateLabelColors and applyStyle.
     */
    private TextView cardNumberLabel;
    private TextView expDateLabel;
    private TextView securityCodeLabel;
    private TextView cardHolderLabel;

    // NOT_SET marks a color that has not been set
    private int numberTextColor = PaymentPageStyle.NOT_SET;
    /**
     * Color for the label of the current page, while inactiveTextColor goes to the others;
     * initView overwrites both from resources.
     */
    private int activeTextColor = PaymentPageStyle.NOT_SET;
    private int inactiveTextColor = PaymentPageStyle.NOT_SET;
    /**
     * Maximum security code length, kept in step with the input filter by
     * setLengthForSecurityCodeField; 0 means no security code, which makes Next and Delete skip
     * that field.
     */
    private int securityCodeLength = 4;

    /**
     * Set only by the three-argument constructor; the focus, editor and text listeners all call
     * it.
     */
    private CardPresenter presenter;

    /**
     * When true, the pager starts on the security code page and the navigation and show* methods
     * stay on it.
     */
    private boolean securityCodeOnly;

    /**
     * Each listener validates its field's text through the presenter when focus leaves. When focus
     * arrives, it pages to that field if needed and tells the presenter which field is selected.
     */
    private void setupFocusListeners()
    {

        cardNumberField.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    presenter.validateCardNumber(cardNumberField.getText().toString());
                }
                if (hasFocus)
                {
                    if (viewPager.getCurrentItem() != CardInputsAdapter.POSITION_CARD_NUMBER)
                    {
                        viewPager.setCurrentItem(CardInputsAdapter.POSITION_CARD_NUMBER);
                    }
                    presenter.cardNumberFieldSelected();
                }
            }
        });

        expDateField.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    presenter.validateCardExpDate(expDateField.getText().toString());
                }
                if (hasFocus)
                {
                    if (viewPager.getCurrentItem() != CardInputsAdapter.POSITION_EXP_DATE)
                    {
                        viewPager.setCurrentItem(CardInputsAdapter.POSITION_EXP_DATE);
                    }
                    presenter.expDateFieldSelected();
                }
            }
        });

        securityCodeField.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    presenter.validateSecurityCode(securityCodeField.getText().toString());
                }
                if (hasFocus)
                {
                    if (viewPager.getCurrentItem() != CardInputsAdapter.POSITION_SEC_CODE)
                    {
                        viewPager.setCurrentItem(CardInputsAdapter.POSITION_SEC_CODE);
                    }
                    // In security-code-only mode the presenter is not told of the selection, so
                    // focusing this field there only pages and later validates.
                    if (!securityCodeOnly)
                    {
                        presenter.securityCodeFieldSelected();
                    }
                }
            }
        });

        cardHolderField.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    presenter.validateCardHolder(cardHolderField.getText().toString());
                }
                if (hasFocus)
                {
                    if (viewPager.getCurrentItem() != CardInputsAdapter.POSITION_CARD_HOLDER)
                    {
                        viewPager.setCurrentItem(CardInputsAdapter.POSITION_CARD_HOLDER);
                    }
                    presenter.cardHolderFieldSelected();
                }
            }
        });

    }

    /**
     * Gives the active color to the label of the page at position and the inactive color to the
     * other three. For example, POSITION_EXP_DATE makes only the expiry label active.
     */
    private void updateLabelColors(int position)
    {
        cardNumberLabel.setTextColor((position == CardInputsAdapter.POSITION_CARD_NUMBER) ? activeTextColor : inactiveTextColor);
        expDateLabel.setTextColor((position == CardInputsAdapter.POSITION_EXP_DATE) ? activeTextColor : inactiveTextColor);
        securityCodeLabel.setTextColor((position == CardInputsAdapter.POSITION_SEC_CODE) ? activeTextColor : inactiveTextColor);
        cardHolderLabel.setTextColor((position == CardInputsAdapter.POSITION_CARD_HOLDER) ? activeTextColor : inactiveTextColor);
    }

    /**
     * Only constructor that sets presenter and securityCodeOnly. They are assigned before initView
     * because setupPageChanges reads securityCodeOnly to choose the starting page.
     */
    public CardInputDataComponent(Context context, CardPresenter presenter, boolean securityCodeOnly)
    {
        super(context);
        this.presenter = presenter;
        this.securityCodeOnly = securityCodeOnly;
        initView(null);
    }

    /**
     * This and the constructors below leave presenter null and securityCodeOnly false.
     */
    public CardInputDataComponent(Context context)
    {
        super(context);
        initView(null);
    }

    public CardInputDataComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(attrs);
    }

    public CardInputDataComponent(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public CardInputDataComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(AttributeSet attrs)
    {
        inflate(getContext(), R.layout.paymentsdk_v_card_animated_input, this);

        numberTextColor = getResources().getColor(R.color.paymentsdk_color_black);
        activeTextColor = getResources().getColor(R.color.paymentsdk_color_grey);
        inactiveTextColor = getResources().getColor(R.color.paymentsdk_color_grey_light);

        // bindViews must run first, because every setup step below dereferences the fields it
        // assigns.
        bindViews();
        setupPageChanges();
        setupDeleteListeners();
        setupEditorActions();
        setupFocusListeners();
    }

    /**
     * Installs the adapter and keeps label colors in step with the selected page; in
     * security-code-only mode it starts on the security code page.
     */
    private void setupPageChanges()
    {
        CardInputsAdapter adapter = new CardInputsAdapter();

        // Lets pages draw into the pager's padding, so neighbouring pages can show beside the
        // current one.
        viewPager.setClipToPadding(false);

        // Keeps up to three pages on each side of the current one, so the pager does not destroy
        // pages that are out of view.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                // Fires for page changes from a swipe and from setCurrentItem, so labels follow
                // both.
                updateLabelColors(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        if (securityCodeOnly)
        {
            viewPager.setCurrentItem(CardInputsAdapter.POSITION_SEC_CODE);
        }

    }

    /**
     * The casts rely on the layout's view types; the expiry, security code and holder fields must
     * be CatchDeleteEditText for the delete listeners to attach.
     */
    private void bindViews()
    {
        viewPager = (ViewPager) findViewById(R.id.paymentsdk_v_card_input_wrapper);

        cardNumberField = (EditText) findViewById(R.id.paymentsdk_card_number);
        cardHolderField = (CatchDeleteEditText) findViewById(R.id.paymentsdk_card_holder);
        expDateField = (CatchDeleteEditText) findViewById(R.id.paymentsdk_card_year);
        securityCodeField = (CatchDeleteEditText) findViewById(R.id.paymentsdk_card_sc);

        cardNumberErrorLayout = (ErrorLabelLayout) findViewById(R.id.paymentsdk_card_number_error_layout);
        expDateErrorLayout = (ErrorLabelLayout) findViewById(R.id.paymentsdk_exp_date_error_layout);
        securityCodeErrorLayout = (ErrorLabelLayout) findViewById(R.id.paymentsdk_card_sc_error_layout);
        cardHolderErrorLayout = (ErrorLabelLayout) findViewById(R.id.paymentsdk_card_holder_error_layout);

        cardNumberLabel = (TextView) findViewById(R.id.paymentsdk_card_number_label);
        expDateLabel = (TextView) findViewById(R.id.paymentsdk_exp_date_label);
        securityCodeLabel = (TextView) findViewById(R.id.paymentsdk_card_sc_label);
        cardHolderLabel = (TextView) findViewById(R.id.paymentsdk_card_holder_label);

        // Starts with a 4-character limit and securityCodeLength 4 until
        // setLengthForSecurityCodeField is called again.
        setLengthForSecurityCodeField(4);
    }

    /**
     * Routes Delete on an empty field from these three inputs to onDeletePressed.
     */
    private void setupDeleteListeners()
    {
        cardHolderField.setOnCatchDeleteListener(this);
        expDateField.setOnCatchDeleteListener(this);
        securityCodeField.setOnCatchDeleteListener(this);
    }

    /**
     * Next from each field asks the presenter to select the following field. Returning true
     * consumes the action, so the keyboard's own focus move does not also happen; other actions
     * return false and keep default handling.
     */
    private void setupEditorActions()
    {
        cardNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    presenter.expDateFieldSelected();
                    return true;
                }
                return false;
            }
        });

        expDateField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    // With a length of 0 there is no security code, so Next jumps straight to the
                    // card holder.
                    if (securityCodeLength != 0)
                    {
                        presenter.securityCodeFieldSelected();
                    }
                    else
                    {
                        presenter.cardHolderFieldSelected();
                    }
                    return true;
                }
                return false;
            }
        });

        securityCodeField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    // In security-code-only mode there is no following field, but the action is
                    // still consumed so focus stays put.
                    if (!securityCodeOnly)
                    {
                        presenter.cardHolderFieldSelected();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Cuts the field text where the card type stops being recognisable. It detects each prefix of
     * cardNumber: the first UNKNOWN prefix is allowed, and at the second one, of length i, the
     * field text from index i - 1 to the end is removed. For example, if "4" is known while "41"
     * and "412" are UNKNOWN, input "4123" is cut at index 2 and leaves "41". The indexes come from
     * cardNumber but are applied to the field text, so the two must line up.
     */
    public void adjustUnknownCardNumber(String cardNumber, Set<CardType> allowedCardTypes)
    {
        boolean isFirstUnknownIndex = true;
        Editable editable = cardNumberField.getText();
        for (int i = 1; i <= cardNumber.length(); i++)
        {
            if (CardTypeUtil.detectCard(cardNumber.substring(0, i), allowedCardTypes).equals(CardType.UNKNOWN))
            {
                if (!isFirstUnknownIndex)
                {
                    // Together these two calls remove everything from index i - 1 to the end of
                    // the text.
                    editable.delete(i - 1, i);
                    editable.replace(i - 1, editable.length(), "");
                    if (cardNumberField.getSelectionStart() > editable.length())
                    {
                        cardNumberField.setSelection(editable.length());
                    }
                    // Only one cut is made; later prefixes are not checked.
                    break;
                }
                isFirstUnknownIndex = false;
            }
        }
    }

    /**
     * With atEnd the slash goes at the end; otherwise it is inserted at index 2, which needs
     * the text to be at least 2 characters long.
     */
    public void appendSlashToExpDate(boolean atEnd)
    {
        if (atEnd)
        {
            expDateField.append("/");
        }
        else
        {
            expDateField.getText().insert(2, "/");
        }
    }

    /**
     * Sets the typeface on all four inputs and on the label inside each error layout.
     */
    public void applyCustomFont(Typeface typeface)
    {
        cardNumberField.setTypeface(typeface);
        expDateField.setTypeface(typeface);
        securityCodeField.setTypeface(typeface);
        cardHolderField.setTypeface(typeface);

        expDateErrorLayout.applyCustomFont(typeface);
        cardNumberErrorLayout.applyCustomFont(typeface);
        securityCodeErrorLayout.applyCustomFont(typeface);
        cardHolderErrorLayout.applyCustomFont(typeface);
    }

    /**
     * Colors left NOT_SET in style keep their current values. inputTextColor also replaces
     * numberTextColor, which cardNumberSetDefaultColor restores after an error. When both colors
     * are set, the hint block runs second and wins for the labels and the expiry hint.
     */
    public void applyStyle(PaymentPageStyle style)
    {
        if (style.inputTextColor != PaymentPageStyle.NOT_SET)
        {
            numberTextColor = style.inputTextColor;
            cardNumberLabel.setTextColor(style.inputTextColor);
            expDateLabel.setTextColor(style.inputTextColor);
            expDateField.setHintTextColor(style.inputTextColor);
            securityCodeLabel.setTextColor(style.inputTextColor);
            cardHolderLabel.setTextColor(style.inputTextColor);

            cardNumberField.setTextColor(style.inputTextColor);
            expDateField.setTextColor(style.inputTextColor);
            securityCodeField.setTextColor(style.inputTextColor);
            cardHolderField.setTextColor(style.inputTextColor);
        }
        if (style.inputHintTextColor != PaymentPageStyle.NOT_SET)
        {
            // Active and inactive become the same color, so updateLabelColors no longer marks the
            // current page.
            activeTextColor = inactiveTextColor = style.inputHintTextColor;

            cardNumberLabel.setTextColor(inactiveTextColor);
            expDateLabel.setTextColor(inactiveTextColor);
            expDateField.setHintTextColor(inactiveTextColor);
            securityCodeLabel.setTextColor(inactiveTextColor);
            cardHolderLabel.setTextColor(inactiveTextColor);
        }

    }

    /**
     * Removes any compound drawable, then hides the error text and clears the background tint.
     */
    public void cardHolderClearError()
    {
        cardHolderField.setCompoundDrawables(null, null, null, null);
        cardHolderErrorLayout.clearError();
    }

    /**
     * Falls back to black only if numberTextColor is still NOT_SET. After initView it is always set,
     * so the else branch normally runs.
     */
    public void cardNumberSetDefaultColor()
    {
        if (numberTextColor == PaymentPageStyle.NOT_SET)
        {
            cardNumberField.setTextColor(getResources().getColor(R.color.paymentsdk_color_black));
        }
        else
        {
            cardNumberField.setTextColor(numberTextColor);
        }
        cardNumberField.setCompoundDrawables(null, null, null, null);
        cardNumberErrorLayout.clearError();
    }

    /**
     * Turns only the text red; setErrorCardNumber adds the message and tint, and
     * cardNumberSetDefaultColor reverts both.
     */
    public void cardNumberSetErrorColor()
    {
        cardNumberField.setTextColor(getResources().getColor(R.color.paymentsdk_color_red));
    }

    public void cardNumberSetText(String cardNumber)
    {
        cardNumberField.setText(cardNumber);
    }

    public void expDateSetClearError()
    {
        expDateField.setCompoundDrawables(null, null, null, null);
        expDateErrorLayout.clearError();
    }

    public void expDateSetDate(String expDate)
    {
        expDateField.setText(expDate);
    }

    /**
     * Passes the field's live Editable, so UIHelper changes the displayed text directly.
     */
    public void formatCardNumber(String cardNumber, int[] formattedIndexes)
    {
        UIHelper.formatCardNumber(cardNumber, cardNumberField.getText(), formattedIndexes);
    }

    /**
     * The getters without a suffix return the live EditText views; the *AsText variants return the
     * current content as a String.
     */
    public EditText getCardHolder()
    {
        return cardHolderField;
    }

    public String getCardHolderAsText()
    {
        return cardHolderField.getText().toString();
    }

    public EditText getCardNumber()
    {
        return cardNumberField;
    }

    public String getCardNumberAsText()
    {
        return cardNumberField.getText().toString();
    }

    public EditText getExpDate()
    {
        return expDateField;
    }

    public String getExpDateAsText()
    {
        return expDateField.getText().toString();
    }

    public EditText getSecurityCode()
    {
        return securityCodeField;
    }

    public String getSecurityCodeAsText()
    {
        return securityCodeField.getText().toString();
    }

    /**
     * Disables and hides the card holder, expiry and card number sections and clears the focus
     * listeners of those three fields, leaving the security code input untouched.
     */
    public void hideFields()
    {
        expDateField.setOnFocusChangeListener(null);
        cardHolderField.setOnFocusChangeListener(null);
        expDateField.setOnFocusChangeListener(null);
        cardNumberField.setOnFocusChangeListener(null);
        cardHolderField.setEnabled(false);
        expDateField.setEnabled(false);
        cardNumberField.setEnabled(false);
        findViewById(R.id.paymentsdk_card_holder_layout).setVisibility(View.GONE);
        findViewById(R.id.paymentsdk_exp_date_layout).setVisibility(GONE);
        findViewById(R.id.paymentsdk_card_number_layout).setVisibility(GONE);
    }

    /**
     * Not called from initView, so the watchers exist only after this runs; each further call adds
     * another watcher to every field.
     */
    public void initializeTextChangedListeners()
    {

        cardNumberField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence cardNumber, int start, int count, int after)
            {
                // Passes the whole text as it was before the edit.
                presenter.cardNumberBeforeTextChanged(cardNumber.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // The watcher is detached while the presenter runs, so edits the presenter makes
                // to this field, such as formatting, do not re-enter it and loop. It is re-added
                // afterwards for later typing.
                cardNumberField.removeTextChangedListener(this);

                presenter.cardNumberTextChanged(editable.toString());

                cardNumberField.addTextChangedListener(this);
            }
        });

        expDateField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence expDate, int start, int count, int after)
            {
                // Tells the presenter whether the text before the edit lacked a slash, for example
                // true for "12" and false for "12/".
                presenter.expDateBeforeTextChanged(!expDate.toString().contains("/"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Same detach and re-attach guard as the card number watcher.
                expDateField.removeTextChangedListener(this);

                presenter.cardExpDateTextChanged(editable.toString());

                expDateField.addTextChangedListener(this);
            }
        });

        securityCodeField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Same detach and re-attach guard as the card number watcher.
                securityCodeField.removeTextChangedListener(this);

                presenter.securityCodeTextChanged(editable.toString());

                securityCodeField.addTextChangedListener(this);
            }
        });

        cardHolderField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Same detach and re-attach guard as the card number watcher.
                cardHolderField.removeTextChangedListener(this);

                presenter.cardHolderTextChanged(editable.toString());

                cardHolderField.addTextChangedListener(this);
            }
        });
    }

    /**
     * Delete on an empty field moves back one field: holder to security code (to expiry when the
     * card type has none), to expiry, to card number. The card number field is not wired to this,
     * so it has nothing before it.
     */
    @Override
    public void onDeletePressed()
    {
        // In security-code-only mode, Delete never moves to another field.
        if (!securityCodeOnly)
        {
            if (cardHolderField.hasFocus())
            {
                if (securityCodeLength != 0)
                {
                    presenter.securityCodeFieldSelected();
                }
                else
                {
                    presenter.expDateFieldSelected();
                }
            }
            else if (securityCodeField.hasFocus())
            {
                presenter.expDateFieldSelected();
            }
            else if (expDateField.hasFocus())
            {
                presenter.cardNumberFieldSelected();
            }
        }
    }

    @Override
    public void onDeletePressedNonEmpty()
    {
        //Not implemented in CardInput
    }

    public void secCodeSetText(String securityCode)
    {
        securityCodeField.setText(securityCode);
    }

    public void securityCodeClearError()
    {
        securityCodeField.setCompoundDrawables(null, null, null, null);
        securityCodeErrorLayout.clearError();
    }

    /**
     * Shows the message in the error layout. Unlike setErrorCardNumber, the field's text color is
     * left unchanged.
     */
    public void setErrorCardHolder(final int errorResId)
    {
        cardHolderErrorLayout.setError(getResources().getString(errorResId));
    }

    public void setErrorCardNumber(final int errorResId)
    {
        cardNumberSetErrorColor();
        cardNumberErrorLayout.setError(getResources().getString(errorResId));
    }

    public void setErrorExpDate(final int errorResId)
    {
        expDateErrorLayout.setError(getResources().getString(errorResId));
    }

    public void setErrorSecurityCode(final int errorResId)
    {
        securityCodeErrorLayout.setError(getResources().getString(errorResId));
    }

    /**
     * Affects only the input and its label; the error layout stays. securityCodeLength is not
     * changed either, so Next and Delete still go to this field unless its length is 0.
     */
    public void setIsSecCodeFieldVisible(boolean isVisible)
    {
        securityCodeField.setVisibility(isVisible ? VISIBLE : GONE);
        securityCodeLabel.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Replaces every existing input filter with a single length limit. For example, 3 allows at
     * most three characters, while 0 blocks all input and makes Next and Delete skip this field.
     */
    public void setLengthForSecurityCodeField(int length)
    {
        securityCodeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        securityCodeLength = length;
    }

    public void setSecurityCodeHintText(String hintText)
    {
        securityCodeField.setHint(hintText);
    }

    /**
     * The show* methods only page, and in security-code-only mode no page other than the security
     * code is shown. Only the card number and security code methods also raise the keyboard.
     */
    public void showCardHolderField()
    {
        if (!securityCodeOnly)
        {
            viewPager.setCurrentItem(CardInputsAdapter.POSITION_CARD_HOLDER);
        }
    }

    public void showCardNumberField()
    {
        if (!securityCodeOnly)
        {
            viewPager.setCurrentItem(CardInputsAdapter.POSITION_CARD_NUMBER);
            KeyboardHelper.show(cardNumberField);
        }
    }

    public void showExpirationDateField()
    {
        if (!securityCodeOnly)
        {
            viewPager.setCurrentItem(CardInputsAdapter.POSITION_EXP_DATE);
        }
    }

    /**
     * Runs even in security-code-only mode and raises the keyboard on the field.
     */
    public void showSecurityCodeField()
    {
        viewPager.setCurrentItem(CardInputsAdapter.POSITION_SEC_CODE);
        KeyboardHelper.show(securityCodeField);
    }

    /**
     * Unlike expDateSetDate, this moves the caret to the end after replacing the text, so further
     * typing continues after it.
     */
    public void updateExpDate(String expDate)
    {
        expDateField.setText(expDate);
        expDateField.setSelection(expDateField.length());
    }
}
