/*
 * Its fields are set once in the constructor and never changed. The constructor accepts any int,
 * not only EvlabexErrorCode values.
 */
package de.evlabex.paymentsdk;

import java.io.Serializable;

/**
 * Carries a EvlabexErrorCode value and a message for EvlabexResponseListener.onError.
 */
public class EvlabexResponseError implements Serializable {
    private int errorCode;
    private String errorMessage;

    public EvlabexResponseError(final int errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
