/*
 * Tests CartData on its own, with no activity or server, by building carts from hand-made lines
 * and checking sums, shipping, the order minimum, code and business discounts, and the status
 * text. All amounts are in cents (1440 is 14,40€). The cart recomputes its totals from whatever
 * was set last, so each test changes one input at a time and asserts the effect right after it.
 */
package com.zensatec.client;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** CartData's rules: sums, shipping, minimum, discounts and the cart status. */
public class CartDataTest {

    @Test
    public void sumsShippingAndTheFreeDeliveryThreshold() {
        CartData cart = new CartData();
        cart.setFreePurchase(2500);
        cart.setShipping(150);
        // The line sum is given directly (two salads for 1440), so the totals here depend only on
        // these numbers: 1440 + 200 = 1640, plus 150 shipping gives 1790, and 2 + 1 = 3 dishes.
        CartDish salad = line(202, 2, 1440);
        cart.add(salad);
        cart.add(line(301, 1, 200));
        assertEquals(1640, cart.getPartialSum());
        assertEquals(1790, cart.getSum());
        assertEquals(3, cart.getDishNum());
        // Pickup drops the shipping from the sum, leaving the bare 1640.
        cart.setDelivery(false);
        assertEquals(1640, cart.getSum());

        cart.setDelivery(true);
        // With four salads the partial sum becomes 2880 + 200 = 3080, which is over the 2500
        // threshold, so shipping falls to 0. Removing index 0 leaves 200, so shipping is 150 again
        // and the sum is 350.
        cart.editDish(salad, line(202, 4, 2880));
        assertEquals(0, cart.getShipping());
        assertEquals(3080, cart.getSum());
        cart.remove(0);
        assertEquals(150, cart.getShipping());
        assertEquals(350, cart.getSum());
    }

    @Test
    public void minimumOrderAppliesToDeliveryAndFillMinimumTopsUp() {
        CartData cart = readyCart();
        cart.setMinimumPrice(1000);
        cart.add(line(202, 1, 800));
        // 800 is below the 1000 minimum. Pickup clears the status because the minimum only counts
        // for delivery.
        assertEquals("Mindestbestellwert nicht erreicht", cart.getCartStatus());
        cart.setDelivery(false);
        assertNull(cart.getCartStatus());
        cart.setDelivery(true);
        cart.setFillMinimum(true);
        // Fill minimum raises the sum to the minimum itself. The second cart turns it on before
        // any dish is added and gets the same result, with a difference of 1000 − 800 = 200.
        assertEquals(1000, cart.getSum());
        assertNull(cart.getCartStatus());

        CartData filled = readyCart();
        filled.setFillMinimum(true);
        filled.setMinimumPrice(1000);
        filled.add(line(202, 1, 800));
        assertEquals(200, filled.getDifference());
        assertEquals(1000, filled.getSum());
        assertNull(filled.getCartStatus());
    }

    @Test
    public void legacyCodeDiscountByPercentOrAmountFromItsMinimum() {
        CartData cart = new CartData();
        cart.add(line(202, 1, 2000));
        // Type 1 is a percentage with a minimum of 1500: 10% of 2000 = 200. Type 2 is an amount in
        // euros: 3 means 300, so 2000 − 300 = 1700.
        cart.addDiscount(1, 1500, 10f, "SOMMER10");
        assertEquals(200, cart.getCurrentDiscount());
        assertEquals(1800, cart.getSum());
        cart.setDelivery(false);
        assertEquals(1800, cart.getSum());
        cart.addDiscount(2, 0, 3f, "DREI");
        assertEquals(1700, cart.getSum());
        // A new code replaces the earlier one, and its 2500 minimum is not reached by 2000, so the
        // discount is 0.
        cart.addDiscount(1, 2500, 10f, "GROSS");
        assertEquals(0, cart.getCurrentDiscount());
        cart.addDiscount(2, 0, 3f, "DREI");
        cart.clearDiscount();
        assertFalse(cart.isDiscountValid());
        assertEquals(2000, cart.getSum());
    }

