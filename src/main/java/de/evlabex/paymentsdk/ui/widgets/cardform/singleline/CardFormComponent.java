/*
 * Implements a single-line card entry widget that places a card number form, an expiration date
 * form and a security code form side by side in a horizontal scroll view. All three forms share
 * one CardFormComponentState and one presenter with this component. Construction inflates the
 * layout, builds and wires the sub-forms, and tells the presenter the UI is ready after the first
 * usable layout pass. From then on, the presenter drives which form is shown through the public
 * show, hide and focus methods. The component moves focus backwards across fields on delete, keeps
 * the cursor in view while scrolling, and runs the card scan round trip through a local broadcast.
 */
package de.evlabex.paymentsdk.ui.widgets.cardform.singleline;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.evlabex.paymentsdk.EvlabexCardFormFragment;
import de.evlabex.paymentsdk.EvlabexInputFormsStateChangedListener;
import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.helpers.CardFormComponentState;
import de.evlabex.paymentsdk.helpers.CardScannerHelper;
import de.evlabex.paymentsdk.helpers.DeletePressedListener;
import de.evlabex.paymentsdk.helpers.card.CardType;
import de.evlabex.paymentsdk.helpers.card.CardTypeUtil;
import de.evlabex.paymentsdk.helpers.ui.AnimationHelper;
import de.evlabex.paymentsdk.helpers.ui.UIHelper;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.tracker.TrackerProvider;
import de.evlabex.paymentsdk.ui.activity.CardScannerActivity;
import de.evlabex.paymentsdk.ui.presenter.CardComponentPresenter;
import de.evlabex.paymentsdk.ui.presenter.CardComponentPresenterImpl;
import de.evlabex.paymentsdk.ui.widgets.CatchDeleteEditText;
import de.evlabex.paymentsdk.ui.widgets.FlipAnimation;

import java.util.Locale;
import java.util.Set;

/**
 * Delete presses inside any sub-form arrive here through the DeletePressedListener callbacks,
 * because setupDeleteListeners registers this component with all three forms.
 */
public class CardFormComponent extends RelativeLayout implements DeletePressedListener {

    /**
     * The scan button area. It is clickable, is hidden when the scanner is disabled or in
     * security-code-only mode, and is tinted through scanCardIcon's background.
     */
    private View scanCardWrapper;

    private LinearLayout formParent;

    private LinearLayout formContainer;

    private ImageView scanCardIcon;

    /**
     * Language code set by setLocale and passed to the scanner activity as TAG_LOCALE. It is null
     * until setLocale is called.
     */
    private String locale;

    private CardForm cardForm;

    private ExpirationDateForm expirationDateForm;

    private SecurityCodeForm securityCodeForm;

    private HorizontalScrollView scrollView;

    private CardComponentPresenter presenter;

    private int textSizeDp;

    /**
     * Shared with every sub-form and the presenter. The component, the forms and the presenter all
     * read and change it, for example the card type, the validity flags and whether view changes
     * animate.
     */
    private CardFormComponentState state;
    /**
     * The last icon flip that was started. It is null until the first animated icon swap, and it
     * is kept so that a flip still running in the opposite direction can be finished first.
     */
    private FlipAnimation flipAnimation;
    private View cardNumberWrapper;
    /**
     * Font size in sp set through setCustomTextSize. INPUT_UNSPECIFIED means the default size is
     * in use.
     */
    private int customTextSize = EvlabexCardFormFragment.INPUT_UNSPECIFIED;

    /**
     * Constructors without explicit card data leave state null, so initView creates the default
     * state and presenter.
     */
    public CardFormComponent(Context context) {
        super(context);
        initView(null);
    }

