package de.evlabex.paymentsdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Card scanner page, started with the extra "TAG_LOCALE" by CardScannerHelper.createCardScannerIntent
 * (for result) and by CardFormComponent (which waits for the "E_EVLABEX_SCAN_EVENT" broadcast).
 * This build's flavour (cardIODisabled) has no card scanner library and hides the scan buttons, so
 * the page ends at once without a result.
 */
public class CardScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelled and without data; no E_EVLABEX_SCAN_EVENT broadcast is sent.
        setResult(RESULT_CANCELED);
        finish();
    }
}
