/*
 * Opens the 3-D Secure ACS page in an activity chosen by Android version. Below Lollipop it uses a
 * custom-tabs activity, but only when apiV2 is set. From Lollipop on, it uses a WebView activity
 * that receives the URL, apiV2, environment, timeout, loading message and payment type. A
 * PaymentActivity context starts the activity for a result; any other context starts it in a new
 * task.
 */
package de.evlabex.paymentsdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.ui.activity.ACSWebViewActivity;
import de.evlabex.paymentsdk.ui.activity.CustomTabsActivity;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;

public class ThreeDSecureProcessHandler {

    public boolean startACSActivity(Context context, int loadingMessage, int timeout, String url, String environment, String paymentType,
                                    boolean apiV2) {
        if (context != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // This is the only case that returns false: an older Android version without
                // apiV2.
                if (!apiV2) {
                    return false;
                }

                Intent intent = new Intent(context, CustomTabsActivity.class);
                intent.putExtra("TAG_URL", url);
                intent.putExtra("TAG_COLOR_RES_ID", R.color.paymentsdk_color_blue);

                // Request code 124 here, and 122 for the WebView path.
                if (context instanceof PaymentActivity) {
                    ((PaymentActivity) context).startActivityForResult(intent, 124);
                } else {
                    // NEW_TASK lets a context that is not an activity start the activity. Only
                    // this path asks for event sending.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("TAG_EVENT_SENDING_REQUIRED", true);
                    context.startActivity(intent);
                }

            } else {
                Intent intent = new Intent(context, ACSWebViewActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("API_V2", apiV2);
                intent.putExtra("ENVIRONMENT", environment);
                intent.putExtra("TIMEOUT", timeout);
                intent.putExtra("LOADING_MESSAGE", loadingMessage);
                intent.putExtra("PAYMENT_TYPE", paymentType);

                if (context instanceof PaymentActivity) {
                    ((PaymentActivity) context).startActivityForResult(intent, 122);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
        // Also returns true for a null context, even though nothing was started.
        return true;
    }

}