    public CardFormComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CardFormComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public CardFormComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    /**
     * State and presenter are assigned before initView, because initView hands both to every
     * sub-form and reads the state's flags. The sixth state argument, security-code-only, is true
     * exactly when a token is supplied.
     */
    public CardFormComponent(Context context, Set<CardType> supportedCardTypes, boolean requestFocus, String token, String maskedNumber, String expDate, String cardBrand, boolean hideCardIcon) {
        super(context);
        state = new CardFormComponentState(requestFocus, cardBrand, maskedNumber, token, expDate,
                token != null, supportedCardTypes, hideCardIcon);
        presenter = new CardComponentPresenterImpl(this);
        initView(null);
    }

    /**
     * Treats the argument as a color resource id and resolves it against the current resources.
     */
    private int resolveColor(int colorID) {
        return getResources().getColor(colorID);
    }

    /**
     * Receives the local broadcast sent after a scan and hands the scanned data to the card form.
     * It then unregisters itself, so each registration made in onScanButtonClicked delivers at
     * most one result.
     */
    private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "E_EVLABEX_SCAN_EVENT":
                    CardScannerHelper.CardScannerDataBundle scanData = (CardScannerHelper.CardScannerDataBundle)intent.getSerializableExtra(CardScannerHelper.TAG_RESULT_DATA);
                    cardForm.onScanResult(scanData);

