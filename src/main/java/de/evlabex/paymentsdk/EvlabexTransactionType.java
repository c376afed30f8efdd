package de.evlabex.paymentsdk;

import java.io.Serializable;

/**
 * Possible values of payment transaction-types.
 *
 * AUTHORIZATION - payment is authorized
 * AUTHORIZATION_ONLY - payment is authorized and not captured
 * PURCHASE - payment is purchased
 * CAPTURE_AUTHORIZATION - payment is captured
 * REFERENCED_AUTHORIZATION - account is verified
 * REFERENCED_PURCHASE - purchase referencing an earlier transaction
 * DEBIT - payment is paid (e.g. Eps transaction)
 * PENDING_DEBIT - payment is paid (e.g. Giropay transaction)
 * REFUND_DEBIT - a debit is refunded
 * TOKENIZE - account is stored
 */
public enum EvlabexTransactionType implements Serializable {
    /**
     * getValue returns the hyphenated type string, e.g. CAPTURE_AUTHORIZATION gives
     * "capture-authorization". Renaming a constant does not change that string, but editing the
     * string changes what is sent and matched.
     */
    AUTHORIZATION("authorization"),
    AUTHORIZATION_ONLY("authorization-only"),
    PURCHASE("purchase"),
    CAPTURE_AUTHORIZATION("capture-authorization"),
    REFERENCED_AUTHORIZATION("referenced-authorization"),
    REFERENCED_PURCHASE("referenced-purchase"),
    DEBIT("debit"),
    PENDING_DEBIT("pending-debit"),
    REFUND_DEBIT("refund-debit"),
    TOKENIZE("tokenize");

    /**
     * String representation of the transaction-type.
     */
    private String value;

    EvlabexTransactionType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
