/*
 * onResume runs twice across the flow. The first time, it opens the URL and marks the page opened;
 * the next time, after the user returns from the browser, it finishes. The flag survives
 * recreation through the saved instance state, so a recreated activity does not open the page
 * again.
 */
package de.evlabex.paymentsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Opens TAG_URL in the browser. When the user comes back, it reports that the page was left: as
 * its result, or with TAG_EVENT_SENDING_REQUIRED as the E_EVLABEX_CUSTOM_TABS_RESPONSE broadcast.
 */
public class CustomTabsActivity extends Activity {

    private static final String TAG_PAGE_OPENED = "TAG_PAGE_OPENED";

    private boolean pageOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pageOpened = savedInstanceState.getBoolean(TAG_PAGE_OPENED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!pageOpened) {
            pageOpened = true;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("TAG_URL")));
            try {
                // If no app can show the URL, it finishes at once and reports the same way as
                // after a visit.
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                finishWithResult();
            }
        } else {
            finishWithResult();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TAG_PAGE_OPENED, pageOpened);
    }

    private void finishWithResult() {
        if (getIntent().getBooleanExtra("TAG_EVENT_SENDING_REQUIRED", false)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("E_EVLABEX_CUSTOM_TABS_RESPONSE"));
        } else {
            // RESULT_OK is set whatever happened in the browser, so callers learn only that the
            // page was left.
            setResult(RESULT_OK);
        }
        finish();
    }
}
