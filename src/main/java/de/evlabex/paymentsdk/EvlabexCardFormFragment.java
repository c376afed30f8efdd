package de.evlabex.paymentsdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.evlabex.paymentsdk.api.models.CardBundle;
import de.evlabex.paymentsdk.helpers.card.CardType;
import de.evlabex.paymentsdk.helpers.card.CardTypeUtil;
import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;
import de.evlabex.paymentsdk.ui.widgets.cardform.singleline.CardFormComponent;

import java.io.Serializable;
import java.util.Set;

/**
 * Provides access to the Card Form component that handles user's card data input, validation (if requested) and
 * later on effortless insertion in the provided payment object model.
 *
 * @see Builder
 * @see EvlabexExtendedCardPayment
 */
@SuppressWarnings("unused")
public class EvlabexCardFormFragment extends Fragment {

    /**
     * Value meaning that no custom text size or color was given.
     */
    public static final int INPUT_UNSPECIFIED = -1;

    /**
     * These are keys into the fragment's argument bundle. KEY_LOCALE is also used for the saved
     * instance state.
     */
    private static final String KEY_TEXT_SIZE          = "KEY_TEXT_SIZE";
    private static final String KEY_TEXT_COLOR         = "KEY_TEXT_COLOR";
    private static final String KEY_HINT_COLOR         = "KEY_HINT_COLOR";
    private static final String KEY_PAYMENT            = "KEY_PAYMENT";
    private static final String KEY_HIDE_CARD_ICON     = "KEY_HIDE_CARD_ICON";
    private static final String KEY_REQUEST_FOCUS      = "KEY_REQUEST_FOCUS";
    private static final String KEY_LOCALE             = "KEY_LOCALE";
    private static final String KEY_EXP_DATE           = "KEY_EXP_DATE";
    private static final String KEY_CARD_BRAND         = "KEY_CARD_BRAND";
    private static final String KEY_SUPPORTED_CARD_BRANDS    = "KEY_SUPPORTED_CARD_BRANDS";

    /**
     * Read from the arguments in onViewCreated, so it is null until the view exists, and stays null
     * for a fragment made by newInstance until getEvlabexExtendedCardPayment creates one.
     */
    private EvlabexExtendedCardPayment payment;
    private CardFormComponent cardFormComponent;
    private String locale;

    /**
     * Deprecated as it is suitable to use Builder to instantiate the fragment.
     *
     * @param textSize  value for card form's text size (where -1 is passed to invoke default)
     * @param textColor value for card form's text color (where -1 is passed to invoke default)
     * @param hintColor value for card form's hint color (where -1 is passed to invoke default)
     * @return {@link EvlabexCardFormFragment} presented to the user.
     */
    @Deprecated
    public static EvlabexCardFormFragment newInstance(int textSize, int textColor, int hintColor) {
        // Only styling is stored here. No payment or token arguments are set, and -1 for any value
        // leaves that default in place.
        Bundle bundle = new Bundle();

        bundle.putInt(KEY_TEXT_SIZE, textSize);
        bundle.putInt(KEY_TEXT_COLOR, textColor);
        bundle.putInt(KEY_HINT_COLOR, hintColor);

        EvlabexCardFormFragment evlabexCardFormFragment = new EvlabexCardFormFragment();
        evlabexCardFormFragment.setArguments(bundle);

        return evlabexCardFormFragment;
    }

    /**
     * Clears the inserted data in card form.
     */
    public void clearAllFields() {
        if (cardFormComponent != null) {
            cardFormComponent.clearAllFields();
        }
    }

    /**
     * Returns null until the view has been created.
     */
    @Nullable
    public String getCardBrand() {
        if (cardFormComponent != null) {
            return cardFormComponent.getCardBrand();
        }
        return null;
    }

