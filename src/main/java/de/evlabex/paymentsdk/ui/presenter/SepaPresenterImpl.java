/*
 * Presenter for the SEPA form. init stores the styles and payment and derives the mandate,
 * creditor, B2B and date strings from the EvlabexSepaPayment. fillBundle later copies those
 * strings into the request along with the user's name and IBAN. setupUI either shows the form or
 * starts a silent payment when a parent transaction id is present. IBAN and agreement events are
 * checked with SepaInputValidator and answered through SepaView.
 */
package de.evlabex.paymentsdk.ui.presenter;

import de.evlabex.paymentsdk.EvlabexSequenceType;
import de.evlabex.paymentsdk.api.models.SepaBundle;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.helpers.communication.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.helpers.ui.TextHelper;
import de.evlabex.paymentsdk.helpers.validator.SepaInputValidator;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.Periodic;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;
import de.evlabex.paymentsdk.ui.TransactionExecutor;
import de.evlabex.paymentsdk.ui.view.BaseView;
import de.evlabex.paymentsdk.ui.view.SepaView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SepaPresenterImpl extends UIPresenterImpl implements SepaPresenter {

    /**
     * The same object the base class holds, cast to SepaView in the constructor, so the view must
     * implement SepaView.
     */
    private SepaView sepaView;

    private String mandateId;
    private String creditorId;
    /**
     * Formatted as yyyy-MM-dd, and may stay null depending on the rules in loadPaymentFields.
     */
    private String signedDate;
    private String dueDate;
    private Boolean b2b;

    public SepaPresenterImpl(BaseView view) {
        super(view);
        sepaView = (SepaView) view;
    }

    private SepaBundle fillBundle(SepaBundle sepaBundle, String firstName, String lastName, String iban) {
        sepaBundle.setFirstName(firstName);
        sepaBundle.setLastName(lastName);
        sepaBundle.setCreditorId(creditorId);
        sepaBundle.setDueDate(dueDate);
        // Spaces are removed from the IBAN, so "XX12 3456 7890" becomes "XX1234567890".
        sepaBundle.setIban(iban.replaceAll(" ", ""));
        sepaBundle.setMandateId(mandateId);
        sepaBundle.setSignedDate(signedDate);
        sepaBundle.setB2B(b2b);
        return sepaBundle;
    }

    private void loadPaymentFields() {
        mandateId = ((EvlabexSepaPayment) payment).getMandateId();
        creditorId = ((EvlabexSepaPayment) payment).getCreditorId();
        b2b = ((EvlabexSepaPayment) payment).getB2B();
        Periodic periodic = ((EvlabexSepaPayment) payment).getPeriodic();
        EvlabexSequenceType sequenceType = null;
        if (periodic != null) {
            sequenceType = periodic.getSequenceType();
        }
        // Uses a fixed English locale, so the output does not depend on the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        Date mandateSignedDate = ((EvlabexSepaPayment) payment).getMandateSignedDate();
        // An explicit mandate signed date takes priority. Without one, a sequence type of FIRST
        // gets today's date and any other sequence type leaves signedDate unchanged. Having no
        // sequence type at all, either because there is no periodic or because none is set, also
        // gets today's date.
        if (mandateSignedDate != null) {
            signedDate = format.format(mandateSignedDate);
        } else if (sequenceType != null) {
            if (sequenceType.equals(EvlabexSequenceType.FIRST)) {
                signedDate = format.format(new Date());
            }
        } else {
            signedDate = format.format(new Date());
        }

        // The due date is set only when the payment has one; otherwise the previous value stays.
        if (((EvlabexSepaPayment) payment).getDueDate() != null)
            dueDate = format.format(((EvlabexSepaPayment) payment).getDueDate());
    }

    private void hideKeyboardIfIbanComplete(String text) {
        if (SepaInputValidator.isIbanComplete(text)) {
            sepaView.hideKeyboard();
        }
    }

    private boolean isParentTransactionEmpty() {
        return TextHelper.isEmpty(payment.getParentTransactionID());
    }

    @Override
    public void init(PaymentPageStyle pageStyle, PaymentPageStyle defaultPageStyle, EvlabexPayment payment) {
        this.pageStyle = pageStyle;
        this.defaultPageStyle = defaultPageStyle;
        this.payment = payment;
        // payment must be a EvlabexSepaPayment, and it has to be stored before loadPaymentFields
        // casts and reads it.
        parentTransactionId = this.payment.getParentTransactionID();
        transactionType = this.payment.getTransactionType();
        loadPaymentFields();
    }

    @Override
    public void makeTransaction(TransactionExecutor transactionExecutor, boolean wasSilentPaymentMade, String firstName, String lastName, String iban) {
        SepaBundle sepaBundle = new SepaBundle();

        // After a silent payment the bundle stays empty and the pay button is left alone. The form
        // values are used only for a normal submission.
        if (!wasSilentPaymentMade) {
            sepaView.disablePayButton();
            sepaBundle = fillBundle(sepaBundle, firstName, lastName, iban);
        }

        EvlabexSepaPayment sepaPayment = (EvlabexSepaPayment) payment;
        SimplePayment simplePayment = EvlabexPaymentConverter.convertToSepaObject(sepaPayment, sepaBundle);
        transactionExecutor.makeTransaction(simplePayment, sepaPayment);
    }

    @Override
    public void onAgreementSwitchCheckChanged() {
        sepaView.clearErrorAgreement(pageStyle.agreementTextColor);
    }

    @Override
    public void onFocusLostIban(String text) {
        // Checked only when focus leaves the field, while onIbanTextChanged only hides the
        // keyboard once the IBAN is complete.
        if (!SepaInputValidator.isIbanComplete(text)) {
            sepaView.displayErrorIban(pageStyle.errorInvalidIban, defaultPageStyle.errorInvalidIban);
        }
    }

    @Override
    public void onIbanTextChanged(String text) {
        hideKeyboardIfIbanComplete(text);
    }

    @Override
    public void onPayButtonClicked() {
        // The view validates the form itself and receives the page style for that.
        sepaView.validateUserInput(pageStyle);
    }

    @Override
    public void onScanButtonClicked() {
        sepaView.startScanner();
    }

    @Override
    public void prepareMerchantName() {
        String merchantName = ((EvlabexSepaPayment) payment).getMerchantName();
        if (merchantName == null) {
            sepaView.onErrorMerchantNameNotSet();
        } else {
            sepaView.setAgreementText(merchantName);
        }
        // The signed date is shown even when the merchant name is missing. It may be null when
        // loadPaymentFields set no date.
        sepaView.setSignedDate(signedDate);
    }

    @Override
    public void setupUI() {
        // A payment without a parent transaction id shows the form. With one, the view performs a
        // silent payment and a progress dialog with the style's loading text appears.
        if (isParentTransactionEmpty()) {
            sepaView.setupUI(pageStyle, defaultPageStyle);
        } else {
            sepaView.invokeSilentPayment();
            showProgressDialog(pageStyle.loadingDialogMessageText);
        }
    }

}
