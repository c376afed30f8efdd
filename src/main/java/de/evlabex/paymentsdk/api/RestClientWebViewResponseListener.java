/*
 * Optional extra listener. RestClientImpl sends the PayPal and Alipay redirect URLs only to
 * listeners that implement it.
 */
package de.evlabex.paymentsdk.api;

public interface RestClientWebViewResponseListener {
    void continueInWebViewTransaction(String url);
}
