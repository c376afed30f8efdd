/*
 * Drives redirect payments under Robolectric. A payment opens PaymentActivity, the page starts
 * ACSWebViewActivity on the gateway's /redirect/ page, and the test plays the web view's page
 * loads by hand. redirectScreenOf checks the started intent and returns it. followLink reads the
 * redirect page over HTTP, picks a link by its text, reports both URLs to the web view client,
 * answers the JavaScript bridge when the screen asks, and passes the screen's result back to the
 * page.
 */
package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.evlabex.paymentsdk.models.EvlabexAlipayPayment;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.activity.ACSWebViewActivity;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import stubs.PaymentGateway;

/** Job 20: PayPal and Alipay continue on the gateway's redirect page in the SDK web view. */
public class RedirectPaymentTest extends SdkTestBase {

    @Before
    public void setUp() {
        PaymentGateway.answerRedirect();
    }

    /** Opens the payment page and returns the web view screen it continues in. */
    private Intent redirectScreenOf(PaymentActivity page) {
        Intent[] next = new Intent[1];
        // The page starts the web view only after its gateway call returns, so the looper is idled
        // until a start is recorded. The one-element array keeps the intent the lambda polled,
        // because getNextStartedActivity removes each start it returns.
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(ACSWebViewActivity.class.getName(), next[0].getComponent().getClassName());
        // The URL is the failure message, so a failure shows where the page actually pointed.
        assertTrue(next[0].getStringExtra("URL"), next[0].getStringExtra("URL").startsWith(gw.baseUrl() + "/redirect/"));
        return next[0];
    }

    /** Runs the web view screen for the page, lets it reach the redirect page's link with the given text, and returns the link. */
    private static String followLink(PaymentActivity page, Intent web, String text) throws Exception {
        // The shadowed WebView loads nothing, so the page's HTML is fetched directly from the
        // gateway.
        String html = new String(new URL(web.getStringExtra("URL")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The text goes into the pattern unescaped, so it must hold no regex metacharacters. Group
        // 1 captures the href, still HTML-escaped.
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(html);
        assertTrue(html, link.find());
        ACSWebViewActivity screen = start(ACSWebViewActivity.class, web);
        // Makes the screen act as if PaymentActivity started it for a result, so its result can be
        // handed back at the end.
        shadowOf(screen).setCallingActivity(new ComponentName(page, PaymentActivity.class));
        WebView view = screen.findViewById(R.id.paymentsdk_acs_webview);
        shadowOf(view).getWebViewClient().onPageFinished(view, web.getStringExtra("URL"));
        // A finished load of the redirect page itself must leave the screen open; only the return
        // URL ends it.
        assertFalse(screen.isFinishing());
        // The href comes from HTML, so ?a=1&amp;b=2 becomes ?a=1&b=2 before it is used as a URL.
        String returnUrl = link.group(1).replace("&amp;", "&");
        shadowOf(view).getWebViewClient().onPageFinished(view, returnUrl);
        // A javascript: load means the screen wants the page's text through its bridge. Nothing
        // renders here, so the test builds that text itself.
        if (shadowOf(view).getLastLoadedUrl().startsWith("javascript:")) {
            // The return page shows what its query carries.
            Uri shown = Uri.parse(returnUrl);
            // Each query parameter becomes one JSON string field, e.g. ?state=ok&id=7 gives
            // {"state":"ok","id":"7"}.
            JSONObject pageText = new JSONObject();
            for (String name : shown.getQueryParameterNames()) {
                pageText.put(name, shown.getQueryParameter(name));
            }
            ((ACSWebViewActivity.ResultInterface) shadowOf(view).getJavascriptInterface(ACSWebViewActivity.JAVASCRIPT_INTERFACE))
                    .onResult(pageText.toString());
        }
        assertTrue(screen.isFinishing());
        // Robolectric does not route results between activities, so the code and data are
        // delivered to the page explicitly.
        shadowOf(page).receiveResult(web, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return returnUrl;
    }

    @Test
    public void payPalPaymentEndsOnItsProcessingUrlWithThePageResult() throws Exception {
        Result result = new Result();
        EvlabexPayment payPal = new EvlabexPayPalPayment("20240101120000", "req-pp", "merchant-1",
                EvlabexTransactionType.DEBIT, new BigDecimal("5.00"), "signature", "EUR");
        // The paying link followed below must lead back to this URL with a query appended.
        payPal.setProcessingURL("https://shop.example/bezahlt");
        PaymentActivity page = openPaymentPage(payPal, result);
        Intent web = redirectScreenOf(page);
        assertEquals("paypal", web.getStringExtra("PAYMENT_TYPE"));

        assertTrue(followLink(page, web, "Bezahlen").startsWith("https://shop.example/bezahlt?"));
        waitFor(result::arrived);
        assertNull(result.error);
        assertEquals("success", result.response.getTransactionState().getValue());
        // The request id survives the round trip, tying the response to this payment.
        assertEquals("req-pp", result.response.getRequestId());
    }

    // Rule: the cancel return ends as the user's cancel; a signed payment's return asks the gateway for the status.
    @Test
    public void alipayCancelReturnIsAUserCancelAndASignedReturnChecksTheStatus() throws Exception {
        Result cancelled = new Result();
        PaymentActivity page = openPaymentPage(alipay("req-ali"), cancelled);
        Intent web = redirectScreenOf(page);
        assertEquals("alipay-xborder", web.getStringExtra("PAYMENT_TYPE"));
        followLink(page, web, "Abbrechen");
        waitFor(cancelled::arrived);
        // The cancel link ends in error code -3, not in a response.
        assertEquals(-3, cancelled.error.getErrorCode());

        Result checked = new Result();
        EvlabexPayment signed = alipay("req-ali-2");
        signed.setSignature("v2-signature");
        page = openPaymentPage(signed, checked);
        web = redirectScreenOf(page);
        assertTrue(web.getBooleanExtra("API_V2", false));
        // Set after the page opened, so only the status lookup triggered by the return gets this
        // success answer.
        PaymentGateway.succeed();
        // Even the decline link ends in success, because the outcome comes from the gateway's
        // status answer, not from the link.
        followLink(page, web, "Ablehnen");
        waitFor(checked::arrived);
        assertEquals("success", checked.response.getTransactionState().getValue());
        assertTrue(PaymentGateway.received().get(PaymentGateway.received().size() - 1).path.endsWith("/payments/req-ali-2"));
    }

    private static EvlabexPayment alipay(String requestId) {
        return new EvlabexAlipayPayment("20240101120000", requestId, "merchant-1",
                EvlabexTransactionType.DEBIT, new BigDecimal("5.00"), "signature", "EUR");
    }
}
