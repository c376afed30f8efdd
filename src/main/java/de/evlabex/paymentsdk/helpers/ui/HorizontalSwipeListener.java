/*
 * Callback contract for a view that reports taps at given coordinates and horizontal swipes.
 */
package de.evlabex.paymentsdk.helpers.ui;

public interface HorizontalSwipeListener {
    boolean handleClickEvent(int x, int y);
    void onHorizontalSwipe();
}
