/*
 * Checks the drawer, the front page buttons, the vendor link and the Back button order on the
 * running app. Robolectric runs the main looper only when told to, so the helpers idle it. settle
 * idles for a fixed 600ms after an action, and slide steps the drawer animation in 16ms steps with
 * computeScroll. page reads the pager's current page. openPage returns the last URL loaded in the
 * first web fragment the fragment manager holds, or null when there is none, which shows whether a
 * web page is open. tap sends real touch events so the touch handling of the front page buttons is
 * used.
 */
package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import layout.WebFragment;

/** Job 12: navigation drawer, front page buttons, vendor link, Back button order. */
public class NavigationTest extends AppTestBase {
    /**
     * 600ms of looper time lets delayed page switches and transitions run before the next check.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lets the drawer slide: Robolectric draws no frames, so the drawer's scroll is stepped here. */
    private static void slide(DrawerLayout drawerLayout) {
        // 50 steps of 16ms give about 800ms of simulated frames for the drawer to move.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    private static int page(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    private static List<String> drawerEntries(MainActivity activity) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        List<String> entries = new ArrayList<>();
        for (int p = 0; p < drawer.getCount(); p++) {
            // Positions without an item are skipped, so only the entry labels are collected.
            if (drawer.getItemAtPosition(p) != null) {
                entries.add((String) drawer.getItemAtPosition(p));
            }
        }
        return entries;
    }

    private static String openPage(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebFragment) {
                return shadowOf((WebView) fragment.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
            }
        }
        return null;
    }

    /** A finger put down and lifted in the middle of the view. */
    private static void tap(View view) {
        Rect rect = new Rect();
        // Fails if the view is not on screen, since a touch there would land nowhere.
        assertTrue(view.getGlobalVisibleRect(rect));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        // The up event comes 50ms after the down event, so the two read as a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        settle();
    }

    // Job 12: drawer entries switch the pager pages, the front page buttons lead on, the vendor logo opens the vendor site.
    @Test
    public void drawerFrontPageButtonsAndVendorLink() {
        MainActivity activity = launch().get();
        assertEquals(List.of("Startseite", "Speisekarte", "Warenkorb", "Angebote", "Gutscheine",
                "Zusatzstoffe", "AGB", "Impressum", "Datenschutz"), drawerEntries(activity));

        // Drawer entries map to pager pages: the cart is page 2, the menu page 1 and the front
        // page page 0.
        clickDrawerEntry(activity, "Warenkorb");
        assertEquals(2, page(activity));
        clickDrawerEntry(activity, "Speisekarte");
        assertEquals(1, page(activity));
        clickDrawerEntry(activity, "Startseite");
        // The switch back to the front page is only checked after the looper has idled.
        settle();
        assertEquals(0, page(activity));

        tap(activity.findViewById(R.id.front_card_button));
        assertEquals(1, page(activity));
        clickDrawerEntry(activity, "Startseite");
        settle();
        tap(activity.findViewById(R.id.front_offer_button));
        // The offer button opens the stub server's offers page in a web fragment.
        assertEquals(shop.baseUrl() + "/offers.php?id=1", openPage(activity));

        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The footer is the adapter's last position. Its view is built directly from the adapter,
        // not taken from the list on screen.
        View footer = drawer.getAdapter().getView(drawer.getCount() - 1, null, drawer);
        footer.findViewById(R.id.zensatec_logo).performClick();
        Intent vendor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vendor.getAction());
        // The vendor logo starts an outside view intent instead of opening a web fragment.
        assertEquals("https://www.foodshop.example", vendor.getDataString());
    }

    // Job 12: Back closes, in order, the drawer, the web page, the open dish, then goes back a page, then leaves.
    @Test
    public void backButtonOrder() {
        MainActivity activity = launch().get();
        openDish(activity, 0, 0);
        // Builds three layers: an open dish, a web page over it, and the drawer opened from the
        // first toolbar icon.
        clickDrawerEntry(activity, "AGB");
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        MainActivity.getToolbarIcon(activity.findViewById(R.id.toolbar), 0).performClick();
        slide(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));

        // Each Back press removes exactly one layer, starting with the drawer.
        activity.onBackPressed();
        slide(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNotNull(openPage(activity));

        activity.onBackPressed();
        settle();
        assertNull(openPage(activity));
        assertTrue(activity.getCardFragment().isDishOpen());

        activity.onBackPressed();
        settle();
        assertFalse(activity.getCardFragment().isDishOpen());
        // Closing the dish keeps the menu page; the next Back moves to the front page.
        assertEquals(1, page(activity));

        activity.onBackPressed();
        settle();
        assertEquals(0, page(activity));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Only on the front page with nothing open does Back finish the activity.
        assertTrue(activity.isFinishing());
    }

    // Drawer index rule: without offers the entries shift; an offer arriving with a later refresh gets its own entry.
    @Test
    public void drawerEntriesFollowTheOffer() {
        // An empty offers value removes the offers entry, so the entries after it sit one position
        // earlier.
        shop.data().addProperty("offers", "");
        MainActivity activity = launch().get();
        assertFalse(drawerEntries(activity).contains("Angebote"));
        clickDrawerEntry(activity, "Gutscheine");
        // Entries after the missing offer still open their own pages despite the shifted
        // positions.
        assertEquals(shop.baseUrl() + "/gutscheine.php", openPage(activity));
        clickDrawerEntry(activity, "Datenschutz");
        assertEquals(shop.baseUrl() + "/datenschutz.php?id=1", openPage(activity));

        shop.data().addProperty("offers", "Mittagsangebot");
        // A refresh with an offer brings the entry back, and the entries after it again open the
        // right pages.
        activity.reloadDishes();
        waitFor(() -> drawerEntries(activity).contains("Angebote"));
        clickDrawerEntry(activity, "Angebote");
        assertEquals(shop.baseUrl() + "/offers.php?id=1", openPage(activity));
        clickDrawerEntry(activity, "Gutscheine");
        assertEquals(shop.baseUrl() + "/gutscheine.php", openPage(activity));
    }
}
