// Stand-in for PayPal's risk component (com.paypal.android.lib.riskcomponent), which no registry
// serves: only the members the payment SDK calls. It collects nothing and sends nothing.
package com.paypal.android.lib.riskcomponent;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

/** Device-data collector for PayPal's fraud checks; one per process. */
public final class RiskComponent {

    private static final RiskComponent INSTANCE = new RiskComponent();

    private RiskComponent() {
    }

    public static RiskComponent getInstance() {
        return INSTANCE;
    }

    /** Prepares the collector for the given app; additionalParams may be null. */
    public void init(Context context, SourceApp sourceApp, String sourceAppVersion, Map<String, Object> additionalParams) {
    }

    /** Ties the collected data to the given id (a new one when null) and returns it. */
    public String generatePairingId(String pairingId) {
        return pairingId != null ? pairingId : UUID.randomUUID().toString().replace("-", "");
    }
}
