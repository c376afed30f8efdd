package de.evlabex.paymentsdk;

import static de.evlabex.paymentsdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;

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
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(ACSWebViewActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getStringExtra("URL"), next[0].getStringExtra("URL").startsWith(gw.baseUrl() + "/redirect/"));
        return next[0];
    }

    @Test
    public void payPalAndAlipayOpenTheRedirectPageAndItsResultReachesTheListener() {
        Result result = new Result();
        EvlabexPayment payPal = new EvlabexPayPalPayment("20240101120000", "req-pp", "merchant-1",
                EvlabexTransactionType.DEBIT, new BigDecimal("5.00"), "signature", "EUR");
        PaymentActivity page = openPaymentPage(payPal, result);
        Intent web = redirectScreenOf(page);
        assertEquals("paypal", web.getStringExtra("PAYMENT_TYPE"));

        ACSWebViewActivity screen = start(ACSWebViewActivity.class, web);
        shadowOf(screen).setCallingActivity(new ComponentName(page, PaymentActivity.class));
        WebView view = screen.findViewById(R.id.paymentsdk_acs_webview);
        assertEquals(web.getStringExtra("URL"), shadowOf(view).getLastLoadedUrl());
        ((ACSWebViewActivity.ResultInterface) shadowOf(view).getJavascriptInterface(ACSWebViewActivity.JAVASCRIPT_INTERFACE))
                .onResult(ThreeDSecureOtpTest.ACS_RESULT);
        shadowOf(page).receiveResult(web, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(result::arrived);
        assertEquals("success", result.response.getTransactionState().getValue());

        EvlabexPayment alipay = new EvlabexAlipayPayment("20240101120000", "req-ali", "merchant-1",
                EvlabexTransactionType.DEBIT, new BigDecimal("5.00"), "signature", "EUR");
        Intent aliWeb = redirectScreenOf(openPaymentPage(alipay, new Result()));
        assertEquals("alipay-xborder", aliWeb.getStringExtra("PAYMENT_TYPE"));
    }
}
