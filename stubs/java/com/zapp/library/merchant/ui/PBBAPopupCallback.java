// Stand-in for the Zapp "Pay by Bank app" merchant library (com.zapp.library.merchant), which no
// registry serves: only the members the payment SDK calls.
package com.zapp.library.merchant.ui;

/**
 * Told what the user did with the Pay by Bank app popup.
 */
public interface PBBAPopupCallback {

    /** The popup was closed (by the user, or by {@code dismissPBBAPopup}). */
    void onDismissPopup();

    /** The user asked for a new payment request from the error popup. */
    void onRetryPaymentRequest();
}
