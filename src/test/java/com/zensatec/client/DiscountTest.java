/*
 * Drives the cart through discount codes and the business-wide pickup discount, and checks the
 * discount line and the totals text after each step. Both tests add items with the cart helpers,
 * switch to the cart page and read its views. Redeeming a code types it into the code field and
 * presses the button. The answer comes back asynchronously, so the info text is awaited before the
 * totals are compared.
 */
package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static com.zensatec.client.CartTest.add;
import static com.zensatec.client.CartTest.totals;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

/** Job 7: discount codes and the business-wide discount from the menu data. */
public class DiscountTest extends AppTestBase {
    @Test
    public void aValidCodeLowersTheTotalAnInvalidOneDoesNot() {
        MainActivity activity = launch().get();
        // These items make the 21,60€ subtotal asserted below, which is above the pickup discount
        // minimum.
        add(activity, 1, 1, 3);
        activity.toCart();
        View cart = activity.getCartFragment().getView();
        View info = cart.findViewById(R.id.cart_discount_text);

        redeem(cart, "WINTER99");
        waitFor(() -> texts(info).length() > 0);
        assertEquals("Der Gutscheincode ist ungültig", texts(info));
        // An unknown code leaves the totals untouched and adds no discount line.
        assertEquals("Zwischensumme: 21,60€ | Lieferkosten: 0,00€ | Gesamt: 21,60€", totals(cart));

        redeem(cart, "SOMMER10");
        waitFor(() -> texts(info).startsWith("Gutschein"));
        // SOMMER10 takes 10% of the 21,60€ subtotal, giving -2,16€.
        assertEquals("Gutschein SOMMER10: -2,16€", texts(info));
        assertEquals("Zwischensumme: 21,60€ | Lieferkosten: 0,00€ | Rabatt: -2,16€ | Gesamt: 19,44€", totals(cart));
        cart.findViewById(R.id.cart_pickup).performClick();
        // With pickup the business discount comes off first and the code applies to what remains:
        // 5% of 21,60€ is 1,08€, 10% of the remaining 20,52€ is 2,05€, together 3,13€, leaving
        // 18,47€.
        assertEquals("Gutschein SOMMER10: -2,05€ | Zwischensumme: 21,60€ | Rabatt: -3,13€ | Gesamt: 18,47€", texts(info) + " | " + totals(cart));
        // The code reached the stub server under the findDiscountCodeUD function.
        assertTrue(shop.received().stream().anyMatch(r -> "findDiscountCodeUD".equals(r.params.get("f")) && "SOMMER10".equals(r.params.get("c"))));
    }

    @Test
    public void theBusinessDiscountAppliesToPickupFromItsMinimum() {
        MainActivity activity = launch().get();
        add(activity, 1, 1, 2);
        activity.toCart();
        View cart = activity.getCartFragment().getView();
        cart.findViewById(R.id.cart_pickup).performClick();
        // At 14,40€ the subtotal is below the minimum, so no discount line appears.
        assertEquals("Zwischensumme: 14,40€ | Gesamt: 14,40€", totals(cart));

        add(activity, 1, 1, 1);
        activity.toCart();
        // One more item lifts the subtotal to 21,60€, and 5% of it, 1,08€, is taken off. Switching
        // to delivery drops the discount again.
        assertEquals("Zwischensumme: 21,60€ | Rabatt: -1,08€ | Gesamt: 20,52€", totals(cart));
        cart.findViewById(R.id.cart_delivery).performClick();
        assertEquals("Zwischensumme: 21,60€ | Lieferkosten: 0,00€ | Gesamt: 21,60€", totals(cart));
    }

    /**
     * Only types and submits the code; the server answer is not awaited here.
     */
    private static void redeem(View cart, String code) {
        ((EditText) cart.findViewById(R.id.cart_discount_code)).setText(code);
        cart.findViewById(R.id.cart_discount_button).performClick();
    }
}
