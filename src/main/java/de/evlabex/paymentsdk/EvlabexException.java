/*
 * Unchecked exception that pairs an EvlabexErrorCode value with a message, so callers need not
 * declare it; the no-argument form falls back to ERROR_CODE_GENERAL.
 */
package de.evlabex.paymentsdk;

@SuppressWarnings("unused")
public class EvlabexException extends RuntimeException {
    private int errorCode;
    private String errorMessage;

    public EvlabexException() {
        super("EvlabexClient initialization failed. Check your input.");
        errorCode = EvlabexErrorCode.ERROR_CODE_GENERAL;
        errorMessage = "EvlabexClient initialization failed. Check your input.";
    }

    /**
     * The message goes to both the superclass and errorMessage, so getMessage and getErrorMessage
     * return the same text.
     */
    public EvlabexException(final int errorCode, final String errorMessage) {
        super(errorMessage);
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
