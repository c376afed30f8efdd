// Stand-in for PayPal's risk component (com.paypal.android.lib.riskcomponent), which no registry
// serves: only the members the payment SDK calls.
package com.paypal.android.lib.riskcomponent;

/** The app the risk data is collected for. */
public enum SourceApp {
    UNKNOWN
}
