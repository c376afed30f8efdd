/*
 * Collects a SEPA payer's first name, last name and IBAN, plus a mandate agreement switch, while a
 * SepaPresenter makes the decisions and calls back through the SepaView methods implemented here.
 * newInstance stores both styles and the payment in the arguments, onCreate builds the presenter
 * from them, and onCreateView hands control to the presenter before returning the superclass view.
 * setupUI inflates the SEPA layout into the activity's fragment wrapper, binds and styles it, and
 * wires listeners that forward typing, focus, switch and button events to the presenter.
 * validateUserInput checks the inputs and starts the transaction.
 */
package de.evlabex.paymentsdk.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.EvlabexErrorCode;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.helpers.ui.KeyboardHelper;
import de.evlabex.paymentsdk.helpers.ui.UIHelper;
import de.evlabex.paymentsdk.helpers.validator.SepaInputValidator;
import de.evlabex.paymentsdk.helpers.validator.SepaInputValidatorResponseListener;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import de.evlabex.paymentsdk.ui.activity.ScannerActivity;
import de.evlabex.paymentsdk.ui.presenter.BasePresenter;
import de.evlabex.paymentsdk.ui.presenter.SepaPresenter;
import de.evlabex.paymentsdk.ui.presenter.SepaPresenterImpl;
import de.evlabex.paymentsdk.ui.view.SepaView;
import de.evlabex.paymentsdk.ui.widgets.cardform.animated.ErrorLabelLayout;

/**
 * Fragment showing the SEPA user inputs. It uses PaymentActivity as holding activity.
 */
public class SepaFragment extends UIFragment implements SepaView {

    /**
     * Extra key under which the scanner's result intent carries the scanned IBAN, read in
     * onActivityResult.
     */
    public static final String TAG_IBAN = "TAG_IBAN";
    /**
     * Request code shared by startScanner and onActivityResult, so only the scanner's result is
     * handled here.
     */
    public static final int REQUEST_CODE_SEPA = 456;

    //views
    private EditText lastNameInput;
    private EditText firstNameInput;
    private EditText ibanInput;

    private TextView fullNameLabel;
    private TextView ibanLabel;
    private TextView agreementText;
    private TextView signedDateLabel;
    private TextView switchErrorLabel;

    private Switch agreementSwitch;
    private View scanIbanWrapper;
    private View contentView;

    private ErrorLabelLayout lastNameError;
    private ErrorLabelLayout firstNameError;
    private ErrorLabelLayout ibanError;
    private ImageView scanIbanIcon;

    /**
     * Copy of the style's showIbanScannerIcon flag. setScanButtonVisible reads it so that clearing
     * the field cannot reveal the scan button when the style turns the scanner off.
     */
    private boolean ibanScannerVisible;

    /**
     * Created in onCreate, before any view exists. Binding, listeners and view setup all call into
     * it, so it must be set before onCreateView runs.
     */
    private SepaPresenter sepaPresenter;

    /**
     * Passed to SepaInputValidator in validateUserInput. It turns each failed field check into an
     * error string on that field's ErrorLabelLayout and can move focus to that field; the watchers
     * in setupListeners clear these errors on the next edit.
     */
    private SepaInputValidatorResponseListener validatorListener = new SepaInputValidatorResponseListener() {
        @Override public void onErrorFirstName(int errorMessageResourceId) {
            firstNameError.setError(getResources().getString(errorMessageResourceId));
        }

        @Override public void onErrorLastName(int errorMessageResourceId) {
            lastNameError.setError(getResources().getString(errorMessageResourceId));
        }

        @Override public void onErrorIban(int errorMessageResourceId) {
            ibanError.setError(getResources().getString(errorMessageResourceId));
        }

        @Override public void requestFocusFirstName() {
            firstNameInput.requestFocus();
        }

        @Override public void requestFocusLastName() {
            lastNameInput.requestFocus();
        }

        @Override public void requestFocusIban() {
            ibanInput.requestFocus();
        }
    };

