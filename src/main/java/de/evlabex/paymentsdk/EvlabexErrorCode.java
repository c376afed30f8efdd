/*
 * Integer codes carried by EvlabexException and EvlabexResponseError, all distinct negatives from
 * -1 to -7; the card form fragment uses GENERAL when its form is not ready.
 */
package de.evlabex.paymentsdk;

import java.io.Serializable;

public class EvlabexErrorCode implements Serializable {
    public static final int ERROR_CODE_GENERAL = -1;
    public static final int ERROR_CODE_INVALID_PAYMENT_DATA = -2;
    public static final int ERROR_CODE_USER_CANCELED = -3;
    public static final int ERROR_CODE_ROOTED_DEVICE = -4;
    public static final int ERROR_CODE_NETWORK_ISSUE = -5;
    public static final int ERROR_CODE_TRANSACTION_TIMEOUT = -6;
    public static final int ERROR_CODE_TRANSACTION_RETRY = -7;
}
