// Stand-in for PayPal's risk component (com.paypal.android.lib.riskcomponent), which no registry
// serves: only the members the payment SDK calls. It collects nothing and sends nothing; it keeps
// what it was given so a run can read it back.
package com.paypal.android.lib.riskcomponent;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

/** Device-data collector for PayPal's fraud checks; one per process. */
public final class RiskComponent {

    private static final RiskComponent INSTANCE = new RiskComponent();

    private SourceApp sourceApp;
    private String sourceAppVersion;
    private String pairingId;

    private RiskComponent() {
    }

    public static RiskComponent getInstance() {
        return INSTANCE;
    }

    /** Prepares the collector for the given app; additionalParams may be null. */
    public synchronized void init(Context context, SourceApp sourceApp, String sourceAppVersion, Map<String, Object> additionalParams) {
        this.sourceApp = sourceApp;
        this.sourceAppVersion = sourceAppVersion;
    }

    /** Ties the collected data to the given id (a new one when null) and returns it. */
    public synchronized String generatePairingId(String pairingId) {
        this.pairingId = pairingId != null ? pairingId : UUID.randomUUID().toString().replace("-", "");
        return this.pairingId;
    }

    public synchronized SourceApp getSourceApp() {
        return sourceApp;
    }

    public synchronized String getSourceAppVersion() {
        return sourceAppVersion;
    }

    public synchronized String getPairingId() {
        return pairingId;
    }
}
