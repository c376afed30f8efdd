package de.evlabex.paymentsdk.models;

/**
 * Has no members. Implementing it only tags a payment type, as EvlabexAlipayPayment and
 * EvlabexPayPalPayment do.
 */
public interface WebViewable {
}
