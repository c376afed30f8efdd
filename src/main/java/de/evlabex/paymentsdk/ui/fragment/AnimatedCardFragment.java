/*
 * Shows the animated card payment form: a card preview that flips between front and back, above a
 * set of input fields, both driven by a card presenter. onCreate builds the presenter from the
 * fragment arguments, and onCreateView asks it to set up the UI; setupWholeUI and
 * setupSecurityCodeOnlyUI then inflate the component layout into the activity's fragment wrapper,
 * wire the text watchers and buttons, and apply the page style. Most view callbacks forward
 * presenter requests to the input component, the preview, or both. On pay, input is checked by
 * CardInputValidator; errors and focus moves come back through a listener, and valid input is
 * normalized and passed to makeTransaction.
 */
package de.evlabex.paymentsdk.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.EvlabexErrorCode;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.helpers.CardScannerHelper;
import de.evlabex.paymentsdk.helpers.card.CardType;
import de.evlabex.paymentsdk.helpers.validator.CardInputValidator;
import de.evlabex.paymentsdk.helpers.validator.CardInputValidatorResponseListener;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import de.evlabex.paymentsdk.ui.presenter.BasePresenter;
import de.evlabex.paymentsdk.ui.presenter.CardPresenter;
import de.evlabex.paymentsdk.ui.presenter.CardPresenterImpl;
import de.evlabex.paymentsdk.ui.view.AnimatedCardView;
import de.evlabex.paymentsdk.ui.view.CardView;
import de.evlabex.paymentsdk.ui.widgets.cardform.animated.AnimatedCardComponent;
import de.evlabex.paymentsdk.ui.widgets.cardform.animated.CardInputDataComponent;

import java.util.Set;

public class AnimatedCardFragment extends UIFragment implements AnimatedCardView, CardView {

    private LinearLayout cardComponentWrapper;

    private AnimatedCardComponent animatedCardComponent;
    private CardInputDataComponent cardInputDataComponent;

    private ImageView scanCardIcon;
    private TextView scanCardLabel;

    private View scanCardWrapper;

    private CardPresenter cardPresenter;

    /**
     * Routes validator results back into the form. Each error goes to the matching setError
     * method. Each focus request first turns the card to the face that shows that field, then
     * focuses the input.
     */
    private CardInputValidatorResponseListener validatorResponseListener = new CardInputValidatorResponseListener() {
        @Override
        public void onErrorCardHolder(int errorMessage) {
            setErrorCardHolder(errorMessage);
        }

        @Override
        public void onErrorCardNumber(int errorMessage) {
            setErrorCardNumber(errorMessage);
        }

        @Override
        public void onErrorExpDate(int errorMessage) {
            setErrorExpDate(errorMessage);
        }

        @Override
        public void onErrorSecurityCode(int errorMessage) {
            setErrorSecurityCode(errorMessage);
        }

        @Override
        public void requestFocusCardHolder() {
            animateCardFront();
            cardInputDataComponent.getCardHolder().requestFocus();
        }

        @Override
        public void requestFocusCardNumber() {
            animateCardFront();
            cardInputDataComponent.getCardNumber().requestFocus();
        }

        @Override
        public void requestFocusExpDate() {
            animateCardFront();
            cardInputDataComponent.getExpDate().requestFocus();
        }

        @Override
        public void requestFocusSecurityCode() {
            // The security code is on the back face, so the card flips to the back before
            // focusing. animateCardBack also revalidates holder and expiry at this point.
            animateCardBack();
            cardInputDataComponent.getSecurityCode().requestFocus();
        }
    };

