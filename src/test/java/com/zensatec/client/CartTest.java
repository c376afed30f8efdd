package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;

/** Jobs 4-6: the cart lines and totals, the delivery address, the order form and its status texts. */
public class CartTest extends AppTestBase {
    // Job 4
    @Test
    public void listsChangesAndRemovesLinesWithTheirTotals() {
        MainActivity activity = launch().get();
        // Going by the texts below, category 1 dish 1 is the Caesar Salad at 7,20€ and category 2
        // dish 0 is the Cola at 2,00€.
        add(activity, 1, 1, 1);
        add(activity, 2, 0, 1);
        View cardBar = activity.getCardFragment().getView().findViewById(R.id.card_bar_background);
        // Tapping the menu page's bar turns the pager to position 2, the cart.
        cardBar.performClick();
        waitFor(() -> activity.getPagerPosition() == 2);
        View cart = activity.getCartFragment().getView();
        ViewGroup lines = cart.findViewById(R.id.cart_dish_list);
        View bar = cart.findViewById(R.id.cart_bar_background);
        assertEquals("1x | Caesar Salad | 7,20€ | Löschen | 1x | Cola 0,33 l | 2,00€ | Löschen", texts(lines));
        // No address has been checked yet, so shipping shows 0,00€. The empty discount and
        // difference views drop out of totals().
        assertEquals("Zwischensumme: 9,20€ | Lieferkosten: 0,00€ | Gesamt: 9,20€", totals(cart));

        // Tapping a line opens it for editing. The plus raises it to 2 × 7,20 = 14,40, and tapping
        // the bar applies the change.
        lines.getChildAt(0).performClick();
        cart.findViewById(R.id.card_extra_dish_count_plus_bg).performClick();
        assertEquals("Änderung übernehmen | 14,40€", texts(bar));
        bar.performClick();
        assertEquals("2x | Caesar Salad | 14,40€ | Löschen | 1x | Cola 0,33 l | 2,00€ | Löschen", texts(lines));
        assertEquals("Zwischensumme: 16,40€ | Lieferkosten: 0,00€ | Gesamt: 16,40€", totals(cart));

        // Deleting the Cola takes 2,00 off, so 16,40 becomes 14,40. Back on the menu page, the bar
        // shows the dish count of 2.
        lines.getChildAt(1).findViewById(R.id.dish_row_delete).performClick();
        assertEquals("2x | Caesar Salad | 14,40€ | Löschen", texts(lines));
        assertEquals("Zwischensumme: 14,40€ | Lieferkosten: 0,00€ | Gesamt: 14,40€", totals(cart));
        assertEquals("Jetzt bestellen | 14,40€", texts(bar));
        activity.toCard();
        waitFor(() -> activity.getPagerPosition() == 1);
        assertEquals("2 | Zum Warenkorb | 14,40€", texts(cardBar));
    }

    // Job 5
    @Test
    public void addressGivesShippingMinimumFreeDeliveryOrNotDelivered() {
        MainActivity activity = launch().get();
        add(activity, 2, 0, 1);
        activity.toCart();
        View cart = activity.getCartFragment().getView();
        // From the expected text, this zip gives 1,50€ shipping, a 10,00€ minimum and free
        // delivery over 25,00€. The info arrives later, hence the wait: 2,00 + 1,50 = 3,50, which
        // is below the minimum.
        checkAddress(cart, "10115");
        waitFor(() -> texts(cart.findViewById(R.id.cart_location_info)).length() > 0);
        assertEquals("Lieferkosten: 1,50€\nMindestbestellwert: 10,00€, lieferkostenfrei über 25,00€", texts(cart.findViewById(R.id.cart_location_info)));
        assertEquals("Zwischensumme: 2,00€ | Lieferkosten: 1,50€ | Gesamt: 3,50€", totals(cart));
        assertEquals("Mindestbestellwert nicht erreicht", texts(cart.findViewById(R.id.cart_status)));

        // Four salads at 4 × 7,20 = 28,80, plus 2,00, make 30,80, which is over 25,00, so shipping
        // is 0. The status then moves on to the empty name field.
        add(activity, 1, 1, 4);
        activity.toCart();
        assertEquals("Zwischensumme: 30,80€ | Lieferkosten: 0,00€ | Gesamt: 30,80€", totals(cart));
        assertEquals("Bitte Namen angeben", texts(cart.findViewById(R.id.cart_status)));

        checkAddress(cart, "80331");
        waitFor(() -> texts(cart.findViewById(R.id.cart_location_info)).equals("Zu dieser Adresse wird leider nicht geliefert"));
    }

