package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.CardBrand;
import de.evlabex.paymentsdk.R;

import java.io.Serializable;
import java.util.Set;

/**
 * Public, mutable settings for the payment form. Each int is a resource id, and fields that start
 * at NOT_SET hold no value until assigned.
 */
public class PaymentPageStyle implements Serializable {
    // optional labels
    public int cardNumberLabel = R.string.paymentsdk_card_number;
    public int cardSecurityCodeLabel = R.string.paymentsdk_card_security_code_hint;
    public int cardExpiryDateLabel = R.string.paymentsdk_expiry_date;
    public int firstNameLabel = R.string.paymentsdk_first_name;
    public int cardHolderLabel = R.string.paymentsdk_cardholder;
    public int lastNameLabel = R.string.paymentsdk_last_name;
    public int ibanLabel = R.string.paymentsdk_iban_hint;

    /**
     * Marks an int field as unassigned. The field expects a real resource id in its place.
     */
    public static final int NOT_SET = -999;
    // optional custom texts
    public int webViewTitle = NOT_SET;
    public int cardNumberHint = NOT_SET;
    public int ibanHint = NOT_SET;
    public int cardSecurityCodeHint = NOT_SET;
    public int cardExpiryDateHint = R.string.paymentsdk_card_expiry_date_hint;
    public int cardHolderHint = R.string.paymentsdk_cardholder;
    public int payButtonText = R.string.paymentsdk_confirm_the_transaction;
    public int scanButtonText = R.string.paymentsdk_scan;
    public int loadingDialogMessageText = R.string.paymentsdk_processing_title;
    public int dateDialogCancel = R.string.paymentsdk_cancel;
    public int dateDialogPick = R.string.paymentsdk_date_dialog_pick;
    public int errorInvalidCardNumber = R.string.paymentsdk_enter_creditcard_number;
    public int errorInvalidCardSecurityCode = R.string.paymentsdk_enter_cvv;
    /**
     * errorInvalidCardDate, errorInvalidFirstName and errorInvalidLastName share one default
     * message. SepaInputValidator passes the name and IBAN errors to its listener.
     */
    public int errorInvalidCardDate = R.string.paymentsdk_enter_value;
    public int errorInvalidIban = R.string.paymentsdk_enter_iban;
    public int errorInvalidFirstName = R.string.paymentsdk_enter_value;
    public int errorInvalidLastName = R.string.paymentsdk_enter_value;

    public boolean showIbanScannerIcon = true;

    /**
     * locale, fontPath and supportedCardBrands are null, and showAnimatedCard is false, unless
     * they are set.
     */
    public String locale;

    public String fontPath;
    // a set of card brands which the user is allowed to choose from
    public Set<CardBrand> supportedCardBrands;
    // a flag to determine whether to animate the card
    public boolean showAnimatedCard;

    // optional resources for custom style -- buttons
    public int payButtonBackgroundResourceId = NOT_SET;
    public int agreementCheckboxResourceId = NOT_SET;
    // optional resources for custom style -- background color and toolbar
    public int backgroundResourceId = NOT_SET;
    public int toolbarResourceId = NOT_SET;
    // optional resources for custom style -- input field
    public int inputFieldColor = NOT_SET;
    public int inputHintTextColor = NOT_SET;
    public int inputLabelTextColor = NOT_SET;
    public int inputTextColor = NOT_SET;
    // optional resources for custom style -- texts
    public int toolbarTextColor = NOT_SET;
    public int payButtonTextColor = NOT_SET;
    public int scanButtonTextColor = NOT_SET;
    public int agreementTextColor = NOT_SET;
}
