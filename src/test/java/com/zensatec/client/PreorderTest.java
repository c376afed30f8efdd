/*
 * Checks preordering from the cart. The day and time spinners pick a slot, and the app asks the
 * shop for that slot's menu. It then removes cart dishes the slot lacks and sends the slot with
 * the order. choose and addToCart fill the cart through the dish panel. lastApiCall reads the
 * latest recorded request of one kind. The single test also checks that changing only the day and
 * then closing the picker keeps the earlier slot. It also checks that a changed day count on the
 * server reaches the day spinner.
 */
package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;

import stubs.ShopServer;

/** Job 8: preorder day and time in the cart, the menu for that time, the order carries the time. */
public class PreorderTest extends AppTestBase {
    /** Taps the choice with this name in the open dish panel. */
    private static void choose(View panel, String choice) {
        // Walks every option group and every row in it, clicks the first shown row with this exact
        // name and returns. Hidden rows are skipped even when their name matches.
        ViewGroup groups = panel.findViewById(R.id.card_extra_extras_wrapper);
        for (int g = 0; g < groups.getChildCount(); g++) {
            ViewGroup items = groups.getChildAt(g).findViewById(R.id.option_item_wrapper);
            for (int i = 0; i < items.getChildCount(); i++) {
                View row = items.getChildAt(i).findViewById(R.id.option_item_row);
                if (row.isShown() && ((TextView) row.findViewById(R.id.option_item_name)).getText().toString().equals(choice)) {
                    row.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    private static void addToCart(MainActivity activity, int category, int dish, String... choices) {
        ExpandableListView menu = activity.findViewById(R.id.card_listview);
        // openDish needs the loaded menu, so this waits, with the clock advancing, for the list
        // adapter.
        waitForWithClock(() -> menu.getExpandableListAdapter() != null);
        openDish(activity, category, dish);
        View card = activity.getCardFragment().getView();
        for (String choice : choices) {
            choose(card.findViewById(R.id.card_extra_view), choice);
        }
        card.findViewById(R.id.card_bar_background).performClick();
        // Lets the add-to-cart click finish before the next dish is opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(View cart, int field, String text) {
        ((EditText) cart.findViewById(field)).setText(text);
    }

    /**
     * Keeps overwriting found, so the parameters of the last matching request win. Returns null if
     * no request matched.
     */
    private Map<String, String> lastApiCall(String f) {
        Map<String, String> found = null;
        for (ShopServer.Received request : shop.received()) {
            if (f.equals(request.params.get("f"))) {
                found = request.params;
            }
        }
        return found;
    }

    // Job 8: a preorder time from the cart's pickers loads that time's menu, drops the dishes it lacks, and goes with the order.
    @Test
    public void preorderTimeLoadsItsMenuDropsMissingDishesAndGoesWithTheOrder() {
        // LocalDate prints as year-month-day, giving the slot string the request and the order
        // must carry; spinner index 1 is expected to be tomorrow at 12:00.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        String time = tomorrow + " 12:00";
        MainActivity activity = launch().get();
        // The dish at 0,0 with its Normal choice is the Pizza Margherita the slot lacks; the salad
        // at 1,1 stays in the cart.
        addToCart(activity, 0, 0, "Normal");
        addToCart(activity, 1, 1);
        activity.toCart();
        View cart = activity.getCartFragment().getView();
        cart.findViewById(R.id.cart_preorder_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) cart.findViewById(R.id.day_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) cart.findViewById(R.id.time_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> lastApiCall("getDishes") != null);
        // The getDishes request's b parameter must name the chosen slot.
        assertTrue(lastApiCall("getDishes").get("b"), lastApiCall("getDishes").get("b").contains("\"preorderTime\":\"" + time + "\""));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Folgende Gerichte sind zur ausgewählten Zeit nicht verfügbar und wurden aus dem Warenkorb gelöscht: \n\nPizza Margherita\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The picker text shows tomorrow's German weekday followed by the time.
        assertEquals(tomorrow.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN) + " - 12:00", texts(cart.findViewById(R.id.cart_preorder_text)));
        assertEquals("Salate | 2 | Getränke | 2", texts(activity.findViewById(R.id.card_listview)));
        assertEquals("1x | Caesar Salad | 7,20€ | Löschen", texts(cart.findViewById(R.id.cart_dish_list)));
        // Another day picked without a time leaves the chosen day and time.
        cart.findViewById(R.id.cart_preorder_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) cart.findViewById(R.id.day_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        cart.findViewById(R.id.preorder_close_button).performClick();
        // Advances the clock 1 s so delayed work after closing the picker runs before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(tomorrow.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN) + " - 12:00", texts(cart.findViewById(R.id.cart_preorder_text)));

        cart.findViewById(R.id.cart_pickup).performClick();
        cart.findViewById(R.id.cart_payment_cash).performClick();
        set(cart, R.id.cart_first_name, "Erika");
        set(cart, R.id.cart_last_name, "Muster");
        set(cart, R.id.cart_email, "erika@beispiel.de");
        set(cart, R.id.cart_phone, "030 987654");
        cart.findViewById(R.id.cart_agb).performClick();
        cart.findViewById(R.id.cart_bar_background).performClick();
        waitFor(() -> shop.orders().size() == 1);
        JsonObject order = shop.orders().get(0).content;
        // The order sent from this cart must carry the flag set and the slot in both u and j.
        assertTrue(order.get("h").getAsBoolean());
        assertEquals(time, order.get("u").getAsString());
        assertEquals(time, order.get("j").getAsString());

        // A changed day list reaches the day picker.
        shop.data().getAsJsonObject("preorder").addProperty("days", 3);
        // Fetches the business data again, so the edited preorder block reaches the picker.
        activity.reloadDishes();
        Spinner days = cart.findViewById(R.id.day_spinner);
        waitForWithClock(() -> days.getCount() == 4);
    }
}
