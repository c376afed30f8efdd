package de.evlabex.paymentsdk;

import java.io.Serializable;

/**
 * Transaction states.
 *
 * SUCCESS
 * FAILED
 * IN-PROGRESS
 * REPEATED
 */
public enum EvlabexTransactionState implements Serializable {
    /**
     * getValue returns the hyphenated state string, e.g. IN_PROGRES gives "in-progress".
     */
    SUCCESS("success"),
    FAILED("failed"),
    IN_PROGRES("in-progress"),
    REPEATED("repeated");

    /**
     * String representation of the transaction-state.
     */
    private String value;

    EvlabexTransactionState(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