                    unregisterScanReceiver();
                    break;
                default:
                    break;
            }
        }
    };

    private void setupScanButton() {
        showScanButton();
        scanCardWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onScanButtonClicked();
            }
        });
    }

    /**
     * Pushes the given resources, already switched to the chosen locale by setLocale, into the
     * card number and expiration date forms.
     */
    private void applyLocale(Resources resources) {
        cardForm.updateLocales(resources);
        expirationDateForm.updateLocales(resources);
    }

    private void initView(AttributeSet attrs) {
        // Built from a layout or the context alone, the component gets no state or presenter: it
        // starts as a new card form with the defaults.
        if (state == null) {
            state = new CardFormComponentState(false, null, null, null, null, false, null, false);
            presenter = new CardComponentPresenterImpl(this);
        }
        // Inflation attaches the layout to this view. bindViews depends on it, and the sub-forms
        // need formParent from bindViews before they can be built.
        inflate(getContext(), R.layout.paymentsdk_widget_card_form_component, this);

        bindViews();

        // The card form gets formParent as well as the shared state and presenter. The card number
        // wrapper it contains is looked up here for the initial focus handling below.
        cardForm = new CardForm(getContext(), state, presenter, formParent);
        cardNumberWrapper = cardForm.findViewById(R.id.paymentsdk_cc_form_cc_wrapper);
        expirationDateForm = new ExpirationDateForm(getContext(), state, presenter);
        securityCodeForm = new SecurityCodeForm(getContext(), state, presenter);

        cardForm.setLayoutTransition(AnimationHelper.getLayoutTransition());
        expirationDateForm.setLayoutTransition(AnimationHelper.getLayoutTransition());
        // The security code form uses a transition with a slower appearing animation, unlike the
        // other two forms.
        securityCodeForm.setLayoutTransition(AnimationHelper.getLayoutTransitionWithSlowerAppearing());

        formParent.addView(cardForm);
        formParent.addView(expirationDateForm);
        formParent.addView(securityCodeForm);

        // When the caller did not ask for focus, focus is parked on a wrapper rather than on an
        // input. In security-code-only mode that is the security code wrapper; otherwise the card
        // number wrapper is made focusable for this purpose. The expiration date and security code
        // fields are cleared of focus either way.
        if (!state.isRequestFocus()) {
            if (state.isSecurityCodeOnly()) {
                securityCodeForm.securityCodeWrapperRequestFocus();
            } else {
                cardNumberWrapper.setFocusableInTouchMode(true);
                cardNumberWrapper.setFocusable(true);
                cardNumberWrapper.requestFocus();
            }

            expirationDateForm.clearFocus();
            securityCodeForm.securityCodeClearFocus();
        }

        // Listeners are attached only after all three forms exist, because several of these
        // handlers act across forms.
        setupFocusListeners();
        setupTouchListeners();
        setupEditorActionListeners();
        setupTextChangedListeners(state.isSecurityCodeOnly());
        setupDeleteListeners();

        if (!CardScannerHelper.hideScanButton()) {
            setupScanButton();
        }

        if (state.isSecurityCodeOnly()) {
            setupSecurityCodeOnly();
        }

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs on every layout pass until the component has been laid out with a
                // positive width or the form is security-code-only. The listener then removes
                // itself, so onUIInitialized fires once.
                if (getWidth() > 0 || state.isSecurityCodeOnly()) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    presenter.onUIInitialized();
                }
            }
        });

        disableScrollViewTouch();
        computeTextSizeDp();
    }

    /**
     * The flag tells the expiration date form whether to apply the color. The hint and text color
     * setters pass opposite values, so the expiration date shows the hint color in
     * security-code-only mode and the text color otherwise.
     */
    private void setExpirationDateColor(boolean shouldChangeTextColor, int textColor) {
        expirationDateForm.setExpirationDateCustomColor(shouldChangeTextColor, textColor);
    }

    private void computeTextSizeDp() {
        // INPUT_UNSPECIFIED means no custom size, which falls back to 14 sp. The result is the
        // left-edge margin used when scrolling after a delete.
        textSizeDp = (int) UIHelper.convertSpToDp(customTextSize == EvlabexCardFormFragment.INPUT_UNSPECIFIED ? 14 : customTextSize, getContext());
    }

    // The scroll view is moved programmatically only; user touches are consumed.
    private void disableScrollViewTouch() {
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Registers this component for delete events in all three forms, which routes them to
     * onDeletePressed and onDeletePressedNonEmpty.
     */
    private void setupDeleteListeners() {
        cardForm.setCatchDeleteListener(this);
        expirationDateForm.setCatchDeleteListeners(this);
        securityCodeForm.setCatchDeleteListener(this);
    }

    private void bindViews() {
        formParent = (LinearLayout) findViewById(R.id.paymentsdk_cc_form_parent);

        // Changes to formParent's children, such as forms appearing or disappearing, animate with
        // the shared layout transition.
        formParent.setLayoutTransition(AnimationHelper.getLayoutTransition());

        formContainer = (LinearLayout) findViewById(R.id.paymentsdk_cc_form_container);
        scrollView = (HorizontalScrollView) findViewById(R.id.paymentsdk_cc_form_scrollview);

        scanCardWrapper = findViewById(R.id.paymentsdk_scan_card_wrapper);
        scanCardIcon = (ImageView) findViewById(R.id.paymentsdk_scan_card_icon);

        // Applies the default black tint at bind time. setCustomTextColor may replace it later.
        tintScanButton();
    }

    /**
     * Animation is turned off while the saved card data is restored, so every field takes its
     * final look at once, and then turned back on for later changes. The scan button is hidden
     * because no card number is entered in this mode.
     */
    private void setupSecurityCodeOnly() {
        state.setAnimateViews(false);
        cardForm.restoreFromState();
        expirationDateForm.setupSecurityCodeOnlyUI();
        prepareSecurityCodeLabel();

        showAllCardFields();
        state.setAnimateViews(true);

        scanCardWrapper.setVisibility(GONE);
    }

    private void showAllCardFields() {
        cardForm.showAllFields();
    }

    private void setupTouchListeners() {
        // A tap released in the expiration date or security code fields collapses the card number
        // form, but only once the card number is valid. Returning false lets the touched field
        // still handle the event as usual.
        OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (state.isCardNumberValid()) {
                        hideCardNumberForm();
                    }
                }

                return false;
            }
        };

        expirationDateForm.setupOnTouchListeners(touchListener);
        securityCodeForm.setupOnTouchListener(touchListener);
    }

    private void setupFocusListeners() {
        cardForm.setupFocusListener();
        expirationDateForm.setupFocusListeners();
        securityCodeForm.setupFocusListener();
    }

    private void setupEditorActionListeners() {
        cardForm.setupEditorActionListener();
        expirationDateForm.setupEditorActionListeners();
    }

    private void hideCardNumberForm() {
        cardForm.hideCardNumberForm();
    }

    /**
     * Tints the icon's background with SRC_ATOP, so the drawable's shape is kept and its color is
     * replaced. Nothing happens when the icon has no background.
     */
    private void tintScanButton() {
        Drawable drawable = scanCardIcon.getBackground();
        if (drawable != null) {
            drawable.setColorFilter(getResources().getColor(R.color.paymentsdk_color_black), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Listens only for the scan event action that scanResultReceiver handles.
     */
    private void registerScanReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("E_EVLABEX_SCAN_EVENT");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(scanResultReceiver, filter);
    }

    /**
     * An IllegalArgumentException raised while unregistering is reported to the tracker instead of
     * being thrown.
     */
    private void unregisterScanReceiver() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(scanResultReceiver);
        } catch (IllegalArgumentException e) {
            TrackerProvider.trackException(e);
        }
    }

    /**
     * textColor is a color resource id that resolveColor resolves, except for NOT_SET, which is
     * replaced first. The tint is skipped when the icon has no background.
     */
    private void setScanButtonColor(int textColor) {
        if (textColor == PaymentPageStyle.NOT_SET) {
            textColor = getResources().getColor(R.color.paymentsdk_color_black);
        }

        Drawable drawable = scanCardIcon.getBackground();

        int color = resolveColor(textColor);
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * In security-code-only mode the card number and expiration date come from the state and get
     * no text listeners. Only the security code field reacts to typing.
     */
    private void setupTextChangedListeners(boolean isSecurityCodeOnly) {
        if (!isSecurityCodeOnly) {
            cardForm.setupTextChangedListener();
            expirationDateForm.setupTextChangedListeners();
        }

        securityCodeForm.setupTextChangedListener();
    }

    public boolean areCardDataValid() {
        return state.areCardDataValid();
    }

    public void cardNumberRequestFocus() {
        cardForm.cardNumberRequestFocus();
    }

    /**
     * Animation is disabled so that clearing and re-showing the card number form happen at once.
     * The state is reset only after the forms are cleared and the card number form is shown again,
     * and animation is re-enabled last.
     */
    public void clearAllFields() {
        state.setAnimateViews(false);
        cardForm.clearAllFields();
        expirationDateForm.clearAllFields();
        securityCodeForm.clearAllFields();

        showCardNumberForm(true);

        state.resetState();
        state.setAnimateViews(true);
    }

    public void clearSecurityCodeForm() {
        securityCodeForm.clearSecurityCodeForm();
    }

    public void disableCardNumberPadding() {
        cardForm.disableCardNumberPadding();
    }

    public void enableCardNumberPadding() {
        cardForm.enableCardNumberPadding();
    }

    public void fullScrollLeft() {
        scrollView.scrollTo(0, 0);
    }

    /**
     * Returns null while no card type has been detected.
     */
    public String getCardBrand() {
        return state.getCardType() != null ? state.getCardType().getName() : null;
    }

    public String getCardExpirationMonth() {
        return expirationDateForm.getCardExpirationMonth();
    }

    public String getCardExpirationYear() {
        return expirationDateForm.getCardExpirationYear();
    }

    public CardForm getCardForm() {
        return cardForm;
    }

    public String getCardNumber() {
        return cardForm.getCardNumber();
    }

    public String getCardSecurityCode() {
        return securityCodeForm.getCardSecurityCode();
    }

    /**
     * Width of the row that holds the three forms, as opposed to getFullWidth, which measures the
     * outer container. Both are 0 before layout.
     */
    public int getComponentWidth() {
        return formParent.getWidth();
    }

    public ExpirationDateForm getExpirationDateForm() {
        return expirationDateForm;
    }

    /**
     * Chooses the field to focus from what is visible. If the card number label or the expiration
     * wrapper is hidden, focus goes to the card form. Otherwise, if the security code is not
     * visible, it goes to the expiration date. In every other case, including security-code-only
     * mode, it goes to the security code.
     */
    public void getFocus() {
        if (!isSecurityCodeOnly()) {
            if (!cardForm.isCardNumberLabelVisible() || !expirationDateForm.isExpirationDateWrapperVisible()) {
                cardForm.getFocus();
                return;
            } else if (!securityCodeForm.isCardSecurityCodeVisible()) {
                expirationDateForm.getFocus();
                return;
            }
        }

        securityCodeForm.getFocus();
    }

    public int getFullWidth() {
        return formContainer.getWidth();
    }

    public SecurityCodeForm getSecurityCodeForm() {
        return securityCodeForm;
    }

    public CardFormComponentState getState() {
        return state;
    }

    public void hideExpirationDateForm() {
        expirationDateForm.hideExpirationDateForm();
    }

    public void hideScanButton() {
        scanCardWrapper.setVisibility(GONE);
    }

    public void hideSecurityCodeForm() {
        securityCodeForm.hideSecurityCodeForm();
    }

    public void hideSecurityCodeIcon() {
        final ImageView securityCodeIcon = cardForm.getSecurityCodeIcon();

        // A flip still running from the card icon to the security code icon is finished first, so
        // its end state is reached before the reverse swap starts.
        if (state.isAnimateViews() && flipAnimation != null && !flipAnimation.hasEnded() && !flipAnimation.getFromView().equals(securityCodeIcon)) {
            flipAnimation.finish();
        }

        // Acts only while the security code icon is shown. With animation it flips back to the
        // card icon over 300 ms on the icons wrapper; without animation the two visibilities are
        // swapped directly.
        if (securityCodeIcon.getVisibility() == View.VISIBLE) {
            if (state.isAnimateViews()) {
                flipAnimation = new FlipAnimation(300, false);
                flipAnimation.setViews(securityCodeIcon, cardForm.getCardIcon());
                cardForm.getIconsWrapper().startAnimation(flipAnimation);
            } else {
                cardForm.getCardIcon().setVisibility(VISIBLE);
                securityCodeIcon.setVisibility(GONE);
            }
        }
    }

    public boolean isCardSecurityCodeHidden() {
        return securityCodeForm.isCardSecurityCodeHidden();
    }

    public boolean isCardSecurityCodeIconHidden() {
        return cardForm.isCardSecurityCodeIconHidden();
    }

    public boolean isCardSecurityCodeVisible() {
        return securityCodeForm.isCardSecurityCodeVisible();
    }

    public boolean isExpirationDateWrapperVisible() {
        return expirationDateForm.isExpirationDateWrapperVisible();
    }

    public boolean isExpirationMonthShown() {
        return expirationDateForm.isExpirationMonthShown();
    }

    public boolean isSecurityCodeOnly() {
        return state.isSecurityCodeOnly();
    }

    /**
     * Called when delete is pressed in an empty field and moves back one field. Year goes to
     * month, month goes back to the card number, and the security code goes back to the expiration
     * date with the year focused, except in security-code-only mode. Any other focus leaves things
     * unchanged.
     */
    @Override
    public void onDeletePressed() {
        int endPosition;
        CatchDeleteEditText focusedField;

        if (expirationDateForm.getCardExpirationYearView().hasFocus()) {
            expirationDateForm.getCardExpirationMonthView().requestFocus();
            focusedField = expirationDateForm.getCardExpirationMonthView();
            endPosition = expirationDateForm.getCardExpirationMonthView().length();
        } else if (expirationDateForm.getCardExpirationMonthView().hasFocus()) {
            // The presenter adjusts the card type before the card number form is shown again and
            // focused.
            presenter.changeVisaIntoLongVisa();
            showCardNumberForm(true);
            focusedField = cardForm.getCardNumberView();
            endPosition = cardForm.getCardNumberView().length();
        } else if (securityCodeForm.getCardSecurityCodeView().hasFocus()) {
            if (!state.isSecurityCodeOnly()) {
                showExpirationDateForm(true, true);
            }

            return;
        } else {
            return;
        }

        // Puts the cursor at the end of the newly focused field, so the next delete removes its
        // last character.
        focusedField.setSelection(endPosition);
    }

    @Override
    public void onDeletePressedNonEmpty() {
        if (cardForm.getCardNumberView().hasFocus()) {
            String cardNumber = cardForm.getCardNumberView().getText().toString();

            if (cardNumber.endsWith(" ") && cardNumber.length() == cardForm.getCardNumberView().getSelectionEnd()) {
                state.setLastSpaceDeleted(true);
            }

            int position = cardForm.getCardNumberView().getSelectionStart();
            // Converts the cursor's pixel position in the text into its distance in dp from the
            // left edge of the visible scroll area. For example, with textSizeDp 14, cursorX 300
            // px, r.left 290 px and a density of 2, the distance is 5 dp. That is under 14, so the
            // view scrolls to 300 − 28 = 272 px.
            int cursorX = (int) cardForm.getCardNumberView().getLayout().getPrimaryHorizontal(position);
            Rect r = new Rect();

            scrollView.getDrawingRect(r);

            float cursorXdp = UIHelper.convertPixelsToDp(cursorX - r.left, getContext());

            // Keep the cursor visible when it gets too close to the left edge.
            if (cursorXdp < textSizeDp) {
                scrollView.scrollTo(cursorX - (int) UIHelper.convertDpToPixels(textSizeDp, getContext()), 0);
            }
        }
    }

    /**
     * The receiver is registered before the scanner activity starts, so the result broadcast it
     * sends can be received.
     */
    public void onScanButtonClicked() {
        registerScanReceiver();
        Intent intent = new Intent(getContext(), CardScannerActivity.class);
        intent.putExtra("TAG_LOCALE", locale);
        getContext().startActivity(intent);
    }

    public void prepareSecurityCodeLabel() {
        securityCodeForm.prepareSecurityCodeLabel();
    }

    public void securityCodeRequestFocus() {
        securityCodeForm.securityCodeRequestFocus();
    }

    public void selectCardSecurityCode() {
        securityCodeForm.selectCardSecurityCode();
    }

    public void selectExpirationMonth() {
        expirationDateForm.selectExpirationMonth();
    }

    public void setCustomHintColor(int hintColor) {
        cardForm.setCustomHintColor(hintColor);
        expirationDateForm.setCustomHintColor(hintColor);
        securityCodeForm.setCustomHintColor(hintColor);

        ((TextView)findViewById(R.id.paymentsdk_cc_form_cc_number_full)).setHintTextColor(getResources().getColor(hintColor));

        setExpirationDateColor(state.isSecurityCodeOnly(), hintColor);
    }

    public void setCustomTextColor(int textColor) {
        // The text color resource id is stored in the state before the forms and the scan icon are
        // recolored.
        state.setDefaultColorID(textColor);

        cardForm.setCustomTextColor(textColor);
        securityCodeForm.setCustomTextColor(textColor);

        ((TextView)findViewById(R.id.paymentsdk_cc_form_cc_number_full)).setTextColor(getResources().getColor(textColor));

        setExpirationDateColor(!state.isSecurityCodeOnly(), textColor);

        if (!CardScannerHelper.hideScanButton()) {
            setScanButtonColor(textColor);
        }
    }

    public void setCustomTextSize(int fontSize) {
        // customTextSize must be stored before computeTextSizeDp runs, so the scroll margin used
        // after deletes follows the new font size.
        customTextSize = fontSize;
        computeTextSizeDp();
        cardForm.setCustomTextSize(fontSize);
        expirationDateForm.setCustomTextSize(fontSize);
        securityCodeForm.setCustomTextSize(fontSize);
        ((TextView)findViewById(R.id.paymentsdk_cc_form_cc_number_full)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    public void setExpDateFromScanner(String expDate) {
        expirationDateForm.setExpDateFromScanner(expDate);
    }

    /**
     * The shared Resources configuration is switched to the requested locale only while
     * applyLocale reads strings. The previous locale is then restored, so the rest of the app
     * keeps its own language.
     */
    public void setLocale(String locale) {
        this.locale = locale;

        Resources res = getResources();
        Configuration config = res.getConfiguration();

        Locale defLocale = config.locale;

        config.locale = new Locale(locale);
        res.updateConfiguration(config, null);

        applyLocale(res);

        config.locale = defLocale;
        res.updateConfiguration(config, null);
    }

    public void setTextColorForExpirationDateFields() {
        // Copies the card form's current text color to the expiration date fields.
        expirationDateForm.setTextColors(cardForm.getCurrentTextColor());
    }

    public void showCardNumberForm(boolean requestFocus) {
        cardForm.showCardNumberForm(requestFocus);
    }

    public void showExpirationDateForm(boolean requestFocus, boolean focusYear) {
        expirationDateForm.showExpirationDateForm(requestFocus, focusYear);
    }

    public void showScanButton() {
        if (!CardScannerHelper.hideScanButton()) {
            scanCardWrapper.setVisibility(VISIBLE);
        }
    }

    /**
     * The card type must be non-null. A type with no security code skips the field and reports
     * SECURITY_CODE_NOT_REQUIRED to the presenter instead.
     */
    public void showSecurityCodeForm(boolean requestFocus) {
        if (state.getCardType().getSecurityCodeLength() == 0) {
            presenter.onStateChanged(EvlabexInputFormsStateChangedListener.SECURITY_CODE_NOT_REQUIRED);
        } else {
            securityCodeForm.showSecurityCodeForm(requestFocus);
        }
    }

    /**
     * A flip still running from the security code icon back to the card icon is finished first.
     * The swap happens only while the security code icon is gone. The icon and its tag both take
     * the security code drawable for the current card type, so the card type must be set. The swap
     * then animates or flips visibility just as hideSecurityCodeIcon does.
     */
    public void showSecurityCodeIcon() {
        ImageView securityCodeIcon = cardForm.getSecurityCodeIcon();

        if (state.isAnimateViews() && flipAnimation != null && !flipAnimation.hasEnded() && flipAnimation.getFromView().equals(securityCodeIcon)) {
            flipAnimation.finish();
        }

        if (securityCodeIcon.getVisibility() == GONE) {
            securityCodeIcon.setImageResource(CardTypeUtil.getSecurityCodeIcon(state.getCardType().getName()));
            securityCodeIcon.setTag(CardTypeUtil.getSecurityCodeIcon(state.getCardType().getName()));
            if (state.isAnimateViews()) {
                flipAnimation = new FlipAnimation(300, false);
                flipAnimation.setViews(cardForm.getCardIcon(), securityCodeIcon);
                cardForm.getIconsWrapper().startAnimation(flipAnimation);
            } else {
                cardForm.getCardIcon().setVisibility(GONE);
                securityCodeIcon.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Runs only when the card number is empty, the form is not security-code-only and the view is
     * scrolled. It then animates scrollX over 200 ms from the icons wrapper's width down to 0.
     */
    public void smoothScrollLeft() {
        if (cardForm.getCardNumberView().length() == 0 && !state.isSecurityCodeOnly() && scrollView.getScrollX() != 0) {
            ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollX", cardForm.getIconsWrapper().getWidth(), 0);

            animation.setDuration(200).start();
        }
    }
}
