// Stand-in for the Zapp "Pay by Bank app" merchant library (com.zapp.library.merchant), which no
// registry serves: only the members the payment SDK calls.
package com.zapp.library.merchant.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zapp.library.merchant.ui.PBBAPopupCallback;
import com.zapp.library.merchant.ui.PBBAPopupFragment;

/**
 * Shows and closes the Pay by Bank app popup and tells whether a bank (CFI) app is installed.
 * Popups are shown on the activity's UI thread; one popup at a time.
 */
public final class PBBAAppUtils {

    /** Scheme a bank app registers to take a payment request. */
    public static final String ZAPP_SCHEME = "zapp";

    private PBBAAppUtils() {
    }

    /** True when an installed app opens {@code zapp://} links. */
    public static boolean isCFIAppAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ZAPP_SCHEME + "://"));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Shows the popup with the basket reference number the user types into the bank app. */
    public static void showPBBAPopup(FragmentActivity activity, String secureToken, String brn, PBBAPopupCallback callback) {
        String message = "Code: " + brn + "\nTransaktion: " + secureToken;
        show(activity, PBBAPopupFragment.newInstance("Pay by Bank app", message, false, callback));
    }

    /** Shows the error popup (with a retry button) in place of the current one; closing it counts as a dismissal. */
    public static void showPBBAErrorPopup(FragmentActivity activity, String errorCode, String title, String message, PBBAPopupCallback callback) {
        String text = errorCode == null ? message : message + " (" + errorCode + ")";
        show(activity, PBBAPopupFragment.newInstance(title, text, true, callback));
    }

    /** Closes the popup shown, if any. */
    public static void dismissPBBAPopup(FragmentActivity activity) {
        activity.runOnUiThread(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(PBBAPopupFragment.TAG);
            if (shown instanceof PBBAPopupFragment) {
                ((PBBAPopupFragment) shown).dismissAllowingStateLoss();
            }
        });
    }

    /** A popup shown already is replaced; its callback is not told. */
    private static void show(FragmentActivity activity, PBBAPopupFragment popup) {
        activity.runOnUiThread(() -> {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(PBBAPopupFragment.TAG);
            if (shown instanceof PBBAPopupFragment) {
                ((PBBAPopupFragment) shown).detach();
                transaction.remove(shown);
            }
            transaction.add(popup, PBBAPopupFragment.TAG).commitNowAllowingStateLoss();
        });
    }
}