    /**
     * The scan button shows only while the IBAN field is empty and the style allows the scanner.
     * Example: with the scanner enabled, an empty field gives VISIBLE and one typed character
     * (length 1) gives GONE. With the scanner disabled it stays GONE at any length.
     */
    private void setScanButtonVisible(int length) {
        if (length != 0 || !ibanScannerVisible) {
            scanIbanWrapper.setVisibility(View.GONE);
        } else {
            scanIbanWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binding depends on order. The fields are found first, then the presenter is asked for the
     * merchant name, and the single-argument bindViews binds the remaining shared views. After
     * that come the filters, selection callbacks, listeners and amount label. The listeners use
     * fullNameLabel, the error layouts and scanIbanWrapper, so they must come after all the
     * lookups.
     */
    private void bindViews(View view, PaymentPageStyle paymentStyle) {
        firstNameInput = (EditText) view.findViewById(R.id.paymentsdk_first_name);
        lastNameInput = (EditText) view.findViewById(R.id.paymentsdk_last_name);
        ibanInput = (EditText) view.findViewById(R.id.paymentsdk_iban);
        payButton = (Button) view.findViewById(R.id.paymentsdk_pay);
        payButtonWrapper = view.findViewById(R.id.paymentsdk_pay_wrapper);
        fullNameLabel = (TextView) view.findViewById(R.id.paymentsdk_lbl_name);
        agreementSwitch = (Switch) view.findViewById(R.id.paymentsdk_sepa_switch);
        firstNameLabel = (TextView) view.findViewById(R.id.paymentsdk_first_name_label);
        lastNameLabel = (TextView) view.findViewById(R.id.paymentsdk_last_name_label);
        ibanLabel = (TextView) view.findViewById(R.id.paymentsdk_iban_label);
        switchErrorLabel = (TextView) view.findViewById(R.id.paymentsdk_sepa_switch_error_label);
        agreementText = (TextView) view.findViewById(R.id.paymentsdk_agreement);
        signedDateLabel = (TextView) view.findViewById(R.id.paymentsdk_signed_date);
        firstNameError = (ErrorLabelLayout) view.findViewById(R.id.paymentsdk_sepa_first_name_error_layout);
        lastNameError = (ErrorLabelLayout) view.findViewById(R.id.paymentsdk_sepa_last_name_error_layout);
        ibanError = (ErrorLabelLayout) view.findViewById(R.id.paymentsdk_sepa_iban_error_layout);

        scanIbanWrapper = view.findViewById(R.id.paymentsdk_scan_iban_icon_wrapper);
        scanIbanIcon = (ImageView) view.findViewById(R.id.paymentsdk_scan_iban_icon);

        // Assigns inside the condition: the field takes the style flag, and the wrapper is made
        // visible only when the flag is true; otherwise it keeps its inflated visibility.
        if (ibanScannerVisible = paymentStyle.showIbanScannerIcon) {
            scanIbanWrapper.setVisibility(View.VISIBLE);
        }

        // get merchant name
        sepaPresenter.prepareMerchantName();

        // get the views
        bindViews(view);

        // assign input filters
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(32)});
        // AllCaps turns typed letters to upper case. The names are limited to 32 characters and
        // the IBAN field to 42.
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(32)});
        ibanInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(42)});

        // disable text selection actions
        setupSelectionCallbacks();

        // assign listeners
        setupListeners();

        bindAmountLabel(view);
    }

    /**
     * Binding must come before styling, because every styling helper works on fields set during
     * binding.
     */
    private void applyStyles(View view, PaymentPageStyle paymentStyle, PaymentPageStyle defaultStyle) {
        // get the views
        bindViews(view, paymentStyle);

        // apply style with defaults
        applyStyleWithDefaults(view, paymentStyle, defaultStyle);

    }

    /**
     * Fallbacks keep the pay button readable when the style leaves it unset: a primary-colour
     * background and white text. Example: when payButtonTextColor is NOT_SET, the button text is
     * white.
     */
    private void applyPayButtonStyle(PaymentPageStyle paymentStyle) {
        int backgroundResourceId =
                paymentStyle.payButtonBackgroundResourceId != PaymentPageStyle.NOT_SET ?
                        paymentStyle.payButtonBackgroundResourceId :
                        R.color.paymentsdk_color_primary;

        setViewBackground(payButtonWrapper, backgroundResourceId);

        // set button text color
        if (paymentStyle.payButtonTextColor != PaymentPageStyle.NOT_SET) {
            applyTextColors(payButton, paymentStyle.payButtonTextColor, PaymentPageStyle.NOT_SET);
        } else {
            applyTextColors(payButton, getResources().getColor(R.color.paymentsdk_color_white), PaymentPageStyle.NOT_SET);
        }
    }

    /**
     * Colours are grouped by role. Toolbar texts use toolbarTextColor, and the inputs use
     * inputTextColor with inputHintTextColor hints. The agreement texts use agreementTextColor,
     * and the three field labels use inputLabelTextColor for both text and hint.
     */
    private void applyAgreementColors(View view, PaymentPageStyle paymentStyle) {
        // set text colors
        applyTextColors(orderTotalLabel, paymentStyle.toolbarTextColor, PaymentPageStyle.NOT_SET);
        applyTextColors(amountLabel, paymentStyle.toolbarTextColor, PaymentPageStyle.NOT_SET);

        // iban
        applyTextColors(ibanInput, paymentStyle.inputTextColor, paymentStyle.inputHintTextColor);

        // first and last name
        applyTextColors(firstNameInput, paymentStyle.inputTextColor, paymentStyle.inputHintTextColor);
        applyTextColors(lastNameInput, paymentStyle.inputTextColor, paymentStyle.inputHintTextColor);

        // full name label
        applyTextColors(fullNameLabel, paymentStyle.agreementTextColor, paymentStyle.inputHintTextColor);
        // sepa switch
        applyTextColors(agreementSwitch, paymentStyle.agreementTextColor, paymentStyle.agreementCheckboxResourceId);
        // sepa signed date
        applyTextColors(signedDateLabel, paymentStyle.agreementTextColor, paymentStyle.inputHintTextColor);
        // agreement text
        applyTextColors(agreementText, paymentStyle.agreementTextColor, paymentStyle.inputHintTextColor);
        //use input label style for input labels
        applyTextColors(firstNameLabel, paymentStyle.inputLabelTextColor, paymentStyle.inputLabelTextColor);
        applyTextColors(lastNameLabel, paymentStyle.inputLabelTextColor, paymentStyle.inputLabelTextColor);
        applyTextColors(ibanLabel, paymentStyle.inputLabelTextColor, paymentStyle.inputLabelTextColor);
    }

    /**
     * All styling sits in one try block, so the first Resources.NotFoundException stops the
     * remaining steps. It then finishes the payment activity with ERROR_CODE_GENERAL and the
     * custom-style error message. defaultStyle values are passed as fallbacks for the hints and
     * labels, except the IBAN hint, whose fallback is NOT_SET. The font step sits outside the
     * block and runs either way.
     */
    private void applyStyleWithDefaults(View view, PaymentPageStyle paymentStyle, PaymentPageStyle defaultStyle) {
        // try to set resources, finish with an error if one is missing
        try {
            // hint labels
            setHintWithFallback(firstNameInput, paymentStyle.firstNameLabel, defaultStyle.firstNameLabel);
            setHintWithFallback(lastNameInput, paymentStyle.lastNameLabel, defaultStyle.lastNameLabel);
            // iban hint
            setHintWithFallback(ibanInput, paymentStyle.ibanHint, PaymentPageStyle.NOT_SET);

            //labels
            setHintWithFallback(firstNameLabel, paymentStyle.firstNameLabel, defaultStyle.firstNameLabel);
            setHintWithFallback(lastNameLabel, paymentStyle.lastNameLabel, defaultStyle.lastNameLabel);
            setHintWithFallback(ibanLabel, paymentStyle.ibanLabel, defaultStyle.ibanLabel);
            // pay button text
            setTextWithFallback(payButton, paymentStyle.payButtonText, defaultStyle.payButtonText);

            // set back icon color
            updateBackButtonColor();

            // background and input fields
            applyInputStyle(paymentStyle);

            // set text colors
            applyAgreementColors(view, paymentStyle);

            // pay button style
            applyPayButtonStyle(paymentStyle);

        } catch (Resources.NotFoundException ignore) {
            activity.finishActivity(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_GENERAL, getString(R.string.paymentsdk_msg_custom_style_error)));
        }

        // change font typeface to custom font
        setCustomFont(paymentStyle.fontPath);
    }


    /**
     * Paints the root of the view hierarchy with the style background, applies the shared
     * input-field setup to the three inputs, tints the scan icon and colours the order total bar
     * from toolbarResourceId. The null check guards only the root lookup.
     */
    private void applyInputStyle(PaymentPageStyle paymentStyle) {
        if (firstNameInput != null) {
            View rootView = firstNameInput.getRootView().getRootView();
            setViewBackground(rootView, paymentStyle.backgroundResourceId);
        }

        setInputField(firstNameInput);
        setInputField(lastNameInput);
        setInputField(ibanInput);

        applyScanIconTint(paymentStyle);
        setViewBackground(orderTotalWrapper, paymentStyle.toolbarResourceId);
    }

    /**
     * Reads back the three arguments stored by newInstance and hands them to a presenter that gets
     * this fragment as its SepaView. The presenter is also registered with the base class through
     * setPresenter.
     */
    private void initPresenter() {
        PaymentPageStyle paymentStyle = (PaymentPageStyle) getArguments().getSerializable("TAG_STYLE");
        PaymentPageStyle defaultStyle = (PaymentPageStyle) getArguments().getSerializable("TAG_DEFAULT_STYLE");
        EvlabexPayment paymentData = (EvlabexPayment) getArguments().getSerializable("TAG_PAYMENT");
        //setup presenter
        sepaPresenter = new SepaPresenterImpl(this);
        setPresenter((BasePresenter) sepaPresenter);
        sepaPresenter.init(paymentStyle, defaultStyle, paymentData);
    }

    /**
     * Tints the scan icon's background drawable, not its image. With scanButtonTextColor NOT_SET
     * the tint is black, and an icon with no background is left as it is.
     */
    private void applyScanIconTint(PaymentPageStyle paymentStyle) {
        int color = paymentStyle.scanButtonTextColor != PaymentPageStyle.NOT_SET ? paymentStyle.scanButtonTextColor : getResources().getColor(R.color.paymentsdk_color_black);
        // get scan icon
        Drawable scanIcon = scanIbanIcon.getBackground();
        // tint the icon background if present
        if (scanIcon != null) {
            scanIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Returning false from onCreateActionMode cancels the action mode, so selecting text in the
     * three inputs shows no cut, copy or paste menu.
     */
    private void setupSelectionCallbacks() {
        ActionMode.Callback selectActionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        };
        firstNameInput.setCustomSelectionActionModeCallback(selectActionModeCallback);
        lastNameInput.setCustomSelectionActionModeCallback(selectActionModeCallback);
        ibanInput.setCustomSelectionActionModeCallback(selectActionModeCallback);
    }

    private void setupListeners() {

        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps fullNameLabel in step with both inputs by joining the changed field's new text
            // with the other field's current text, separated by one space. Example: "ANNA" and
            // "BERG" give "ANNA BERG"; with an empty last name the label is "ANNA " with a
            // trailing space.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                fullNameLabel.setText(s + " " + lastNameInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the error that an earlier validation put on the field.
                firstNameError.clearError();
            }
        });
        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                fullNameLabel.setText(firstNameInput.getText().toString() + " " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                lastNameError.clearError();
            }
        });

        ibanInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ibanError.clearError();
                // Formatting edits this same Editable, which would call this watcher again;
                // removing the watcher first and adding it back at the end stops that re-entry.
                // The scan button visibility is set from the length before formatting, and the
                // presenter then receives the formatted text.
                ibanInput.removeTextChangedListener(this);

                // change scan button visibility
                setScanButtonVisible(s.length());

                //format manually the iban number
                UIHelper.formatIbanNumber(s);
                sepaPresenter.onIbanTextChanged(s.toString());
                ibanInput.addTextChangedListener(this);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sepaPresenter.onPayButtonClicked();
            }
        });

        // Only a change to checked reaches the presenter. An unchecked switch is caught later by
        // validateUserInput, which reads isChecked directly.
        agreementSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sepaPresenter.onAgreementSwitchCheckChanged();
                }
            }
        });

        // The scan button only notifies the presenter; startScanner is the view method that
        // launches the scanner activity.
        scanIbanWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sepaPresenter.onScanButtonClicked();
            }
        });

        // on focus lost listener is used for validation
        setupIbanFocusListener();

    }

    private void setupIbanFocusListener() {
        ibanInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // IBAN checks run when the field loses focus, using its current text with the
                // formatting in place.
                if (!hasFocus) {
                    sepaPresenter.onFocusLostIban(ibanInput.getText().toString());
                }
            }
        });
    }

    /**
     * Turns the agreement switch text red and shows its error label; clearErrorAgreement undoes
     * both.
     */
    private void showAgreementError() {
        agreementSwitch.setTextColor(getResources().getColor(R.color.paymentsdk_color_red));
        switchErrorLabel.setVisibility(View.VISIBLE);
    }

    // ------------------------------ public methods --------------------------------------------

    public static SepaFragment newInstance(PaymentPageStyle paymentStyle, PaymentPageStyle defaultStyle, EvlabexPayment sepaData) {
        // Fragment arguments survive re-creation, and initPresenter reads them back under these
        // same three keys.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("TAG_STYLE", paymentStyle);
        bundle.putSerializable("TAG_DEFAULT_STYLE", defaultStyle);
        bundle.putSerializable("TAG_PAYMENT", sepaData);
        final SepaFragment instance = new SepaFragment();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Only REQUEST_CODE_SEPA is handled here, and other codes go to the superclass. The IBAN extra
     * is used whenever data is non-null, whatever the result code, and setIban then runs the IBAN
     * watcher on it just like typed text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SEPA) {
            if (data != null) {
                String iban = data.getStringExtra(TAG_IBAN);
                setIban(iban);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    // ----------------------------------- UIFragment ------------------------------------

    @Override protected void applyTypeface(Typeface typeface) {
        // Every view listed must already be bound. The error layouts get the font through their
        // own applyCustomFont.
        payButton.setTypeface(typeface);
        orderTotalLabel.setTypeface(typeface);
        firstNameLabel.setTypeface(typeface);
        lastNameLabel.setTypeface(typeface);
        firstNameInput.setTypeface(typeface);
        lastNameInput.setTypeface(typeface);
        ibanInput.setTypeface(typeface);
        fullNameLabel.setTypeface(typeface);
        ibanLabel.setTypeface(typeface);
        switchErrorLabel.setTypeface(typeface);
        agreementSwitch.setTypeface(typeface);
        agreementText.setTypeface(typeface);
        signedDateLabel.setTypeface(typeface);
        firstNameError.applyCustomFont(typeface);
        lastNameError.applyCustomFont(typeface);
        ibanError.applyCustomFont(typeface);
    }

    // ---------------------------------- LIFE Cycle ---------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is built here, before onCreateView, because onCreateView calls
        // sepaPresenter.setupUI at once.
        initPresenter();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity and progressDialog are set before the presenter's setupUI, because the error
        // paths and validateUserInput use activity.
        activity = (PaymentActivity) getActivity();
        progressDialog = new ProgressDialog(activity);

        // The SEPA content is not what this method returns. setupUI(style, defaultStyle) adds its
        // layout directly to the activity's paymentsdk_fragment_wrapper, while the superclass
        // supplies the returned view.
        sepaPresenter.setupUI();
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the back-button colour each time the fragment resumes, on top of the styling
        // pass.
        updateBackButtonColor();
    }

    // ---------------------------------- View ---------------------------------------

    @Override
    public void setupUI(PaymentPageStyle style, PaymentPageStyle defaultStyle) {
        // Inflates with attachToRoot false and then adds the view by hand, so the layout
        // parameters are built for the FrameLayout parent.
        FrameLayout parent = (FrameLayout) getActivity().findViewById(R.id.paymentsdk_fragment_wrapper);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.paymentsdk_f_sepa, parent, false);

        parent.addView(contentView);

        applyStyles(contentView, style, defaultStyle);
    }

    @Override
    public void setAgreementText(String merchantName) {
        // {0} becomes the merchant name, taken literally.
        String newAgreementText = getString(R.string.paymentsdk_sepa_legal_info_text)
                .replace("{0}", merchantName);
        agreementText.setText(newAgreementText);

    }

    @Override
    public void disablePayButton() {
        payButton.setEnabled(false);
    }

    @Override
    public void onErrorMerchantNameNotSet() {
        // ERROR_CODE_INVALID_PAYMENT_DATA marks a missing merchant name; ERROR_CODE_GENERAL is
        // used for style errors.
        activity.finishActivity(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, getString(R.string.paymentsdk_msg_sepa_merchant_name_null)));
    }

    @Override
    public void setSignedDate(String signedDate) {
        signedDateLabel.setText(signedDate);
    }

    @Override
    public void setIban(String iban) {
        ibanInput.setText(iban);
    }

    @Override
    public void startScanner() {
        Intent intent = new Intent(getActivity(), ScannerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SEPA);
    }

    @Override
    public void clearErrorAgreement(int textColor) {
        // NOT_SET restores the default grey.
        int color =
                textColor == PaymentPageStyle.NOT_SET ?
                        getResources().getColor(R.color.paymentsdk_color_grey) :
                        textColor;

        agreementSwitch.setTextColor(color);
        agreementSwitch.setError(null);
        switchErrorLabel.setVisibility(View.INVISIBLE);

    }

    /**
     * Passes the silent flag as true and null for the first name, last name and IBAN, so the
     * checks in validateUserInput are not run.
     */
    @Override
    public void invokeSilentPayment() {
        sepaPresenter.makeTransaction(activity, true, null, null, null);
    }

    @Override
    public void hideKeyboard() {
        KeyboardHelper.hideKeyboard(getActivity());
    }

    @Override
    public void displayErrorIban(int errorMessageResourceId, int defaultErrorMessageResourceId) {
        // NOT_SET means no custom message, so the default message is shown.
        if (errorMessageResourceId != PaymentPageStyle.NOT_SET) {
            ibanError.setError(getResources().getString(errorMessageResourceId));
        } else {
            ibanError.setError(getResources().getString(defaultErrorMessageResourceId));
        }
    }

    /**
     * SepaInputValidator first checks the three fields and reports problems through
     * validatorListener; then an unchecked agreement switch fails the result and is marked red.
     * Both checks always run, so field errors and the switch error can appear together. Only when
     * everything passes does the transaction start with the current texts, and the progress dialog
     * then shows the style's loading message.
     */
    @Override
    public void validateUserInput(PaymentPageStyle paymentStyle) {
        boolean isValid = SepaInputValidator.validateSepaUserInput(validatorListener, firstNameInput.getText().toString(),
                lastNameInput.getText().toString(), ibanInput.getText().toString(), paymentStyle);
        if (!agreementSwitch.isChecked()) {
            isValid = false;
            showAgreementError();
        }
        if (isValid) {
            // The IBAN is sent exactly as it appears in the field, including the formatting the
            // watcher applied.
            sepaPresenter.makeTransaction(activity, false, firstNameInput.getText().toString(),
                    lastNameInput.getText().toString(), ibanInput.getText().toString());
            showProgressDialog(paymentStyle.loadingDialogMessageText);
        }
    }
}