    // Job 6
    @Test
    public void orderFormLeadsThroughTheStatusTextsToTheOrder() {
        MainActivity activity = launch().get();
        add(activity, 1, 1, 1);
        activity.toCart();
        View cart = activity.getCartFragment().getView();
        View status = cart.findViewById(R.id.cart_status);
        // The status walks through the checks in order: name, email, phone, address, payment
        // option, terms. Choosing pickup hides the address fields and passes the address check.
        assertEquals("Bitte Namen angeben", texts(status));
        type(cart, R.id.cart_first_name, "Erika");
        type(cart, R.id.cart_last_name, "Muster");
        type(cart, R.id.cart_email, "erika@beispiel");
        assertEquals("Bitte eMail überprüfen", texts(status));
        type(cart, R.id.cart_email, "erika@beispiel.de");
        assertEquals("Bitte Telefonnr. angeben", texts(status));
        type(cart, R.id.cart_phone, "030 7654321");
        assertEquals("Bitte Adresse prüfen", texts(status));
        cart.findViewById(R.id.cart_pickup).performClick();
        assertFalse(cart.findViewById(R.id.cart_address_wrapper).isShown());
        assertEquals("Bitte Zahlungsoption wählen", texts(status));
        cart.findViewById(R.id.cart_payment_cash).performClick();
        assertEquals("Bitte AGB zustimmen", texts(status));
        cart.findViewById(R.id.cart_agb).performClick();
        assertEquals("", texts(status));
        type(cart, R.id.cart_comment, "Bitte klingeln");

        cart.findViewById(R.id.cart_bar_background).performClick();
        waitFor(() -> shop.orders().size() == 1);
        JsonObject order = shop.orders().get(0).content;
        assertEquals("Erika Muster", order.get("k").getAsString());
        assertEquals("erika@beispiel.de", order.get("z").getAsString());
        assertEquals("030 7654321", order.get("r").getAsString());
        assertEquals("pickup", order.get("w").getAsString());
        assertEquals("Bitte klingeln", order.get("m").getAsString());
        assertEquals("cash", order.get("q").getAsString());
    }

    static void add(MainActivity activity, int category, int dish, int count) {
        openDish(activity, category, dish);
        View card = activity.getCardFragment().getView();
        // The panel starts at one, so plus is pressed count − 1 times. The bar adds the dish and
        // closes the panel.
        for (int i = 1; i < count; i++) {
            card.findViewById(R.id.card_extra_dish_count_plus_bg).performClick();
        }
        card.findViewById(R.id.card_bar_background).performClick();
        waitFor(() -> !activity.getCardFragment().isDishOpen());
    }

    /**
     * Reads the five total views in order. A separator goes only before non-empty texts, so hidden
     * or empty views leave no gap.
     */
    static String totals(View cart) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.cart_partial_sum, R.id.cart_shipping, R.id.cart_discount, R.id.cart_difference, R.id.cart_sum}) {
            String text = texts(cart.findViewById(id));
            out.append(out.length() > 0 && text.length() > 0 ? " | " : "").append(text);
        }
        return out.toString();
    }

    /**
     * Only the zip varies. The button starts the check, whose answer fills the location info.
     */
    private static void checkAddress(View cart, String zip) {
        type(cart, R.id.cart_street, "Hauptstraße");
        type(cart, R.id.cart_number, "5");
        type(cart, R.id.cart_zip, zip);
        type(cart, R.id.cart_city, "Berlin");
        cart.findViewById(R.id.cart_address_button).performClick();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(View cart, int field, String text) {
        ((EditText) cart.findViewById(field)).setText(text);
    }
}