    @Test
    public void newCodeDiscountByOrderModeDishesAndFreeDelivery() {
        CartData cart = new CartData();
        cart.setFreePurchase(10000);
        cart.setShipping(150);
        cart.add(line(101, 2, 1900));
        cart.add(line(301, 1, 200));
        cart.setDelivery(false);
        // The partial sum is 1900 + 200 = 2100. This code only applies on delivery: 0 while on
        // pickup, 100 (1 euro) once delivery is on.
        cart.addDiscountNew(2, 0, 1f, "LIEFER", false, true, false, false, false, new ArrayList<>());
        assertEquals(0, cart.getCurrentDiscount());
        cart.setDelivery(true);
        assertEquals(100, cart.getCurrentDiscount());

        // The discount is limited to dish 101 and counted per unit: 2 × 2 euros = 400. The sum is
        // 2100 + 150 − 400 = 1850.
        cart.addDiscountNew(2, 0, 2f, "PIZZA2", true, true, false, false, true, new ArrayList<>(Arrays.asList("101")));
        assertEquals(400, cart.getCurrentDiscount());
        assertEquals(2250 - 400, cart.getSum());
        // 20 euros per unit would be 4000, but the discount stops at dish 101's line sum of 1900.
        cart.addDiscountNew(2, 0, 20f, "PIZZA20", true, true, false, false, true, new ArrayList<>(Arrays.asList("101")));
        assertEquals(1900, cart.getCurrentDiscount());

        // The third flag makes delivery free, so shipping is 0 and the sum is 2100 − 100 = 2000.
        cart.addDiscountNew(2, 0, 1f, "FREI", true, true, true, false, false, new ArrayList<>());
        assertEquals(0, cart.getShipping());
        assertEquals(2000, cart.getSum());
    }

    @Test
    public void businessDiscountComesFirstAndACodeCountsOnTheRest() {
        CartData cart = new CartData();
        // The business discount is 5% from 2000. At 1440 it gives 0; at 2160 it gives 108, so 2160
        // − 108 = 2052.
        cart.addDiscountBusinessNew(1, 2000, 5f, false, true, false, false, new ArrayList<>());
        cart.setDelivery(false);
        cart.add(line(202, 2, 1440));
        assertEquals(0, cart.getCurrentBusinessDiscount());
        cart.add(line(202, 1, 720));
        assertEquals(108, cart.getCurrentBusinessDiscount());
        assertEquals(2052, cart.getSum());
        // The code then counts on what is left after the business discount: 10% of 2052 = 205.2,
        // taken as 205, giving 1847. Switching to delivery removes the business discount.
        cart.addDiscountNew(1, 1500, 10f, "SOMMER10", true, true, false, false, false, new ArrayList<>());
        assertEquals(205, cart.getCurrentDiscount());
        assertEquals(1847, cart.getSum());
        cart.setDelivery(true);
        assertEquals(0, cart.getCurrentBusinessDiscount());

        cart.clearDiscount();
        // An amount-type business discount of 1 euro gives 2160 − 100 = 2060, the same on pickup
        // and delivery.
        cart.addDiscountBusiness(2, 0, 1f);
        assertEquals(2060, cart.getSum());
        cart.setDelivery(false);
        assertEquals(2060, cart.getSum());
    }

    @Test
    public void statusAsksForAPreorderTimeWhileClosedUnlessPreordersAreOff() {
        CartData cart = readyCart();
        cart.add(line(202, 1, 720));
        cart.setOpenNow(false);
        // checkCart is called before each status read. While closed, a preorder time is asked for;
        // once a day and time are set the status clears, and with preorders turned off the status
        // reads closed.
        cart.checkCart();
        assertEquals("Bitte Vorbestellzeit wählen", cart.getCartStatus());
        cart.setPreorderDay(0);
        cart.setPreorderTime(1);
        cart.checkCart();
        assertNull(cart.getCartStatus());
        cart.setPreorderNotAllowed(true);
        cart.checkCart();
        assertEquals("Zurzeit geschlossen", cart.getCartStatus());
    }

    /**
     * Fills in customer, address, payment and terms, so that only the rule under test decides the
     * status.
     */
    private static CartData readyCart() {
        CartData cart = new CartData();
        cart.setBusinessEnabled(true);
        cart.setOpenNow(true);
        cart.setUserData("Erika", "Muster", "erika@beispiel.de", "030 7654321", "");
        cart.setAddressSet(true);
        cart.setPayment(0);
        cart.setReadAgb(true);
        return cart;
    }

    /**
     * Sets count and sum directly instead of deriving them from the dish, so each test picks its
     * own amounts.
     */
    private static CartDish line(int dishId, int count, int sum) {
        CartDish line = new CartDish(new Dish(dishId, 1, "Gericht " + dishId, "", null, "", 0, "0,00", false, 1, 1));
        line.setCount(count);
        line.setSum(sum);
        return line;
    }
}
