/*
 * Shows one security code field inside a wrapper, with its length limit and hint taken from the
 * card type in the shared card-form state. A text watcher reports the code as valid once its
 * length matches that card type's code length and as incomplete otherwise, and it toggles the
 * security code icon through the presenter. Showing and hiding switch the field between VISIBLE
 * and INVISIBLE, and the watcher and focus listener base their behaviour on that visibility. The
 * presenter and state are set only by the three-argument constructor, which must be used before
 * the setup and prepare methods.
 */
package de.evlabex.paymentsdk.ui.widgets.cardform.singleline;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.evlabex.paymentsdk.EvlabexInputFormsStateChangedListener;
import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.helpers.CardFormComponentState;
import de.evlabex.paymentsdk.helpers.DeletePressedListener;
import de.evlabex.paymentsdk.helpers.ui.AnimationHelper;
import de.evlabex.paymentsdk.ui.presenter.CardComponentPresenter;
import de.evlabex.paymentsdk.ui.widgets.CatchDeleteEditText;

public class SecurityCodeForm extends RelativeLayout {

    public SecurityCodeForm(Context context) {
        super(context);
        initView(null);
    }

    public SecurityCodeForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SecurityCodeForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public SecurityCodeForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    public SecurityCodeForm(Context context, CardFormComponentState state, CardComponentPresenter presenter) {
        super(context);
        cardFormState = state;
        this.presenter = presenter;
        initView(null);
    }

    private void bindViews() {
        securityCodeField = findViewById(R.id.paymentsdk_cc_form_sec_code);

        securityCodeWrapper = findViewById(R.id.paymentsdk_cc_form_sec_code_wrapper);
        securityCodeWrapper.setLayoutTransition(AnimationHelper.getLayoutTransitionWithSlowerAppearing());
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.paymentsdk_widget_security_code_form, this);