    /**
     * The bundle keys must match the ones read in initFromArguments. Keeping the values in the
     * arguments means they are still there when the fragment is recreated.
     */
    public static AnimatedCardFragment newInstance(PaymentPageStyle style, PaymentPageStyle defaultStyle, EvlabexPayment payment, String locale) {
        Bundle args = new Bundle();

        args.putSerializable("TAG_STYLE", style);
        args.putSerializable("TAG_DEFAULT_STYLE", defaultStyle);
        args.putSerializable("TAG_PAYMENT", payment);
        args.putString("TAG_LOCALE", locale);

        AnimatedCardFragment fragment = new AnimatedCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter has to exist before onCreateView, which calls setupUI on it.
        initFromArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a PaymentActivity. activity and progressDialog are set
        // before setupUI because the setup, cancel and transaction paths use them.
        activity = (PaymentActivity) getActivity();
        progressDialog = new ProgressDialog(activity);
        // The setup methods add their views to the activity's paymentsdk_fragment_wrapper, which
        // they find through getActivity(). They do not add them to the view that
        // super.onCreateView returns.
        cardPresenter.setupUI();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void applyTypeface(Typeface font) {
        // Needs inflateCardComponent to have run first, because payButton, scanCardLabel and
        // cardInputDataComponent are only assigned there.
        payButton.setTypeface(font);
        orderTotalLabel.setTypeface(font);
        scanCardLabel.setTypeface(font);
        cardInputDataComponent.applyCustomFont(font);
    }

    @Override
    public void adjustUnknownCardNumber(String cardNumber, Set<CardType> types) {
        cardInputDataComponent.adjustUnknownCardNumber(cardNumber, types);
        // A number whose type is not known yet gets the component's adjustment, and the preview
        // gets the background for an empty number.
        animatedCardComponent.updateBackgroundImage(false);
    }

    @Override
    public void animateCard() {
        animatedCardComponent.animateCard();
    }

    @Override
    public void animateCardBack() {
        animatedCardComponent.animateCardBack();
        // Turning to the back means the user has left the front fields. Holder and expiry are
        // checked here so their errors show before the security code is entered.
        cardPresenter.validateCardHolder(cardInputDataComponent.getCardHolderAsText());
        cardPresenter.validateCardExpDate(cardInputDataComponent.getExpDateAsText());
    }

    @Override
    public void animateCardFront() {
        animatedCardComponent.animateCardFront();
    }

    @Override
    public void appendSlashToExpDate(boolean atEnd) {
        cardInputDataComponent.appendSlashToExpDate(atEnd);
        animatedCardComponent.appendSlashToExpDate(atEnd);
    }

    @Override
    public void cancelPayment() {
        if (activity != null) {
            activity.cancelPayment();
        }
    }

    @Override
    public void cardHolderClearError() {
        cardInputDataComponent.cardHolderClearError();
    }

    @Override
    public void cardNumberComplete(boolean isDateValid) {
        // The form moves on to the expiry field only when the presenter reports isDateValid as
        // true. Otherwise focus stays where it is.
        if (isDateValid) {
            cardInputDataComponent.showExpirationDateField();
        }
    }

    @Override
    public void cardNumberInvalid() {
        cardInputDataComponent.cardNumberSetErrorColor();
    }

    @Override
    public void cardNumberSetDefaultColor() {
        cardInputDataComponent.cardNumberSetDefaultColor();
    }

    @Override
    public void cardNumberSetText(String cardNumber) {
        cardInputDataComponent.cardNumberSetText(cardNumber);
    }

    @Override
    public void disablePayButton() {
        if (payButton != null) {
            payButton.setEnabled(false);
        }
    }

    @Override
    public void expDateClearError() {
        cardInputDataComponent.expDateSetClearError();
    }

    @Override
    public void expDateComplete() {
        cardInputDataComponent.showSecurityCodeField();
    }

    @Override
    public void expDateSetDate(String expDate) {
        cardInputDataComponent.expDateSetDate(expDate);
    }

    @Override
    public void formatCardNumber(String cardNumber, int[] blockSizes) {
        cardInputDataComponent.formatCardNumber(cardNumber, blockSizes);
        // The preview background follows whether any digits were typed. For example, "" passes
        // false and "4" passes true.
        animatedCardComponent.updateBackgroundImage(cardNumber.length() > 0);
    }

    @Override
    public void hideAmount() {
        hideAmountLabels();
    }

    @Override
    public void hideCardHolderField() {
    }

    @Override
    public void hideCardNumberField() {
    }

    @Override
    public void hideScanButton() {
        // The lookup runs inside cardComponentWrapper, so it works only after inflateCardComponent
        // has run.
        cardComponentWrapper.findViewById(R.id.paymentsdk_scan_card_wrapper).setVisibility(View.GONE);
    }

    @Override
    public void initDatePicker(PaymentPageStyle style) {

    }

    @Override
    public void invokeSilentPayment() {
        // A silent payment passes true and nulls for holder, expiry, code and number. No form
        // input is read, and no progress dialog is shown here.
        cardPresenter.makeTransaction(activity, true, null, null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 123 must match the one startScanner uses. For that code, resultCode is not
        // checked: only non-null data that CardScannerHelper recognises as a scan result reaches
        // the presenter. All other codes fall through to the default handling.
        if (requestCode == 123) {
            if (data != null && CardScannerHelper.isCardScannerResult(data)) {
                CardScannerHelper.CardScannerDataBundle bundle = CardScannerHelper.getCardScannerData(data);
                cardPresenter.onCardScannerResponse(bundle);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onErrorParentTransactionIDNotSet() {
    }

    @Override
    public void secCodeComplete() {
        cardInputDataComponent.showCardHolderField();
    }

    @Override
    public void secCodeSetText(String securityCode) {
        cardInputDataComponent.secCodeSetText(securityCode);
    }

    @Override
    public void securityCodeClearError() {
        cardInputDataComponent.securityCodeClearError();
    }

    @Override
    public void selectCardHolder() {
        cardInputDataComponent.showCardHolderField();
    }

    @Override
    public void selectCardNumber() {
        cardInputDataComponent.showCardNumberField();
    }

    @Override
    public void selectExpDate() {
        cardInputDataComponent.showExpirationDateField();
    }

    @Override
    public void selectSecurityCode() {
        cardInputDataComponent.showSecurityCodeField();
    }

    @Override
    public void setErrorCardHolder(int errorResId) {
        cardInputDataComponent.setErrorCardHolder(errorResId);
    }

    @Override
    public void setErrorCardNumber(int errorResId) {
        cardInputDataComponent.setErrorCardNumber(errorResId);
    }

    @Override
    public void setErrorExpDate(int errorResId) {
        cardInputDataComponent.setErrorExpDate(errorResId);
    }

    @Override
    public void setErrorSecurityCode(int errorResId) {
        cardInputDataComponent.setErrorSecurityCode(errorResId);
    }

    @Override
    public void setIconForCardNumber(int drawableRes) {
        animatedCardComponent.updateCardTypeIcon(drawableRes);
    }

    @Override
    public void setLengthForSecurityCodeField(int length) {
        cardInputDataComponent.setLengthForSecurityCodeField(length);
    }

    @Override
    public void setSecurityCodeIsRequired(boolean isRequired) {
        cardInputDataComponent.setIsSecCodeFieldVisible(isRequired);
    }

    @Override
    public void setupSecurityCodeOnlyUI(PaymentPageStyle style, PaymentPageStyle defaultStyle) {
        // Security-code-only mode builds the input component with securityCodeOnly true, hides the
        // other fields on both components, and binds no scan click.
        inflateCardComponent(true);
        initTextWatchers();
        bindPayButtonClick();

        cardInputDataComponent.hideFields();
        animatedCardComponent.hideFields();

        // Asks the presenter whether to show a masked card number. When it does, the presenter
        // calls back into showMaskedCardNumber, which puts it on the preview.
        cardPresenter.checkIfShowMaskedCardNumber();
        bindPayButtonClick();

        // The Handler is bound to the calling thread's looper. After 1500 ms it asks the presenter
        // to select the security code field, once the layout and card animation have had time to
        // settle.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cardPresenter.securityCodeFieldSelected();
            }
        }, 1500);

        // The style is applied last because it styles views that exist only after inflation.
        applyPageStyle(style, defaultStyle);
    }

    @Override
    public void setupWholeUI(PaymentPageStyle style, PaymentPageStyle defaultStyle) {
        inflateCardComponent(false);
        initTextWatchers();
        bindPayButtonClick();
        // Only the full form binds the scan click. The wrapper stays hidden, however, when
        // CardScannerHelper reports that the scan button should be hidden.
        bindScanButtonClick();

        applyPageStyle(style, defaultStyle);
    }

    @Override
    public void showMaskedCardNumber(String maskedCardNumber) {
        animatedCardComponent.showMaskedCardNumber(maskedCardNumber);
    }

    @Override
    public void showProgressDialog(int msg) {
        // msg is a string resource id. The dialog is indeterminate and cannot be cancelled, so it
        // blocks the form until something dismisses it.
        progressDialog.setMessage(getResources().getString(msg));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void showScanButton() {
        // Showing the button is skipped when CardScannerHelper says it must stay hidden, matching
        // the check in inflateCardComponent.
        if (!CardScannerHelper.hideScanButton()) {
            cardComponentWrapper.findViewById(R.id.paymentsdk_scan_card_wrapper).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startScanner(String locale) {
        Intent scanIntent = CardScannerHelper.createCardScannerIntent(activity, locale);
        // The result comes back through onActivityResult under the same request code, 123.
        startActivityForResult(scanIntent, 123);
    }

    @Override
    public void updateCardHolderLabel() {
        animatedCardComponent.updateCardHolderLabel(cardInputDataComponent.getCardHolderAsText());
    }

    @Override
    public void updateCardNumberLabel() {
        animatedCardComponent.updateCardNumberLabel(cardInputDataComponent.getCardNumberAsText());
    }

    @Override
    public void updateCardTypeIcon(int drawableRes) {
        animatedCardComponent.updateCardTypeIcon(drawableRes);
    }

    @Override
    public void updateExpDate(String expDate) {
        cardInputDataComponent.updateExpDate(expDate);
    }

    @Override
    public void updateExpDateLabel() {
        animatedCardComponent.updateExpDateLabel(cardInputDataComponent.getExpDateAsText());
    }

    @Override
    public void updateSecurityCodeHint(CardType cardType) {
        // The hint is taken from the card type's resource id. The CharSequence from getText is
        // cast to String, so that resource must be plain, unstyled text.
        cardInputDataComponent.setSecurityCodeHintText((String) getContext().getText(cardType.getSecurityCodeHintId()));
    }

    @Override
    public void updateSecurityCodeLabel() {
        animatedCardComponent.updateSecurityCodeLabel(cardInputDataComponent.getSecurityCodeAsText());
    }

    @Override
    public void validateUserInput(PaymentPageStyle style, boolean securityCodeOnly, boolean cardHolderRequired) {
        // The validator gets the raw field texts, the page style, the mode flags and the field
        // that has focus. It reports each problem through validatorResponseListener and returns
        // whether the whole input is valid.
        boolean isValid = CardInputValidator.validateCardUserInput(
                cardInputDataComponent.getCardHolder().getText().toString(),
                style,
                cardInputDataComponent.getCardNumber().getText().toString(),
                cardInputDataComponent.getExpDate().getText().toString(),
                cardInputDataComponent.getSecurityCode().getText().toString(),
                securityCodeOnly,
                validatorResponseListener,
                true, getCurrentFocusHolder(),
                cardHolderRequired
        );

        if (isValid) {
            String cardHolder = cardInputDataComponent.getCardHolderAsText();
            // Every "/" becomes "/20" to expand the year. For example, "12/25" becomes "12/2025".
            String exp = cardInputDataComponent.getExpDateAsText().replace("/", "/20");
            String securityCode = cardInputDataComponent.getSecurityCodeAsText();
            // All whitespace is removed from the number. For example, "4111 1111 1111 1111"
            // becomes "4111111111111111".
            String cardNumber = cardInputDataComponent.getCardNumberAsText().trim().replaceAll("\\s+", "");

            cardPresenter.makeTransaction(activity, false, cardHolder, exp, securityCode, cardNumber);
            // The dialog opens just after makeTransaction is called. Its message is the string
            // resource id stored in the style.
            showProgressDialog(style.loadingDialogMessageText);
        }
    }

    private void inflateCardComponent(boolean securityCodeOnly) {
        // The layout is inflated with attachToRoot false so it takes its layout params from the
        // wrapper, and is then added explicitly. The wrapper must be a FrameLayout, or the cast
        // fails.
        FrameLayout view = (FrameLayout) getActivity().findViewById(R.id.paymentsdk_fragment_wrapper);
        View inflatedView = LayoutInflater.from(getActivity())
                .inflate(R.layout.paymentsdk_widget_animated_card_component, view, false);
        view.addView(inflatedView);
        cardComponentWrapper = inflatedView.findViewById(R.id.paymentsdk_w_animated_component_wrapper);

        payButton = inflatedView.findViewById(R.id.paymentsdk_pay);
        payButtonWrapper = inflatedView.findViewById(R.id.paymentsdk_pay_wrapper);

        // Both components are built in code with the presenter, so their input events go straight
        // to it. They are added to the wrapper preview first, inputs second.
        animatedCardComponent = new AnimatedCardComponent(getContext(), cardPresenter);
        cardInputDataComponent = new CardInputDataComponent(getContext(), cardPresenter, securityCodeOnly);

        animatedCardComponent.setGravity(Gravity.CENTER_HORIZONTAL);
        cardInputDataComponent.setGravity(Gravity.CENTER_HORIZONTAL);

        cardComponentWrapper.addView(animatedCardComponent);
        cardComponentWrapper.addView(cardInputDataComponent);

        scanCardIcon = inflatedView.findViewById(R.id.paymentsdk_scan_card_icon);
        scanCardLabel = inflatedView.findViewById(R.id.paymentsdk_scan_card_label);
        scanCardWrapper = inflatedView.findViewById(R.id.paymentsdk_scan_card_wrapper);

        // A build without a card scanner never shows the scan button.
        if (CardScannerHelper.hideScanButton()) {
            inflatedView.findViewById(R.id.paymentsdk_scan_card_wrapper).setVisibility(View.GONE);
        }

        // Hands the inflated view to the inherited binders, which set up the remaining shared
        // views such as the amount label.
        bindViews(inflatedView);
        bindAmountLabel(inflatedView);
    }

    private void applyPageStyle(PaymentPageStyle style, PaymentPageStyle defaultStyle) {
        // Custom style resources that cannot be found end the activity with ERROR_CODE_GENERAL.
        // setCustomFont still runs after that.
        try {
            setTextWithFallback(payButton, style.payButtonText, defaultStyle.payButtonText);
            setTextWithFallback(scanCardLabel, style.scanButtonText, defaultStyle.scanButtonText);

            applyLayoutStyle(style);
            applyComponentStyle(style);

        } catch (Resources.NotFoundException ex) {
            activity.finishActivity(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_GENERAL, getString(R.string.paymentsdk_msg_custom_style_error)));
        }
        setCustomFont(style.fontPath);
    }

    private void applyComponentStyle(PaymentPageStyle pageStyle) {
        // NOT_SET leaves that color unchanged. The scan label uses its text color for the hint as
        // well.
        applyTextColors(payButton, pageStyle.payButtonTextColor, PaymentPageStyle.NOT_SET);
        applyTextColors(scanCardLabel, pageStyle.scanButtonTextColor, pageStyle.scanButtonTextColor);
        applyTextColors(orderTotalLabel, pageStyle.toolbarTextColor, PaymentPageStyle.NOT_SET);
        applyTextColors(amountLabel, pageStyle.toolbarTextColor, PaymentPageStyle.NOT_SET);

        cardInputDataComponent.applyStyle(pageStyle);

    }

    private void applyLayoutStyle(PaymentPageStyle pageStyle) {
        updateBackButtonColor();
        applyScanIconTint(pageStyle);
        setViewBackground(payButtonWrapper, pageStyle.payButtonBackgroundResourceId);
        setViewBackground(orderTotalWrapper, pageStyle.toolbarResourceId);
        // The background goes on the activity's fragment wrapper, which contains the inflated
        // view, not on the inflated view itself.
        setViewBackground(getActivity().findViewById(R.id.paymentsdk_fragment_wrapper), pageStyle.backgroundResourceId);
    }

    private void applyScanIconTint(PaymentPageStyle style) {
        int color = style.scanButtonTextColor;
        // NOT_SET means no scan color was set, so black is used.
        if (color == PaymentPageStyle.NOT_SET) {
            color = getResources().getColor(R.color.paymentsdk_color_black);
        }
        // The tint is applied to the icon's background drawable. SRC_ATOP paints the color over
        // the drawable's visible pixels, and an icon without a background is left untouched.
        Drawable drawable = scanCardIcon.getBackground();
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Creates and initializes presenter with style values from the fragment arguments.
     */
    private void initFromArguments() {
        // These keys must match those written in newInstance.
        PaymentPageStyle style = (PaymentPageStyle) getArguments().getSerializable("TAG_STYLE");
        PaymentPageStyle defaultStyle = (PaymentPageStyle) getArguments().getSerializable("TAG_DEFAULT_STYLE");
        EvlabexPayment payment = (EvlabexPayment) getArguments().getSerializable("TAG_PAYMENT");
        String locale = getArguments().getString("TAG_LOCALE");

        // The presenter receives this fragment as its view. It is also stored through setPresenter
        // so that BaseFragment.onDestroy can cancel the payment.
        cardPresenter = new CardPresenterImpl(this);
        setPresenter((BasePresenter) cardPresenter);
        // init receives the style, default style, payment and locale that the setup paths later
        // use.
        cardPresenter.init(style, defaultStyle, payment, locale);
    }

    private void bindPayButtonClick() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardPresenter.onPayButtonClicked();
            }
        });
    }

    private void bindScanButtonClick() {
        // The listener is on the whole wrapper, so tapping either the icon or the label starts the
        // scan.
        scanCardWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardPresenter.onScanButtonClicked();
            }
        });
    }

    private void initTextWatchers() {
        cardInputDataComponent.initializeTextChangedListeners();
    }

    /**
     * Fields are checked in the order holder, number, expiry, code. When none has focus, the
     * result is CARD_NUMBER.
     */
    private CardInputValidator.CURRENT_FOCUS_HOLDER getCurrentFocusHolder() {
        CardInputValidator.CURRENT_FOCUS_HOLDER currentFocusHolder = CardInputValidator.CURRENT_FOCUS_HOLDER.CARD_NUMBER;
        if (cardInputDataComponent.getCardHolder().hasFocus()) {
            currentFocusHolder = CardInputValidator.CURRENT_FOCUS_HOLDER.CARD_HOLDER;
        } else if (cardInputDataComponent.getCardNumber().hasFocus()) {
            currentFocusHolder = CardInputValidator.CURRENT_FOCUS_HOLDER.CARD_NUMBER;
        } else if (cardInputDataComponent.getExpDate().hasFocus()) {
            currentFocusHolder = CardInputValidator.CURRENT_FOCUS_HOLDER.EXP_DATE;
        } else if (cardInputDataComponent.getSecurityCode().hasFocus()) {
            currentFocusHolder = CardInputValidator.CURRENT_FOCUS_HOLDER.SEC_CODE;
        }
        return currentFocusHolder;
    }

}
