/*
 * Turns local broadcasts with action E_FORM_INPUT_STATE_CHANGED into calls on the given listener.
 * startReceivingEvents registers the single receiver created with this object through
 * LocalBroadcastManager, and stopReceivingEvents unregisters that same receiver, so the two calls
 * are meant to pair.
 */
package de.evlabex.paymentsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.evlabex.paymentsdk.tracker.TrackerProvider;

public class EvlabexInputFormsStateManager {
    public static final String E_FORM_INPUT_STATE_CHANGED = "E_FORM_INPUT_STATE_CHANGED";
    public static final String TAG_RESULT = "TAG_RESULT";
    public static final String TAG_RESULT_CODE = "TAG_RESULT_CODE";

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_OK = 1;

    private Context context;
    private EvlabexInputFormsStateChangedListener listener;

    public EvlabexInputFormsStateManager(Context context, EvlabexInputFormsStateChangedListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    private void dispatchStateChange(Intent intent) {
        // Only intents whose TAG_RESULT_CODE is RESULT_OK reach the listener; a missing code
        // counts as RESULT_ERROR and the intent is dropped.
        if (intent.getIntExtra(TAG_RESULT_CODE, RESULT_ERROR) == RESULT_OK) {
            // A missing TAG_RESULT gives INPUT_UNSPECIFIED (-1), a value no state constant uses.
            int result = intent.getIntExtra(TAG_RESULT, EvlabexCardFormFragment.INPUT_UNSPECIFIED);
            listener.onStateChanged(result);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchStateChange(intent);
        }
    };

    public void startReceivingEvents() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(E_FORM_INPUT_STATE_CHANGED);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public void stopReceivingEvents() {
        // An IllegalArgumentException from unregistering is reported through TrackerProvider and
        // not rethrown.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            TrackerProvider.trackException(e);
        }
    }
}
