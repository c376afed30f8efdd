package de.evlabex.paymentsdk.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.helpers.communication.ResponseHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the page of URL (the 3-D Secure ACS form script, or a payment page) with the extras
 * API_V2, ENVIRONMENT, TIMEOUT (seconds, 0 for none), LOADING_MESSAGE and PAYMENT_TYPE. When the
 * ACS sends the browser back to the form's TermUrl, the text of that page (the flat JSON result)
 * is handed on as TAG_ACS_RESULT_DATA. A plain payment page ends once it has led to another host
 * (a return URL of the request): the cancel return as Back does, a signed payment (API_V2) for a
 * status check, an unsigned one with the text of that page. Back, a load error or the timeout end
 * it with TAG_FINISH_REASON. The result goes to the starting activity, or, when it was not started
 * for a result, out as the E_EVLABEX_WEBVIEW_RESPONSE broadcast.
 */
public class ACSWebViewActivity extends Activity {

    /**
     * Name under which the result page's text is handed to this activity.
     */
    public static final String JAVASCRIPT_INTERFACE = "PaymentSdk";

    /** Hands the text of the page shown to the interface. */
    private static final String READ_RESULT_PAGE = "javascript:window." + JAVASCRIPT_INTERFACE + ".onResult(document.body.innerText);";

    /**
     * Matches TermUrl:'...' in the form script and lets escaped characters sit inside the quotes.
     * For example, TermUrl:'ab\'c' captures ab\'c.
     */
    private static final Pattern TERM_URL = Pattern.compile("TermUrl:'((?:[^'\\\\]|\\\\.)*)'");

    private WebView webView;
    private ProgressDialog progressDialog;
    private final Handler handler = new Handler();
    private String url;
    private String termUrl;
    private boolean apiV2;
    private boolean urlLoaded;
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentsdk_a_acs_webview);
        webView = (WebView) findViewById(R.id.paymentsdk_acs_webview);

        Intent intent = getIntent();
        url = intent.getStringExtra("URL");
        termUrl = findTermUrl(url);
        apiV2 = intent.getBooleanExtra("API_V2", false);

        progressDialog = new ProgressDialog(this);
        // A string resource ID; without the extra, the processing title is shown.
        int loadingMessage = intent.getIntExtra("LOADING_MESSAGE", R.string.paymentsdk_processing_title);
        progressDialog.setMessage(getString(loadingMessage));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Zero or a negative value means no timeout.
        int timeout = intent.getIntExtra("TIMEOUT", 0);
        if (timeout > 0) {
            // The multiplication by 1000L is done in long, so large second counts do not overflow
            // int.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishWithResult(ResponseHelper.FINISH_REASON.TIMEOUT_EXPIRED, null);
                }
            }, timeout * 1000L);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // This name must match window.PaymentSdk in READ_RESULT_PAGE, or the result page's text
        // never arrives.
        webView.addJavascriptInterface(new ResultInterface(), JAVASCRIPT_INTERFACE);
        webView.setWebViewClient(new AcsWebViewClient());

        // A javascript: URL needs a loaded document to run in. onPageFinished runs it once the
        // blank page is ready.
        if (url != null && url.startsWith("javascript:")) {
            // The form script needs a document to add its form to.
            webView.loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "UTF-8", null);
        } else {
            // Set before loading, so onPageFinished treats this first page as the real one and
            // does not load the URL again.
            urlLoaded = true;
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(ResponseHelper.FINISH_REASON.BACK_PRESSED, null);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout, so it cannot fire on an activity that is already going away.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private static String findTermUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = TERM_URL.matcher(url);
        if (matcher.find()) {
            // Undoes the script's escaping: \' becomes ' and \\ becomes \. For example, ab\'c
            // gives ab'c.
            return matcher.group(1).replace("\\'", "'").replace("\\\\", "\\");
        }
        return null;
    }

    private void finishWithResult(ResponseHelper.FINISH_REASON reason, String resultData) {
        // Only the first of result, Back, error or timeout counts; any later one is ignored.
        if (finished) {
            return;
        }
        finished = true;
        // Cancels the timeout, so it cannot fire after a result was delivered.
        handler.removeCallbacksAndMessages(null);

        Intent intent = new Intent();
        if (reason != null) {
            intent.putExtra(ResponseHelper.TAG_FINISH_REASON, reason);
        }
        // The key is put even when the value is null, so receivers find it for every finish
        // reason.
        intent.putExtra("TAG_ACS_RESULT_DATA", resultData);

        // Nobody started this for a result, so the same intent goes out as a local broadcast
        // instead.
        if (getCallingActivity() == null) {
            intent.setAction("E_EVLABEX_WEBVIEW_RESPONSE");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            // Always RESULT_OK; the outcome is carried by TAG_FINISH_REASON, and its absence means
            // the page flow ended normally.
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Receives the text of the TermUrl page.
     */
    public class ResultInterface {

        @JavascriptInterface
        public void onResult(final String resultData) {
            // JavaScript interface calls arrive on a WebView thread, not the UI thread.
            // finishWithResult touches views and the finished flag, so it runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishWithResult(null, resultData);
                }
            });
        }
    }

    private class AcsWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            super.onPageFinished(view, pageUrl);
            // The blank document has finished loading, so now the form script is run; it navigates
            // to the ACS.
            if (!urlLoaded) {
                urlLoaded = true;
                view.loadUrl(url);
                return;
            }
            progressDialog.dismiss();
            // startsWith, so a TermUrl page with a query string or fragment still matches.
            if (termUrl != null && pageUrl != null && pageUrl.startsWith(termUrl)) {
                view.loadUrl(READ_RESULT_PAGE);
            } else if (termUrl == null && pageUrl != null && !TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost())) {
                // Checked before API_V2, so a cancel counts as Back for signed payments too.
                if (pageUrl.startsWith(SimplePayment.CANCEL_REDIRECT_URL)) {
                    finishWithResult(ResponseHelper.FINISH_REASON.BACK_PRESSED, null);
                } else if (apiV2) {
                    // No page text is read: a signed payment's outcome comes from a status check
                    // instead.
                    finishWithResult(null, null);
                } else {
                    view.loadUrl(READ_RESULT_PAGE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any error reported here ends the flow at once, with no retry.
            finishWithResult(ResponseHelper.FINISH_REASON.CONNECTION_ERROR, null);
        }
    }
}
