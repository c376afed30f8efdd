// Stand-in for the Zapp "Pay by Bank app" merchant library (com.zapp.library.merchant), which no
// registry serves: the popup PBBAAppUtils shows, a plain dialog.
package com.zapp.library.merchant.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The payment popup (code and transaction id) or the error popup (title, message, retry button).
 * Closing it calls {@link PBBAPopupCallback#onDismissPopup()}; the retry button calls
 * {@link PBBAPopupCallback#onRetryPaymentRequest()}.
 */
public class PBBAPopupFragment extends DialogFragment {

    public static final String TAG = "PBBAPopup";

    private PBBAPopupCallback callback;
    private String title;
    private String message;
    private boolean error;

    public static PBBAPopupFragment newInstance(String title, String message, boolean error, PBBAPopupCallback callback) {
        PBBAPopupFragment fragment = new PBBAPopupFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.error = error;
        fragment.callback = callback;
        return fragment;
    }

    public PBBAPopupCallback getCallback() {
        return callback;
    }

    /** Stops telling the callback: another popup takes this one's place. */
    public void detach() {
        callback = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("Schließen", (dialog, which) -> dismiss());
        if (error) {
            builder.setPositiveButton("Erneut versuchen", (dialog, which) -> {
                if (callback != null) {
                    callback.onRetryPaymentRequest();
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismissPopup();
        }
    }
}
