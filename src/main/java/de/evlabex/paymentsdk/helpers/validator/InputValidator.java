/*
 * Checks the mandatory fields of an EvlabexPayment and stops at the first problem. It returns an
 * InputValidatorResult holding a string resource id from R, a valid flag and the name of the
 * failing parameter. The checks run in this order: payment type, timestamp, request id, merchant
 * account id, amount, the amount's sign, currency, then signature. isWithinMaxLength is a separate
 * package-level check that CardInputValidator uses for the card holder.
 */
package de.evlabex.paymentsdk.helpers.validator;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.models.EvlabexPayment;

public class InputValidator {

    /**
     * Non-static inner class, so each result is created through an InputValidator instance, as
     * validate does.
     */
    public class InputValidatorResult {
        private int errorMessageId;
        private boolean isValid;
        private String exceededParameterName;

        public InputValidatorResult(int errorMessageId, boolean isValid) {
            this.errorMessageId = errorMessageId;
            this.isValid = isValid;
        }

        public InputValidatorResult(int errorMessageId, boolean isValid, String exceededParameterName) {
            this.errorMessageId = errorMessageId;
            this.isValid = isValid;
            this.exceededParameterName = exceededParameterName;
        }

        public int getErrorMessageId() {
            return errorMessageId;
        }

        public String getExceededParameterName() {
            return exceededParameterName;
        }

        public boolean isValid() {
            return isValid;
        }
    }

    /**
     * Stops at the first failing check. paymentType may be null and is then reported, but payment
     * must not be null.
     */
    public InputValidatorResult validate(String paymentType, final EvlabexPayment payment) {
        if (paymentType == null) {
            return new InputValidatorResult(R.string.paymentsdk_msg_mandatory_param_invalid, false, "PaymentType");
        }

        if(payment.getRequestTimeStamp() == null) {
            return new InputValidatorResult(R.string.paymentsdk_msg_mandatory_param_null, false, "RequestTimeStamp");
        }

        if(payment.getRequestID() == null) {
            return new InputValidatorResult(R.string.paymentsdk_msg_mandatory_param_null, false, "RequestID");
        }

        if (payment.getMerchantAccountID() == null) {
            return new InputValidatorResult(R.string.paymentsdk_msg_mandatory_param_null, false, "MerchantID");
        }

        if (payment.getAmount() == null) {
            return new InputValidatorResult(R.string.paymentsdk_msg_mandatory_param_null, false, "Amount");
        }

        // Any amount below zero fails, -0.5 as well.
        if (payment.getAmount().signum() < 0) {
            return new InputValidatorResult(R.string.paymentsdk_msg_amount_invalid, false, "");
        }

        // Exactly three characters after trim pass, so " EUR " passes and "EU" fails; the letters
        // themselves are not checked.
        if (payment.getCurrency() == null || payment.getCurrency().trim().length() != 3) {
            return new InputValidatorResult(R.string.paymentsdk_msg_currency_invalid, false, "Currency");
        }

        // Either signature field is enough.
        if (payment.getSignature() == null && payment.getRequestSignature() == null) {
            return new InputValidatorResult(R.string.paymentsdk_msg_mandatory_param_null, false, "Signature");
        }

        return new InputValidatorResult(1, true);

    }

    /**
     * Null fails, and the limit of 32 applies after trim.
     */
    static boolean isWithinMaxLength(String input) {
        return input != null && input.trim().length() <= 32;
    }

}
