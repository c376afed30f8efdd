package de.evlabex.paymentsdk.helpers.ui;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Helper for converting String to Spanned
 * which is compatible on API24 and above
 */
public class TextHelper {

    /**
     * Returns a {@link Spanned} object after converting the given html String. If formatting
     * isn't supported Html.fromHtml will return a string with the HTML tags stripped out.
     */
    public static Spanned fromHtml(String body) {
        // The two-argument fromHtml exists only from API 24 (N). Older devices must use the
        // deprecated single-argument form, which behaves like FROM_HTML_MODE_LEGACY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(body);
        }
    }

    /**
     * Null counts as empty, so callers do not need a separate null check.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
