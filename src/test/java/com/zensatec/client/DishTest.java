/*
 * Opens dishes on the menu card and works the extras panel the way a user would. It checks the
 * panel text, the price on the bottom bar and the toasts that refuse an invalid choice. The tap
 * helper finds a shown group or option by its label and clicks it, so options in hidden
 * conditional groups cannot be hit by mistake. The first test goes from the default size to a
 * finished cart entry. The second edits the stub shop's menu data before launch to force a group
 * minimum and maximum, and checks that undoing a choice removes both the group it revealed and
 * that group's price.
 */
package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

/** Job 3: open a dish, choose size and extras (required, optional, conditional, min/max), count, comment, add it. */
public class DishTest extends AppTestBase {
    @Test
    public void choosesSizeExtrasCountAndCommentAndAddsTheDish() {
        MainActivity activity = launch().get();
        View card = activity.getCardFragment().getView();
        View panel = card.findViewById(R.id.card_extra_view);
        View bar = card.findViewById(R.id.card_bar_background);
        openDish(activity, 0, 0);
        // The panel opens on the large size at 9,50€, with a required crust group not yet chosen,
        // an optional toppings group and a count of 1.
        assertEquals("Pizza Margherita | Tomatensoße, Mozzarella, Basilikum | 1, 3 | Zusatzstoffe und Allergene"
                + " | Größe | Groß (32 cm) | 9,50€ | Klein (26 cm) | 7,50€ | Groß (32 cm) | 9,50€"
                + " | Teigrand | Bitte Auswählen | Normal | Käserand | 1,50€ | Extra-Belag | Optional | - | 1 | +", texts(panel));
        assertEquals("In den Warenkorb | 9,50€", texts(bar));
        tap(panel, "Größe");
        // Raising the count to 2 doubles the bar price: 2 × 9,50€ = 19,00€.
        card.findViewById(R.id.card_extra_dish_count_plus_bg).performClick();
        assertEquals("In den Warenkorb | 19,00€", texts(bar));
        tap(panel, "Größe");
        bar.performClick();
        // Adding is refused while the required crust group has no choice.
        assertEquals("Bitte mindestens 1 Teigrand auswählen", ShadowToast.getTextOfLatestToast());

        tap(panel, "Klein (26 cm)");
        tap(panel, "Käserand");
        // Choosing the cheese crust reveals a further required group with its own prices.
        assertTrue(texts(panel), texts(panel).contains("Käse im Rand | Bitte Auswählen | Mozzarella | Cheddar | 0,50€"));
        bar.performClick();
        assertEquals("Bitte mindestens 1 Käse im Rand auswählen", ShadowToast.getTextOfLatestToast());
        tap(panel, "Cheddar");
        tap(panel, "Extra-Belag");
        tap(panel, "Salami");
        ((EditText) card.findViewById(R.id.card_extra_dish_comment_text)).setText("gut durch");
        // Per pizza: 7,50€ small + 1,50€ cheese crust + 0,50€ Cheddar + 1,00€ Salami = 10,50€, and
        // times 2 that is 21,00€.
        assertEquals("In den Warenkorb | 21,00€", texts(bar));

        bar.performClick();
        // Adding closes the dish panel. The bar then shows the item count and leads to the cart.
        waitFor(() -> !activity.getCardFragment().isDishOpen());
        assertEquals("2 | Zum Warenkorb | 21,00€", texts(bar));
        activity.toCart();
        waitFor(() -> activity.getCartFragment().getView() != null);
        assertEquals("2x | Pizza Margherita | + Käserand | + Salami | + Cheddar | gut durch | 21,00€ | Löschen",
                texts(activity.getCartFragment().getView().findViewById(R.id.cart_dish_list)));
    }

    // Rules: a checkbox group's minimum and maximum; undoing a choice hides the group it revealed
    @Test
    public void enforcesMinimumAndMaximumAndHidesAConditionalGroupAgain() {
        // The first extras group of the stub data is changed before launch, so the app loads it
        // with a minimum and maximum of 2.
        JsonObject toppings = shop.data().getAsJsonArray("extraGroups").get(0).getAsJsonObject();
        toppings.addProperty("min", 2);
        toppings.addProperty("max", 2);
        MainActivity activity = launch().get();
        View card = activity.getCardFragment().getView();
        View panel = card.findViewById(R.id.card_extra_view);
        View bar = card.findViewById(R.id.card_bar_background);
        openDish(activity, 0, 1);
        assertTrue(texts(panel), texts(panel).contains("Extra-Belag | Bitte mindestens 2 auswählen | Salami"));

        tap(panel, "Normal");
        tap(panel, "Salami");
        bar.performClick();
        assertEquals("Bitte mindestens 2 Extra-Belag auswählen", ShadowToast.getTextOfLatestToast());
        tap(panel, "Schinken");
        tap(panel, "Champignons");
        // A third topping is refused with a toast, and the selection stays at two, priced 1,00€
        // each.
        assertEquals("Bitte maximal 2 auswählen", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(panel), texts(panel).contains("Extra-Belag | Salami, Schinken | 2,00€"));

        tap(panel, "Käserand");
        tap(panel, "Cheddar");
        // 12,50€ includes the 1,50€ cheese crust and 0,50€ Cheddar. Going back to the normal crust
        // hides the cheese group and drops both, giving 10,50€.
        assertEquals("In den Warenkorb | 12,50€", texts(bar));
        tap(panel, "Normal");
        assertFalse(texts(panel), texts(panel).contains("Käse im Rand"));
        assertEquals("In den Warenkorb | 10,50€", texts(bar));
    }

    /**
     * Checks the groups in order, testing a group's own label before its options. The first shown
     * match is clicked, and if nothing shown has that label the test fails.
     */
    private static void tap(View panel, String name) {
        ViewGroup groups = panel.findViewById(R.id.card_extra_extras_wrapper);
        for (int g = 0; g < groups.getChildCount(); g++) {
            View group = groups.getChildAt(g);
            // A matching group label is clicked through the group's info view, not through the
            // label itself.
            if (group.isShown() && name.equals(((TextView) group.findViewById(R.id.option_group_name)).getText().toString())) {
                group.findViewById(R.id.option_group_info).performClick();
                return;
            }
            ViewGroup items = group.findViewById(R.id.option_item_wrapper);
            for (int i = 0; i < items.getChildCount(); i++) {
                View item = items.getChildAt(i);
                // isShown is false for options inside a group that is not visible, so those are
                // passed over.
                if (item.isShown() && name.equals(((TextView) item.findViewById(R.id.option_item_name)).getText().toString())) {
                    item.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("nothing shown called " + name);
    }
}
