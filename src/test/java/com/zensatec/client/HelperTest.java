package com.zensatec.client;

import static org.junit.Assert.*;

import org.junit.Test;

/** Helper rules (plain JUnit): prices, preorder day and time, extra conditions, e-mail. */
public class HelperTest {

    // Prices: comma or point, with or without the euro sign, in cents; printed with two decimals and the sign of a discount.
    @Test
    public void pricesParseAndPrint() {
        assertEquals(450, Helper.parsePrice("4,50€"));
        assertEquals(450, Helper.parsePrice("4,5"));
        assertEquals(450, Helper.parsePrice("4.50"));
        assertEquals(1200, Helper.parsePrice("12"));
        // Text without any digits yields 0, the same as null.
        assertEquals(0, Helper.parsePrice("kostenlos"));
        assertEquals(0, Helper.parsePrice(null));

        assertEquals("4,50€", Helper.printPrice(450));
        assertEquals("0,05€", Helper.printPrice(5));
        assertEquals("-1,20€", Helper.printPrice(-120));
        assertEquals("12,00", Helper.printPriceBare(1200));
        // printPriceFree prints zero as an empty string. Other amounts get the euro sign.
        assertEquals("", Helper.printPriceFree(0));
        assertEquals("1,50€", Helper.printPriceFree(150));
        // A printed negative price parses back to the same cents, sign included.
        assertEquals(-120, Helper.parsePrice(Helper.printPrice(-120)));
    }

    // Preorder picker: English weekday names in German, other names as they are; hours and minutes with two digits.
    @Test
    public void dayAndTimePrinting() {
        assertEquals("Montag", Helper.printDay("monday"));
        assertEquals("Sonntag", Helper.printDay("Sunday"));
        // Names that are not English weekdays pass through unchanged.
        assertEquals("Heute", Helper.printDay("Heute"));
        assertEquals("05", Helper.printTime("5"));
        assertEquals("30", Helper.printTime("30"));
    }

    // Conditional extras: the respect value names the revealing choice; empty, 0 or no number means no condition.
    @Test
    public void choiceFromRespect() {
        assertEquals(1102, Helper.choiceFromRespect("1102"));
        assertEquals(-1, Helper.choiceFromRespect(""));
        assertEquals(-1, Helper.choiceFromRespect("0"));
        // The literal text "null" counts as no condition, like empty or 0.
        assertEquals(-1, Helper.choiceFromRespect("null"));
        assertEquals(-1, Helper.choiceFromRespect("abc"));
    }

    // Order form: an e-mail needs a name, an @ and a domain with a dot.
    @Test
    public void emailValidity() {
        assertTrue(Helper.isEmailValid("max@beispiel.de"));
        // A domain without a dot is rejected even with an @.
        assertFalse(Helper.isEmailValid("max@beispiel"));
        assertFalse(Helper.isEmailValid("max.beispiel.de"));
        assertFalse(Helper.isEmailValid(null));
    }
}
