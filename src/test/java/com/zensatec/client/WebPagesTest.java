/*
 * Checks that information pages and order pages share one WebFragment. Each drawer entry loads its
 * address into the open page. An order answer given as HTML replaces a page already showing. Back
 * removes the page without finishing the activity. webView asserts exactly one WebFragment is
 * open, so a second stacked page fails every lookup.
 */
package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import layout.WebFragment;

/** Job 11: information pages in the one WebFragment; the order pages it also shows. */
public class WebPagesTest extends AppTestBase {
    /**
     * Collects every WebFragment the fragment manager holds, with or without a view.
     */
    private static List<WebFragment> webFragments(MainActivity activity) {
        List<WebFragment> open = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebFragment) {
                open.add((WebFragment) fragment);
            }
        }
        return open;
    }

    private static WebView webView(MainActivity activity) {
        List<WebFragment> open = webFragments(activity);
        // Exactly one WebFragment must be open; a second one opened on top of the first fails
        // here.
        assertEquals("open web pages", 1, open.size());
        return open.get(0).getView().findViewById(R.id.web_view);
    }

    // Job 11: each drawer entry loads its page for the business id into the same open page; Back closes it.
    @Test
    public void drawerEntriesLoadTheirPagesAndBackClosesThem() {
        MainActivity activity = launch().get();
        String base = shop.baseUrl();
        // Pairs of drawer label and expected address; the pages that take the business id get
        // ?id=1.
        String[][] pages = {
                {"Angebote", base + "/offers.php?id=1"},
                {"Gutscheine", base + "/gutscheine.php"},
                {"Zusatzstoffe", base + "/additionals.php?id=1"},
                {"AGB", base + "/agb.php?id=1"},
                {"Impressum", base + "/impressum.php?id=1"},
                {"Datenschutz", base + "/datenschutz.php?id=1"},
        };
        for (String[] page : pages) {
            clickDrawerEntry(activity, page[0]);
            WebView web = webView(activity);
            // The label is the assert message, so a failure names the entry.
            assertEquals(page[0], page[1], shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
        }

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webFragments(activity).isEmpty());
        // Back only closes the page; the activity stays open.
        assertFalse(activity.isFinishing());
    }

    // WebFragment rule: an order answer shown as HTML (PayPal form) replaces the page already open.
    @Test
    public void orderHtmlReplacesAnOpenPage() {
        MainActivity activity = launch().get();
        clickDrawerEntry(activity, "AGB");
        String form = "<form name=\"paypal\" action=\"" + shop.baseUrl() + "/paypal.php\"></form>";

        // Called directly with an HTML answer while the AGB page is open, so the answer has to
        // replace that page.
        activity.onOrderSend(form, null, 1);
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = webView(activity);
        assertEquals("<body>" + form + "</body><script>document.paypal.submit();</script>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The answer is loaded as data with the text/html MIME type, not as an address.
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
    }
}
