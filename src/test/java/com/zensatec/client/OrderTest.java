/*
 * Drives an order from a filled-in cart to what the app does with the shop's answer, one payment
 * method at a time. sendableCart fills a pickup cart and picks a payment button. order presses the
 * order bar and returns the order the shop server recorded for that press. Each test then checks
 * the page, dialog or card form that follows. The open page is whichever WebFragment has a view,
 * read back through its Robolectric shadow. Tests send several orders from one cart, so order
 * first waits out the bar's 2 s re-enable. PaymentGateway's recorded requests are static and are
 * cleared after each test.
 */
package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import de.evlabex.paymentsdk.MainThreadRetrofitShadow;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import layout.WebFragment;
import stubs.PaymentGateway;
import stubs.ShopServer;

/** Job 10: send the order, by payment method; a refused order; the rules of the order request. */
@Config(instrumentedPackages = "retrofit2", shadows = MainThreadRetrofitShadow.class)
public class OrderTest extends AppTestBase {
    /**
     * Runs after every test so requests recorded by PaymentGateway, and whatever succeed()
     * switched on, do not carry into the next test's card payment.
     */
    @After
    public void resetGateway() {
        PaymentGateway.reset();
    }

    /**
     * Looked up on each call rather than kept, so callers always get the cart fragment's current
     * view.
     */
    private static View cart(MainActivity activity) {
        return activity.getCartFragment().getView();
    }

    /** count Caesar Salads in the cart, then the cart page with the pickup form filled in and the payment button pressed. */
    private static View sendableCart(MainActivity activity, int count, int paymentButton) {
        // openDish needs the loaded menu, so this waits, advancing the clock, until the list has
        // an adapter.
        ExpandableListView menu = activity.findViewById(R.id.card_listview);
        waitForWithClock(() -> menu.getExpandableListAdapter() != null);
        // Category 1, dish 1 is the Caesar Salad that the later asserts expect as id 202 at 7,20€.
        openDish(activity, 1, 1);
        View card = activity.getCardFragment().getView();
        // The card already counts one dish, so the loop starts at 1; a count of 3 gives two
        // presses of the plus button.
        for (int i = 1; i < count; i++) {
            card.findViewById(R.id.card_extra_dish_count_plus_bg).performClick();
        }
        card.findViewById(R.id.card_bar_background).performClick();
        activity.toCart();
        View cart = cart(activity);
        // Pickup is chosen so no address has to be checked before sending; the request-rule test
        // switches to delivery later.
        cart.findViewById(R.id.cart_pickup).performClick();
        cart.findViewById(paymentButton).performClick();
        set(cart, R.id.cart_first_name, "Erika");
        set(cart, R.id.cart_last_name, "Muster");
        set(cart, R.id.cart_email, "erika@beispiel.de");
        set(cart, R.id.cart_phone, "030 987654");
        set(cart, R.id.cart_comment, "Bitte klingeln");
        cart.findViewById(R.id.cart_agb).performClick();
        // Lets the main looper handle the queued clicks and text changes, so the returned cart is
        // ready to send.
        shadowOf(Looper.getMainLooper()).idle();
        return cart;
    }

    /** Presses the order bar (after the 2 s re-enable of an earlier send) and waits for the order the stand-in took. */
    private ShopServer.Order order(MainActivity activity) {
        // Advances the main looper by 2 s first, so the bar re-enables after an earlier send in
        // the same test and accepts this press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Counting first makes the method return the order made by this press. With one cash order
        // already stored, before is 1 and the result is orders().get(1).
        int before = shop.orders().size();
        cart(activity).findViewById(R.id.cart_bar_background).performClick();
        waitFor(() -> shop.orders().size() > before);
        return shop.orders().get(before);
    }