    /**
     * Returns currently set locale on card form UI element.
     *
     * @return IETF BCP47 formatted language (such as "en", "de") that is currently set on card form UI element.
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Returns payment object to be processed by EvlabexClient later.
     *
     * @return {@link EvlabexExtendedCardPayment} with {@link CardBundle} mapped, including inserted values
     * @throws EvlabexException - if applying card data to the payment object was unsuccessful
     * @see EvlabexClient#makePayment(de.evlabex.paymentsdk.models.EvlabexPayment, de.evlabex.paymentsdk.models.PaymentPageStyle, EvlabexResponseListener)
     */
    public EvlabexExtendedCardPayment getEvlabexExtendedCardPayment() throws EvlabexException {
        // Returns the same payment instance that was passed to the Builder, with its card bundle
        // set in place. newInstance passes no payment, so an empty one then carries the card bundle.
        if (payment == null) {
            payment = new EvlabexExtendedCardPayment(null, null, null, null, (EvlabexTransactionType) null, null, null);
        }
        return applyCardDetails(payment);
    }

    /**
     * This method performs a checking of all EvlabexCardFormFragment
     * composite parts data for validity.
     *
     * @return boolean true - all card fields are valid
     * false - the card form has invalid parts or is not created yet
     */
    public boolean isCardValid() {
        // Returns false before the view exists, rather than throwing.
        return cardFormComponent != null ? cardFormComponent.areCardDataValid() : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.paymentsdk_f_card_form, parent, false);
    }

    /**
     * Save current card form's locale to be restored upon configuration changes such as screen rotation.
     *
     * @param outState Reference to {@link Bundle} holding saved custom state of this fragment.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved only when a locale is known. onViewCreated restores it only if the arguments carry
        // no locale.
        if (locale != null) {
            outState.putString(KEY_LOCALE, locale);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Token values come only from the payment's card token. Without one, the form asks for
        // full card data.
        String tokenId = null;
        String tokenMaskedAccNumber = null;
        String expDate = null;
        String cardBrand = null;
        Set<CardType> supportedCardTypes = null;
        boolean requestFocus = false;
        boolean hideCardIcon = false;

        if (getArguments() != null) {
            payment = (EvlabexExtendedCardPayment) getArguments().getSerializable(KEY_PAYMENT);
            if (payment != null && payment.getCardToken() != null) {
                tokenId = payment.getCardToken().getTokenId();
                tokenMaskedAccNumber = payment.getCardToken().getMaskedAccountNumber();
            }
            expDate = getArguments().getString(KEY_EXP_DATE);
            cardBrand = getArguments().getString(KEY_CARD_BRAND);

            requestFocus = getArguments().getBoolean(KEY_REQUEST_FOCUS);
            hideCardIcon = getArguments().getBoolean(KEY_HIDE_CARD_ICON);

            // Unchecked cast. The value is null when setSupportedCardBrands was never called, and
            // is passed on to CardTypeUtil as is.
            Set<CardBrand> cardBrandsSet = (Set<CardBrand>) getArguments().getSerializable(KEY_SUPPORTED_CARD_BRANDS);
            supportedCardTypes = CardTypeUtil.convertCardBrandsToCardTypes(cardBrandsSet);

        }

        // A token with no card brand is rejected. The form cannot show a tokenized card without
        // knowing its brand. EvlabexException is unchecked, so this throws out of onViewCreated.
        if (TextUtils.isEmpty(tokenId) == false &&  TextUtils.isEmpty(cardBrand)) {
            throw new EvlabexException(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, "Card brand cannot be null when token is set.");
        }

        // A new component is built on every view creation, so its state is lost unless the
        // framework restores it. The layout root must be a LinearLayout for the cast below.
        cardFormComponent = new CardFormComponent(getContext(), supportedCardTypes, requestFocus, tokenId, tokenMaskedAccNumber, expDate, cardBrand, hideCardIcon);
        // A fixed id lets the framework save and restore the component's view state. The component
        // is added here, before state restoration runs.
        cardFormComponent.setId(R.id.card_form_id);
        ((LinearLayout) view).addView(cardFormComponent);

        boolean isArgsLocaleSet = false;
        if (getArguments() != null) {
            // -1 means "not given", so a real value of -1 is never applied. For example, the ARGB
            // color 0xFFFFFFFF equals -1.
            int textSize = getArguments().getInt(KEY_TEXT_SIZE, INPUT_UNSPECIFIED);
            int textColor = getArguments().getInt(KEY_TEXT_COLOR, INPUT_UNSPECIFIED);
            int hintColor = getArguments().getInt(KEY_HINT_COLOR, INPUT_UNSPECIFIED);
            String localeFromArgs = getArguments().getString(KEY_LOCALE);

            if (textSize != INPUT_UNSPECIFIED) {
                cardFormComponent.setCustomTextSize(textSize);
            }

            if (textColor != INPUT_UNSPECIFIED) {
                cardFormComponent.setCustomTextColor(textColor);
            }

            if (hintColor != INPUT_UNSPECIFIED) {
                cardFormComponent.setCustomHintColor(hintColor);
            }

            // A locale in the arguments takes priority. setLocale also writes it back into the
            // arguments.
            if (localeFromArgs != null) {
                this.locale = localeFromArgs;
                setLocale(localeFromArgs);
                isArgsLocaleSet = true;
            }
        }

        // Without an argument locale, the field value is applied first and any saved-state locale
        // afterwards, so the saved one wins.
        if (!isArgsLocaleSet) {
            if (locale != null) {
                setLocale(locale);
            }

            // in case there's saved locale, prevent fragment from overwriting it.
            if (savedInstanceState != null) {
                String localeToSet = savedInstanceState.getString(KEY_LOCALE);
                if (localeToSet != null) {
                    setLocale(localeToSet);
                }
            }
        }
    }

    /**
     * Requests focus on the card form.
     */
    public void requestFocus() {
        if (cardFormComponent != null) {
            cardFormComponent.getFocus();
        }
    }

    /**
     * Sets the card form's locale.
     *
     * @param locale IETF BCP47 formatted language (such as "en", "de") to be set to card form UI element.
     */
    public void setLocale(String locale) {
        // Null is ignored. Before the view exists, the value is only stored and is applied in
        // onViewCreated.
        if (locale != null) {
            this.locale = locale;

            // Stored in the arguments so the locale survives recreation and takes priority in
            // onViewCreated.
            if (getArguments() != null) {
                getArguments().putString(KEY_LOCALE, locale);
            }

            if (cardFormComponent != null) {
                cardFormComponent.setLocale(locale);
            }
        }
    }

    private EvlabexExtendedCardPayment applyCardDetails(EvlabexExtendedCardPayment payment) throws EvlabexException {
        // Calling this before onViewCreated always throws.
        if (cardFormComponent == null) {
            throw new EvlabexException(EvlabexErrorCode.ERROR_CODE_GENERAL, "Card form UI not initialized yet.");
        }

        // Invalid data does not throw. The payment is returned without a new card bundle, so
        // callers should check isCardValid first.
        if (cardFormComponent.areCardDataValid()) {
            CardBundle cardBundle = new CardBundle();
            cardBundle.setCardSecurityCode(cardFormComponent.getCardSecurityCode());

            // In security-code-only mode, only the security code is sent.
            if (cardFormComponent.isSecurityCodeOnly() == false) {
                // Assumes a two-digit year, e.g. month "12" and year "24" give "12/2024".
                String expirationDate = cardFormComponent.getCardExpirationMonth() + "/20" + cardFormComponent.getCardExpirationYear();
                String cardNumber = cardFormComponent.getCardNumber();

                // Spaces are removed, e.g. "1234 5678" becomes "12345678".
                cardBundle.setCardNumber(cardNumber.trim().replace(" ", ""));
                cardBundle.setCardDate(expirationDate);
                // The brand sent is detected from the number, not taken from Builder.setCardBrand.
                cardBundle.setCardBrand(CardTypeUtil.detectCard(cardNumber, null).getName());
            }

            payment.setCardBundle(cardBundle);
        }

        return payment;
    }

    /**
     * Creates instance of {@link EvlabexCardFormFragment} with all settings provided.
     *
     * @see Builder#setCardBrand(CardBrand)
     * @see Builder#setHideCardIcon(boolean)
     * @see Builder#setExpirationDate(String)
     * @see Builder#setRequestFocus(boolean)
     * @see Builder#setSupportedCardBrands(Set)
     * @see Builder#setLocale(String)
     * @see Builder#setTextColorID(int)
     * @see Builder#setTextSize(int)
     * @see Builder#setHintColorID(int)
     * @see EvlabexExtendedCardPayment
     */
    public static class Builder {

        /**
         * Collects every setting and is handed to the fragment as its arguments in build().
         */
        private Bundle arguments;

        /**
         * Initializes the Builder with {@link EvlabexExtendedCardPayment} object that will later on be populated with
         * {@link CardBundle} using {@link EvlabexCardFormFragment#getEvlabexExtendedCardPayment()} method.
         *
         * @param paymentInstrument {@link EvlabexExtendedCardPayment} to be populated (can't be null)
         * @throws EvlabexException if {@link EvlabexExtendedCardPayment} is null
         * @see EvlabexExtendedCardPayment
         */
        public Builder(EvlabexExtendedCardPayment paymentInstrument) throws EvlabexException {
            // A payment is required, since getEvlabexExtendedCardPayment fills this object.
            if (paymentInstrument == null) {
                throw new EvlabexException(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, "Card payment object cannot be null.");
            }

            arguments = new Bundle();
            arguments.putSerializable(KEY_PAYMENT, paymentInstrument);
        }

        /**
         * Creates new instance of {@link EvlabexCardFormFragment} with provided settings.
         */
        public EvlabexCardFormFragment build() {
            EvlabexCardFormFragment fragment = new EvlabexCardFormFragment();
            fragment.setArguments(arguments);

            return fragment;
        }

        /**
         * Sets the card brand.
         *
         * @param cardBrand brand of the card
         * @return {@link Builder} with defined card brand
         */
        public Builder setCardBrand(CardBrand cardBrand) {
            // cardBrand must not be null. Only its name string is stored.
            arguments.putString(KEY_CARD_BRAND, cardBrand.getName());
            return this;
        }

        /**
         * Sets the expiration year and month.
         *
         * @param date string in format "mmYY"
         * @return {@link Builder} with prefilled expiration date
         * @throws EvlabexException if the passed expiration date is unrelated to accepted format
         */
        public Builder setExpirationDate(String date) throws EvlabexException {
            // Only the length is checked, not the digits: an empty string or exactly four
            // characters. A null date throws NullPointerException.
            if (date.isEmpty() || date.length() == 4) {// example 1214 is 12/2014
                arguments.putString(KEY_EXP_DATE, date);
            } else {
                throw new EvlabexException(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, "Expiration date is not in \"mmYY\" format.");
            }

            return this;
        }

        /**
         * Sets the hiding of the credit card icon.
         *
         * @param hideCardIcon true to hide the credit card icon
         * @return {@link Builder} with hiding or showing the credit card icon
         */
        public Builder setHideCardIcon(boolean hideCardIcon) {
            arguments.putBoolean(KEY_HIDE_CARD_ICON, hideCardIcon);
            return this;
        }

        /**
         * Sets the Hint color.
         *
         * @param hintColor color resource
         * @return {@link Builder} with defined hint color
         */
        public Builder setHintColorID(int hintColor) {
            arguments.putInt(KEY_HINT_COLOR, hintColor);
            return this;
        }

        /**
         * Sets the card form's locale.
         *
         * @param locale string that contains IETF BCP47 formatted language (such as "en", "de") to be set
         */
        public Builder setLocale(String locale) {
            // A null locale is stored as null, which onViewCreated treats as not set.
            arguments.putString(KEY_LOCALE, locale);
            return this;
        }

        /**
         * Sets the focus of cursor. If True, the card form requests focus.
         * False by default.
         *
         * @param requestFocus true to request focus
         * @return {@link Builder} with defined focus
         */
        public Builder setRequestFocus(boolean requestFocus) {
            arguments.putBoolean(KEY_REQUEST_FOCUS, requestFocus);
            return this;
        }

        /**
         * The set must be Serializable at runtime or the cast throws ClassCastException. HashSet
         * and EnumSet both qualify.
         */
        public Builder setSupportedCardBrands(Set<CardBrand> cardBrands) {
            arguments.putSerializable(KEY_SUPPORTED_CARD_BRANDS, (Serializable)cardBrands);
            return this;
        }

        /**
         * Sets the Text color.
         *
         * @param textColor color resource
         * @return {@link Builder} with defined text color
         */
        public Builder setTextColorID(int textColor) {
            arguments.putInt(KEY_TEXT_COLOR, textColor);
            return this;
        }

        /**
         * Sets the Text size.
         *
         * @param textSize size value
         * @return {@link Builder} with defined text size
         */
        public Builder setTextSize(int textSize) {
            arguments.putInt(KEY_TEXT_SIZE, textSize);
            return this;
        }
    }

}
