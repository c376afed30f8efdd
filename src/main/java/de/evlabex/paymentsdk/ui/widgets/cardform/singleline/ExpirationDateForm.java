/*
 * Handles month and year entry for a card's expiry date, shown as two two-digit fields around a
 * separator. Text watchers on both fields correct input as it is typed. They drop digits that
 * would make a month outside 1 to 12, a year below the current two-digit year, or a month already
 * past in the current year, and they report each field's state to the presenter. The presenter and
 * card-form state are set only by the three-argument constructor, and the setup methods must run
 * after it to attach the watchers and listeners. Emptied-field flags make a second empty event in
 * a row move focus back to the previous field.
 */
package de.evlabex.paymentsdk.ui.widgets.cardform.singleline;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evlabex.paymentsdk.EvlabexInputFormsStateChangedListener;
import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.helpers.CardFormComponentState;
import de.evlabex.paymentsdk.helpers.DeletePressedListener;
import de.evlabex.paymentsdk.helpers.ui.AnimationHelper;
import de.evlabex.paymentsdk.ui.presenter.CardComponentPresenter;
import de.evlabex.paymentsdk.ui.widgets.CatchDeleteEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExpirationDateForm extends RelativeLayout {

    public ExpirationDateForm(Context context) {
        super(context);
        initView(null);
    }

    public ExpirationDateForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ExpirationDateForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public ExpirationDateForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    /**
     * Only constructor that sets presenter and cardFormState; the watchers, focus listeners and
     * several public methods call them, so this is the constructor to use before the setup
     * methods.
     */
    public ExpirationDateForm(Context context, CardFormComponentState state, CardComponentPresenter presenter) {
        super(context);
        this.cardFormState = state;
        this.presenter = presenter;
        initView(null);
    }

    private void bindViews() {
        monthField = findViewById(R.id.paymentsdk_cc_form_mm);
        yearField = findViewById(R.id.paymentsdk_cc_form_yy);
        expirationDateWrapper = findViewById(R.id.paymentsdk_cc_exp_date_wrapper);
        separatorView = findViewById(R.id.paymentsdk_cc_form_separator);
        expirationDateWrapper.setLayoutTransition(AnimationHelper.getLayoutTransition());
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.paymentsdk_widget_exp_date_form, this);
        bindViews();
        // A fixed locale keeps the formatted month and year in ASCII digits, which Integer.valueOf
        // needs. Both values are read once here, as a month from 1 to 12 and a two-digit year, and
        // are not refreshed while the view lives.
        SimpleDateFormat currentDate = new SimpleDateFormat("MM", Locale.GERMANY);
        currentMonth = Integer.valueOf(currentDate.format(new Date()));
        currentDate.applyPattern("yy");
        currentYear = Integer.valueOf(currentDate.format(new Date()));
        monthHint = getResources().getString(R.string.paymentsdk_date_mm);
        yearHint = getResources().getString(R.string.paymentsdk_date_yy);
    }

    private boolean isDateComplete() {
        // Complete only means two characters in each field; whether the date is valid is decided
        // by the watchers.
        return (monthField.length() == 2) && (yearField.length() == 2);
    }

    private void clearYearIfSingleDigit() {
        // Called when the year loses focus, so the year field is left either empty or with two
        // digits, never with a lone digit.
        if (1 == yearField.length()) {
            yearField.setText("");
        }
    }

    /**
     * Runs when the month loses focus. A lone "1" becomes "01", because a later digit could still
     * have turned it into 10 to 12; if January of the entered year is already past, the "1" stays
     * as an incomplete month. A lone "0" is cleared because it can't be a month.
     */
    private void formatMonthField() {
        if (monthField.length() == 1) {
            if (monthField.getText().toString().equals("1") && checkExpirationDateValidity(false)) {
                // The month watcher is detached so writing "01" does not rerun its checks, which
                // would also call advanceFromYear and move focus while focus is leaving; VALID is
                // reported here instead.
                monthField.removeTextChangedListener(monthTextWatcher);
                monthField.setText("01");
                presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_MONTH_VALID);
                monthField.addTextChangedListener(monthTextWatcher);
            } else if (monthField.getText().toString().equals("0")) {
                // The watcher stays attached here, so clearing lets it report the month as
                // incomplete and update the emptied flag.
                monthField.setText("");
            }
        }
    }

    private void focusYearFieldAtEnd() {
        yearField.requestFocus();
        yearField.setSelection(yearField.length());
    }

    private void showSecurityCodeIfCardNumberValid(boolean isCalledFromYearField) {
        if (cardFormState.isCardNumberValid()) {
            presenter.showSecurityCodeForm(isCalledFromYearField);
        }
    }

    private void advanceFromYear() {
        // Used once the month is valid: with a full year the presenter decides about the hidden
        // security code, otherwise focus moves on to the year field.
        if (yearField.length() == 2) {
            presenter.checkIfCardSecurityCodeHidden();
        } else {
            yearField.requestFocus();
        }
    }

    public void hideExpirationDateForm() {
        if (monthField.length() > 0) monthField.setText("");
        if (yearField.length() > 0) yearField.setText("");
        // The flags are reset after the setText calls, because clearing the text runs the
        // watchers, which set them; left set, the next empty event would jump back to an earlier
        // field.
        wasMonthEmptied = false;
        wasYearEmptied = false;
        // Only the fields become INVISIBLE; the wrapper keeps its visibility, and the fields still
        // take up layout space.
        monthField.setVisibility(View.INVISIBLE);
        yearField.setVisibility(View.INVISIBLE);
        separatorView.setVisibility(View.INVISIBLE);
    }

    public void showExpirationDateForm(boolean requestFocus, boolean focusYear) {
        monthField.setVisibility(View.VISIBLE);
        monthField.setHint(monthHint);
        yearField.setVisibility(View.VISIBLE);
        yearField.setHint(yearHint);
        expirationDateWrapper.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
        // Focus is only moved when asked for: to the year field with focusYear, as after a delete
        // in the security code, otherwise to the month field.
        if (requestFocus) {
            if (focusYear) yearField.requestFocus();
            else monthField.requestFocus();
        }
    }

    public void showAllFields() {
        expirationDateWrapper.setVisibility(View.VISIBLE);
    }

    public void clearAllFields() {
        // Unlike hideExpirationDateForm, this hides the whole wrapper and leaves the emptied flags
        // as the watchers set them.
        if (expirationDateWrapper != null) expirationDateWrapper.setVisibility(View.INVISIBLE);
        if (monthField != null) monthField.setText("");
        if (yearField != null) yearField.setText("");
    }

    public void getFocus() {
        // Once the month has two characters, focus goes to the year, so a complete month is
        // skipped.
        if (monthField.getText().length() == 2) {
            yearField.requestFocus();
        } else {
            monthField.requestFocus();
        }
    }

    @Override
    public void clearFocus() {
        // Clears focus from both child fields; whichever held focus then runs its focus-lost
        // handling, which formats a one-digit month or drops a one-digit year.
        monthField.clearFocus();
        yearField.clearFocus();
    }

    public void updateLocales(Resources resources) {
        monthHint = resources.getString(R.string.paymentsdk_date_mm);
        yearHint = resources.getString(R.string.paymentsdk_date_yy);

        monthField.setHint(monthHint);
        yearField.setHint(yearHint);
    }

    public void setCustomTextSize(int textSize) {
        monthField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        yearField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        separatorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setCustomHintColor(int customColor) {
        // customColor is a color resource id, resolved here; setTextColors expects an already
        // resolved color value instead.
        monthField.setHintTextColor(getResources().getColor(customColor));
        yearField.setHintTextColor(getResources().getColor(customColor));
    }

    public void setCatchDeleteListeners(DeletePressedListener listener) {
        monthField.setOnCatchDeleteListener(listener);
        yearField.setOnCatchDeleteListener(listener);
    }

    public void setupTextChangedListeners() {
        monthTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change while the wrapper is not visible asks the presenter to check whether
                // the security code field is visible.
                if (expirationDateWrapper.getVisibility() != View.VISIBLE) {
                    presenter.checkIfCardSecurityCodeIsVisible();
                }
                if (s.length() == 0) {
                    // The first empty event only sets the flag; a second one in a row, with no
                    // text in between, hands focus back to the card number form and clears the
                    // flag.
                    if (wasMonthEmptied) {
                        presenter.showCardNumberForm(true);
                        wasMonthEmptied = false;
                    } else {
                        wasMonthEmptied = true;
                    }
                    // INCOMPLETE is reported only while the field is shown, so clearing a hidden
                    // form stays silent.
                    if (monthField.isShown()) presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_MONTH_INCOMPLETE);
                } else {
                    // The watcher detaches itself while it edits s or the field, so its own edits
                    // don't call it again; it is re-added at the end of this branch.
                    monthField.removeTextChangedListener(this);
                    wasMonthEmptied = false;
                    String sText = s.toString();
                    if (s.length() == 2) {
                        int month = Integer.parseInt(sText);
                        // Two digits must form a month from 1 to 12: "13" or "00" loses its second
                        // digit, leaving "1" or "0" with the caret after it.
                        if (month > 12 || month <= 0) {
                            s.delete(1, 2);
                            monthField.setSelection(1);
                            presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_MONTH_INCOMPLETE);
                        } else {
                            // A month in range can still be past. With currentYear 30,
                            // currentMonth 5 and year "30", typing "04" drops the 4, while "05" is
                            // valid and moves on.
                            if (checkExpirationDateValidity(false)) {
                                advanceFromYear();
                                presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_MONTH_VALID);
                            } else {
                                s.delete(1, 2);
                                presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_MONTH_INCOMPLETE);
                            }
                        }
                    } else if (s.length() == 1) {
                        int month = Integer.parseInt(sText);
                        // A first digit of 2 to 9 can only be a one-digit month, so it is
                        // completed at once; a 0 or 1 may still become 01 to 12 and stays
                        // incomplete.
                        if (month > 1) {
                            if (!checkExpirationDateValidity(false)) {
                                // A single digit that is already past in the entered year is
                                // removed. With currentMonth 5 and the year equal to currentYear,
                                // typing 3 leaves the field empty.
                                s.delete(0, 1);
                            } else {
                                // The digit is rewritten through the paymentsdk_exp_month_prefix
                                // format string. The watcher is still detached, so the new text is
                                // not checked again.
                                monthField.setText(getResources().getString(R.string.paymentsdk_exp_month_prefix, monthField.getText().toString()));
                                presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_MONTH_VALID);
                                advanceFromYear();
                            }
                        } else {
                            presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_MONTH_INCOMPLETE);
                        }
                    }
                    monthField.addTextChangedListener(this);
                }
            }
        };
        monthField.addTextChangedListener(monthTextWatcher);
        yearField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    // On a second empty event in a row, focus returns to the end of the month
                    // field; the flag is then set either way.
                    if (wasYearEmptied) {
                        monthField.requestFocus();
                        monthField.setSelection(monthField.length());
                        wasYearEmptied = false;
                    }
                    wasYearEmptied = true;
                    if (yearField.isShown()) presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_YEAR_INCOMPLETE);
                } else {
                    yearField.removeTextChangedListener(this);
                    wasYearEmptied = false;
                    String sText = s.toString();
                    if (s.length() == 2) {
                        // The year must not be below the current two-digit year, and with a month
                        // entered it must not make that month past. With currentYear 30, "29"
                        // drops its 9.
                        if (Integer.parseInt(sText) >= currentYear && checkExpirationDateValidity(false)) {
                            // The security code is offered only when the month is also complete,
                            // passing true to mark the year field as the caller.
                            if (monthField.length() == 2) {
                                showSecurityCodeIfCardNumberValid(true);
                            }
                            presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_YEAR_VALID);
                        } else {
                            s.delete(1, 2);
                            yearField.setSelection(1);
                            presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_YEAR_INCOMPLETE);
                        }
                    } else if (s.length() == 1) {
                        // A first year digit of 0 is removed, so the year must start with 1 to 9;
                        // any other single digit stays and is reported incomplete.
                        if (Integer.parseInt(sText) < 1) {
                            s.delete(0, 1);
                            yearField.setSelection(0);
                        }
                        presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_YEAR_INCOMPLETE);
                    }
                    yearField.addTextChangedListener(this);
                }
            }
        });
    }

    public void setupFocusListeners() {
        monthField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // A field that gains or loses focus while not shown, for example after
                // hideExpirationDateForm, passes focus on to the card number field.
                if (monthField.isShown()) {
                    if (hasFocus) {
                        presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_MONTH_FORM_FOCUS_GAINED);
                        presenter.showKeyboard(monthField, 0);
                        presenter.hideSecurityCodeIcon();
                        // With both fields complete, gaining focus shows the security code form
                        // without moving focus to it.
                        if (isDateComplete()) {
                            showSecurityCodeIfCardNumberValid(false);
                        }
                    } else {
                        presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_MONTH_FORM_FOCUS_LOST);
                        formatMonthField();
                    }
                } else {
                    presenter.cardNumberRequestFocus();
                }
            }
        });

        yearField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (yearField.isShown()) {
                    if (hasFocus) {
                        presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_YEAR_FORM_FOCUS_GAINED);
                        presenter.showKeyboard(yearField, 0);
                        presenter.hideSecurityCodeIcon();
                        if (isDateComplete()) {
                            showSecurityCodeIfCardNumberValid(false);
                        }
                    } else {
                        presenter.onStateChanged(EvlabexInputFormsStateChangedListener.EXPIRATION_YEAR_FORM_FOCUS_LOST);
                        clearYearIfSingleDigit();
                    }
                } else {
                    presenter.cardNumberRequestFocus();
                }
            }
        });
    }

    public void setupOnTouchListeners(OnTouchListener listener) {
        yearField.setOnTouchListener(listener);
        monthField.setOnTouchListener(listener);
    }

    public void setupEditorActionListeners() {
        monthField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Month: NEXT moves to the year with the caret at the end. Every action returns
                // true, so the IME's default handling never runs for this field.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    focusYearFieldAtEnd();
                    return true;
                }
                return true;
            }
        });
        yearField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Year: NEXT goes to the security code; other actions return false and get the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    presenter.selectCardSecurityCode();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns false only when the entered year equals currentYear and the month is before
     * currentMonth; years below currentYear are rejected by the year watcher, not here. Without
     * fromScanner an empty field counts as valid. With fromScanner both fields must hold digits,
     * since Integer.valueOf throws NumberFormatException on empty text. With currentYear 30 and
     * currentMonth 5, 30/04 gives false, 30/05 true and 31/01 true.
     */
    public boolean checkExpirationDateValidity(boolean fromScanner) {
        if (!fromScanner) {
            if (yearField.getText().toString().length() == 0) {
                return true;
            }
            if (monthField.getText().toString().length() == 0) {
                return true;
            }
        }
        int year = Integer.valueOf(yearField.getText().toString());
        int month = Integer.valueOf(monthField.getText().toString());
        return (currentYear != year || currentMonth <= month);
    }

    public void setTextColors(int color) {
        monthField.setTextColor(color);
        yearField.setTextColor(color);
        separatorView.setTextColor(color);
    }

    public void setupSecurityCodeOnlyUI() {
        // The stored expiry date is read as four characters, MMYY: month from index 0 to 2, year
        // from 2 to 4. Both fields are then made neither clickable nor focusable, so they only
        // display the date.
        if (!TextUtils.isEmpty(cardFormState.getExpDate())) {
            monthField.setText(cardFormState.getExpDate().substring(0, 2));
            yearField.setText(cardFormState.getExpDate().substring(2, 4));
        } else {
            hideExpirationDateForm();
        }
        monthField.setClickable(false);
        monthField.setFocusable(false);
        yearField.setClickable(false);
        yearField.setFocusable(false);
        presenter.setTextColorForExpirationDateFields();
    }

    public boolean isExpirationDateWrapperVisible() {
        return expirationDateWrapper.getVisibility() == View.VISIBLE;
    }

    public CatchDeleteEditText getCardExpirationYearView() {return yearField;}

    public CatchDeleteEditText getCardExpirationMonthView() {return monthField;}

    public String getCardExpirationYear() {return yearField.getText().toString();}

    public String getCardExpirationMonth() {return monthField.getText().toString();}

    public boolean isExpirationMonthShown() {return monthField.isShown();}

    public void selectExpirationMonth() {
        monthField.requestFocus();
        monthField.setSelection(monthField.length());
    }

    public void setExpDateFromScanner(String expDate) {
        // Characters 0-1 are taken as the month and 3-4 as the year, so index 2 is skipped as a
        // separator. Each setText runs the matching watcher, so scanned values go through the same
        // checks as typed ones.
        monthField.setText(expDate.substring(0, 2));
        yearField.setText(expDate.substring(3, 5));
    }

    public void setExpirationDateCustomColor(boolean shouldChangeTextColor, int customColorResourceId) {
        if (shouldChangeTextColor) {
            monthField.setTextColor(getResources().getColor(customColorResourceId));
            yearField.setTextColor(getResources().getColor(customColorResourceId));
            separatorView.setTextColor(getResources().getColor(customColorResourceId));
        }
    }

    /**
     * Set only by the three-argument constructor.
     */
    private CardFormComponentState cardFormState;
    private CardComponentPresenter presenter;

    private CatchDeleteEditText monthField;
    private CatchDeleteEditText yearField;
    private TextView separatorView;
    private ViewGroup expirationDateWrapper;

    /**
     * Month from 1 to 12 and two-digit year, taken from the clock once in initView.
     */
    private int currentMonth;
    private int currentYear;

    /**
     * Set when a field's watcher sees it become empty, cleared by any non-empty text; a second
     * empty event while set moves focus back.
     */
    private boolean wasMonthEmptied;
    private boolean wasYearEmptied;

    private String monthHint;
    private String yearHint;

    /**
     * Kept so formatMonthField can detach and re-attach the month watcher; null until
     * setupTextChangedListeners runs.
     */
    private TextWatcher monthTextWatcher;
}