        bindViews();
    }

    private void applySecurityCodeLengthFilter() {
        // setFilters replaces all existing filters with this single LengthFilter, so with a code
        // length of 3 a fourth digit is rejected. The card type must already be set in
        // cardFormState.
        InputFilter[] filterArray = new InputFilter[1];

        filterArray[0] = new InputFilter.LengthFilter(cardFormState.getCardType().getSecurityCodeLength());
        securityCodeField.setFilters(filterArray);
    }

    public void prepareSecurityCodeLabel() {
        applySecurityCodeLengthFilter();

        securityCodeField.setHint(getContext().getString(cardFormState.getCardType().getSecurityCodeHintId()));
    }

    public void securityCodeWrapperRequestFocus() {
        // The wrapper is made focusable, also in touch mode, because requestFocus does nothing on
        // a view that can't take focus; focus thus leaves the field without going to another
        // input.
        securityCodeWrapper.setFocusable(true);
        securityCodeWrapper.setFocusableInTouchMode(true);
        securityCodeWrapper.requestFocus();
    }

    public void clearSecurityCodeForm() {
        // INCOMPLETE is reported only if there was text and the field is visible.
        if (securityCodeField.length() > 0) {
            securityCodeField.setText("");
            if (securityCodeField.getVisibility() == View.VISIBLE) {
                presenter.onStateChanged(EvlabexInputFormsStateChangedListener.SECURITY_CODE_INCOMPLETE);
            }
        }
    }

    public void hideSecurityCodeForm() {
        // Text is cleared while the field is still visible, so the watcher reports the code as
        // incomplete before the field is hidden.
        if (securityCodeField.length() > 0) securityCodeField.setText("");
        securityCodeField.setVisibility(View.INVISIBLE);
    }

    public void showSecurityCodeForm(boolean focus) {
        presenter.checkIfExpirationDateWrapperVisible();
        securityCodeField.setVisibility(View.VISIBLE);
        securityCodeWrapper.setVisibility(View.VISIBLE);
        if (focus) {
            securityCodeField.requestFocus();
        }
    }

    public void showAllFields() {
        securityCodeField.setVisibility(View.VISIBLE);
    }

    public void clearAllFields() {
        // The field is hidden before its text is cleared, so the watcher sees empty text on a
        // hidden field and reports nothing.
        if (securityCodeField != null) securityCodeField.setVisibility(View.INVISIBLE);
        if (securityCodeField != null) securityCodeField.setText("");
    }

    public void getFocus() {
        securityCodeField.requestFocus();
    }

    public void securityCodeClearFocus() {
        securityCodeField.clearFocus();
    }

    public void securityCodeRequestFocus() {
        securityCodeField.requestFocus();
    }

    public void setCustomTextSize(int textSize) {
        securityCodeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setCustomHintColor(int customColor) {
        securityCodeField.setHintTextColor(getResources().getColor(customColor));
    }

    public void setCustomTextColor(int color) {
        securityCodeField.setTextColor(getResources().getColor(color));
    }

    public void setCatchDeleteListener(DeletePressedListener listener) {
        securityCodeField.setOnCatchDeleteListener(listener);
    }

    public void setupTextChangedListener() {
        securityCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that arrives while the field is hidden, for example set from code, makes it
                // visible without taking focus.
                if (s.length() > 0 && securityCodeField.getVisibility() != View.VISIBLE) {
                    showSecurityCodeForm(false);
                }
                // With a null card type the code never counts as complete. With a code length of
                // 3, "12" is incomplete and shows the icon, while "123" is valid and hides it.
                if (cardFormState.getCardType() != null && s.length() == cardFormState.getCardType().getSecurityCodeLength()) {
                    presenter.onStateChanged(EvlabexInputFormsStateChangedListener.SECURITY_CODE_VALID);
                    presenter.hideSecurityCodeIcon();
                } else if (s.length() == 0 && !(securityCodeField.getVisibility() == View.VISIBLE)) return;
                else {
                    // Reached for non-empty partial codes and for empty text on a visible field;
                    // only the former brings the icon back.
                    if (s.length() != 0) {
                        presenter.showCardSecurityCodeIconIfHidden();
                    }
                    presenter.onStateChanged(EvlabexInputFormsStateChangedListener.SECURITY_CODE_INCOMPLETE);
                }
            }
        });
    }

    public void setupFocusListener() {
        securityCodeField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // A field that gains or loses focus while not VISIBLE hands focus to the card
                // number field.
                if (securityCodeField.getVisibility() == View.VISIBLE) {
                    if (hasFocus) {
                        presenter.showSecurityCodeIcon();
                        presenter.showKeyboard(securityCodeField, 0);
                        presenter.onStateChanged(EvlabexInputFormsStateChangedListener.SECURITY_CODE_FORM_FOCUS_GAINED);
                    } else {
                        presenter.hideSecurityCodeIcon();
                        presenter.onStateChanged(EvlabexInputFormsStateChangedListener.SECURITY_CODE_FORM_FOCUS_LOST);
                    }
                } else {
                    presenter.cardNumberRequestFocus();
                }
            }
        });
    }

    public void setupOnTouchListener(OnTouchListener listener) {
        securityCodeField.setOnTouchListener(listener);
    }

    public boolean isCardSecurityCodeVisible() {
        return securityCodeField.getVisibility() == View.VISIBLE;
    }

    public boolean isCardSecurityCodeHidden() {
        // Checks INVISIBLE only, so a GONE field would be neither visible nor hidden; this class
        // only ever sets VISIBLE and INVISIBLE.
        return securityCodeField.getVisibility() == View.INVISIBLE;
    }

    public CatchDeleteEditText getCardSecurityCodeView() {return securityCodeField;}

    public String getCardSecurityCode() {return securityCodeField.getText().toString();}

    public void selectCardSecurityCode() {
        securityCodeField.requestFocus();
        // The caret goes to the end of any code already entered.
        securityCodeField.setSelection(securityCodeField.length());
    }

    /**
     * Set only by the three-argument constructor; null with the others.
     */
    private CardFormComponentState cardFormState;
    private CardComponentPresenter presenter;

    private CatchDeleteEditText securityCodeField;
    private ViewGroup securityCodeWrapper;
}