    /** The address last loaded into the open web page, or null. */
    private static String pageUrl(MainActivity activity) {
        WebView web = webView(activity);
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** The HTML last loaded into the open web page, or null. */
    private static String pageHtml(MainActivity activity) {
        WebView web = webView(activity);
        // Null when no page is open or nothing was loaded as data, so the waits below keep polling
        // instead of throwing.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Returns the web view of the first WebFragment whose view exists. Returns null while no page
     * is open.
     */
    private static WebView webView(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.web_view);
            }
        }
        return null;
    }

    private static void waitForPage(MainActivity activity, String url) {
        // Calls equals on the expected URL, so a null page address means "not yet" rather than an
        // exception.
        waitFor(() -> url.equals(pageUrl(activity)));
    }

    /**
     * Assumes a dialog has been shown and that its message view is a TextView; otherwise this
     * throws.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void set(View cart, int field, String text) {
        ((EditText) cart.findViewById(field)).setText(text);
    }

    /** Types a card into the SDK's card form the app started and pays. */
    private static PaymentActivity payByCardForm(MainActivity activity, String securityCode, boolean newCard) {
        // peek leaves the intent queued; getNextStartedActivity on the next line takes it from the
        // queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not start the form by itself, so it is built from the app's own intent
        // to keep its extras.
        PaymentActivity form = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        // With false, number and expiry stay empty, as when the app reuses a stored card; only the
        // security code is typed.
        if (newCard) {
            ((EditText) form.findViewById(de.evlabex.paymentsdk.R.id.paymentsdk_card_number)).setText("4111111111111111");
            ((EditText) form.findViewById(de.evlabex.paymentsdk.R.id.paymentsdk_card_year)).setText("12/39");
        }
        ((EditText) form.findViewById(de.evlabex.paymentsdk.R.id.paymentsdk_card_sc)).setText(securityCode);
        form.findViewById(de.evlabex.paymentsdk.R.id.paymentsdk_pay).performClick();
        return form;
    }

    // Job 10: cash and EC: one press sends one order; the success page opens with its order number and the shop session, and empties the cart.
    @Test
    public void cashAndEcOpenTheSuccessPage() {
        MainActivity activity = launch().get();
        View cart = sendableCart(activity, 1, R.id.cart_payment_cash);

        cart.findViewById(R.id.cart_bar_background).performClick();
        // The second immediate press must send nothing. The count of sendOrder requests checked
        // after the EC order is 2 only if these two presses made one request.
        cart.findViewById(R.id.cart_bar_background).performClick();
        waitFor(() -> shop.orders().size() == 1);
        ShopServer.Order cash = shop.orders().get(0);
        assertEquals("cash", cash.payment);
        waitForPage(activity, shop.baseUrl() + "/success.php?item_number=" + cash.number);
        // The whole cookie string for the shop must be a single SID cookie of word characters.
        assertTrue(CookieManager.getInstance().getCookie(shop.baseUrl()).matches("SID=\\w+"));

        // The same cart is reused; order() waits out the 2 s before pressing again.
        cart.findViewById(R.id.cart_payment_ec).performClick();
        ShopServer.Order ec = order(activity);
        assertEquals("acceptec", ec.payment);
        waitForPage(activity, shop.baseUrl() + "/success.php?item_number=" + ec.number);
        assertEquals(2, shop.received().stream().filter(r -> "sendOrder".equals(r.params.get("f"))).count());

        WebView web = webView(activity);
        // Robolectric's WebView never finishes a load by itself, so the test calls the client's
        // onPageFinished. The emptied cart is awaited after that.
        shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl(activity));
        waitFor(() -> activity.getDataManager().getCartData().getDishes().isEmpty());
    }

    // Job 10: PayPal's answer is its form, submitted in the page; Sofort's is the payment page loader.
    @Test
    public void paypalAndSofortLoadTheirHtmlIntoThePage() {
        MainActivity activity = launch().get();
        View cart = sendableCart(activity, 1, R.id.cart_payment_paypal);

        ShopServer.Order paypal = order(activity);
        assertEquals("paypal", paypal.payment);
        // The app wraps the shop's answer in a body and adds a script that submits the form named
        // paypal.
        String form = "<body>" + paypal.response + "</body><script>document.paypal.submit();</script>";
        waitFor(() -> form.equals(pageHtml(activity)));
        // Checks that the shop's answer held a form named paypal carrying this order's number.
        assertTrue(form, form.contains("<form name=\"paypal\"") && form.contains("value=\"" + paypal.number + "\""));

        cart.findViewById(R.id.cart_payment_sofort).performClick();
        ShopServer.Order sofort = order(activity);
        assertEquals("wcso", sofort.payment);
        // For Sofort the loader script comes first and the shop's answer is appended after it.
        String loader = "<body></body><script src=\"https://api.evlabex.com/engine/hpp/paymentPageLoader.js\" type=\"text/javascript\"></script>"
                + sofort.response;
        waitFor(() -> loader.equals(pageHtml(activity)));
    }

    // Job 10: Stripe card and Stripe Sofort: the answer is the payment page's address, which opens.
    @Test
    public void stripeCardAndSofortOpenTheirPage() {
        MainActivity activity = launch().get();
        View cart = sendableCart(activity, 1, R.id.cart_payment_stripe_credit);

        ShopServer.Order card = order(activity);
        assertEquals("scc", card.payment);
        // The address is built from the base URL, the method code the order carried and its
        // number.
        waitForPage(activity, shop.baseUrl() + "/pay.php?method=scc&item_number=" + card.number);

        cart.findViewById(R.id.cart_payment_stripe_sofort).performClick();
        ShopServer.Order sofort = order(activity);
        assertEquals("sso", sofort.payment);
        waitForPage(activity, shop.baseUrl() + "/pay.php?method=sso&item_number=" + sofort.number);
    }

    // Job 10: card: the SDK's card form pays; the gateway refuses, so the failure dialog shows.
    @Test
    public void refusedCardPaymentShowsTheFailureDialog() {
        MainActivity activity = launch().get();
        // succeed() is not called here, so the gateway refuses the payment.
        sendableCart(activity, 1, R.id.cart_payment_credit);

        ShopServer.Order order = order(activity);
        assertEquals("wccc", order.payment);
        payByCardForm(activity, "123", true);

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Fehler: Bezahlung konnte nicht abgeschlossen werden", dialogText());
        // button3 is the dialog's neutral button; pressing it dismisses the failure dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // After the dialog is closed, the drawer must be unlocked again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        JsonObject answer = new Gson().fromJson(order.response, JsonObject.class);
        PaymentGateway.Received payment = PaymentGateway.received().get(0);
        // The request_signature in the shop's JSON answer must reach the gateway as the
        // request-signature header.
        assertEquals(answer.get("request_signature").getAsString(), payment.headers.get("request-signature"));
        // 7.20 is the price of one Caesar Salad. The & of the return address appears as &amp; in
        // the XML body.
        assertTrue(payment.body, payment.body.contains("<requested-amount currency=\"EUR\">7.20</requested-amount>")
                && payment.body.contains("/newsendand.php?item_number=" + order.number + "&amp;"));
    }

    // Job 10: card paid: success page and the offer to store the card; the stored card is offered next time.
    @Test
    public void paidCardOpensTheSuccessPageAndIsOfferedNextTime() {
        // Switched on before launch so this test's payments succeed; resetGateway undoes it
        // afterwards.
        PaymentGateway.succeed();
        MainActivity activity = launch().get();
        sendableCart(activity, 1, R.id.cart_payment_credit);

        ShopServer.Order first = order(activity);
        payByCardForm(activity, "123", true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(shop.baseUrl() + "/success.php?item_number=" + first.number, pageUrl(activity));
        AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Möchten Sie Ihre Kreditkartendaten hinterlegen?", shadowOf(store).getMessage().toString());
        // Accepting stores the card that was just paid with.
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Clears the last dialog, so the next wait can only be met by the load offer.
        ShadowAlertDialog.reset();
        order(activity);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog load = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Möchten Sie Ihre Kreditkartendaten laden?", shadowOf(load).getMessage().toString());
        load.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored card is loaded, so only a new security code is typed.
        PaymentActivity form = payByCardForm(activity, "456", false);
        assertNotEquals(View.VISIBLE, form.findViewById(de.evlabex.paymentsdk.R.id.paymentsdk_card_number_layout).getVisibility());
        waitFor(() -> PaymentGateway.received().size() == 2);
        String body = PaymentGateway.received().get(1).body;
        // The second payment sends a token and the new code 456, and never the full card number
        // typed the first time.
        assertTrue(body, body.contains("<token-id>") && body.contains("456") && !body.contains("4111111111111111"));
    }

    // Job 10: an order the shop refuses (a dish it no longer has) shows its dialog, empties the cart and reloads the menu.
    @Test
    public void refusedOrderShowsItsDialogAndReloadsTheMenu() {
        MainActivity activity = launch().get();
        sendableCart(activity, 1, R.id.cart_payment_cash);
        // Removing id 202 from the server's data after the cart is filled leaves the cart holding
        // a dish the shop then refuses.
        JsonArray dishes = shop.data().getAsJsonArray("dishes");
        for (int i = 0; i < dishes.size(); i++) {
            if (dishes.get(i).getAsJsonObject().get("id").getAsInt() == 202) {
                dishes.remove(i);
            }
        }

        cart(activity).findViewById(R.id.cart_bar_background).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Die Bestellung kann nicht angenommen werden. Daten werden aktualisiert. Bitte geben Sie die Bestellung erneut ein", dialogText());
        // The refused send must not be stored as an order.
        assertTrue(shop.orders().isEmpty());
        assertEquals(0, ((ViewGroup) cart(activity).findViewById(R.id.cart_dish_list)).getChildCount());
        View menu = activity.findViewById(R.id.card_listview);
        // The reloaded menu lists one salad where the front page showed two.
        waitForWithClock(() -> texts(menu).contains("Salate | 1"));
    }

    // Rule (DataManager.requestOrderSend): delivery vs pickup fields, the valid discount code, no preorder time unless chosen.
    @Test
    public void orderRequestCarriesTheWayItsAddressAndTheDiscountCode() {
        MainActivity activity = launch().get();
        // Three salads, so the dish entry below carries a count of 3.
        View cart = sendableCart(activity, 3, R.id.cart_payment_cash);

        JsonObject pickup = order(activity).content;
        assertEquals("pickup", pickup.get("w").getAsString());
        assertEquals("0,00€", pickup.get("p").getAsString());
        // A pickup request must lack these keys, which the delivery request then carries or lacks
        // in turn.
        assertFalse(pickup.has("b") || pickup.has("i") || pickup.has("u") || pickup.has("j"));
        assertFalse(pickup.get("h").getAsBoolean());

        cart.findViewById(R.id.cart_delivery).performClick();
        set(cart, R.id.cart_street, "Invalidenstraße");
        set(cart, R.id.cart_number, "5");
        set(cart, R.id.cart_zip, "10115");
        set(cart, R.id.cart_city, "Berlin");
        // The address is checked asynchronously, so the test waits for the cart to mark it as set.
        cart.findViewById(R.id.cart_address_button).performClick();
        waitFor(() -> activity.getDataManager().getCartData().isAddressSet());
        set(cart, R.id.cart_discount_code, "SOMMER10");
        // Discount validation is asynchronous as well; the order is sent only once the code is
        // valid.
        cart.findViewById(R.id.cart_discount_button).performClick();
        waitFor(() -> activity.getDataManager().getCartData().isDiscountValid());

        JsonObject delivery = order(activity).content;
        assertEquals("delivery", delivery.get("w").getAsString());
        assertEquals("1,50", delivery.get("p").getAsString());
        assertEquals("Bitte klingeln", delivery.get("b").getAsString());
        assertFalse(delivery.has("m") || delivery.has("u") || delivery.has("j") || delivery.get("h").getAsBoolean());
        // Joins the four address values into one string so a single assert shows all of them on
        // failure.
        assertEquals("Invalidenstraße|5|Berlin|10115", delivery.get("l").getAsString() + "|" + delivery.get("y").getAsString()
                + "|" + delivery.get("x").getAsString() + "|" + delivery.get("v").getAsString());
        assertEquals("SOMMER10", delivery.get("i").getAsString());
        assertEquals("20,79€", delivery.get("s").getAsString());
        // The dish list is compared as raw JSON: id 202, count 3, with the other fields empty or
        // 0.
        assertEquals("[{\"i\":202,\"u\":\"\",\"c\":3,\"f\":0,\"e\":[]}]", delivery.get("d").toString());
    }
}
