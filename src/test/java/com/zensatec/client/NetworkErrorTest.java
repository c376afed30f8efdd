/*
 * Checks the no-connection banner, its reconnect button and the retry of failed requests, and that
 * the business info banner closes. sent counts the requests the stub server recorded for a
 * function name, which shows how often the app tried each call. The first test breaks the menu
 * answer by removing a field from the stub data. The second stops the server just before a dish's
 * extras are requested. Both then restore the server side, press reconnect and check that only the
 * failed request went out again.
 */
package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubs.ShopServer;

/** Job 13: the no-connection banner with reconnect; info banners close. DataManager retry rules. */
public class NetworkErrorTest extends AppTestBase {
    private long sent(String f) {
        return shop.received().stream().filter(r -> f.equals(r.params.get("f"))).count();
    }

    // Job 13: the menu answer fails; after one retry the banner locks the app; reconnect re-sends only that request and the menu loads.
    @Test
    public void bannerWithReconnectResendsWhatFailed() {
        // Without offers the menu answer fails in the app. The removed value is kept so it can be
        // restored later.
        JsonElement offers = shop.data().remove("offers");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View alert = activity.findViewById(R.id.notification_top_alert);
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.notification_no_internet),
                ((TextView) activity.findViewById(R.id.notification_text_alert)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_connect_view).getVisibility());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // While the no-connection banner shows, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // The menu request went out twice, the first try and one retry, while the other start
        // request went out once.
        assertEquals(2, sent("getAppBulk"));
        assertEquals(1, sent("getAppMakeUp"));

        shop.data().add("offers", offers);
        activity.findViewById(R.id.notification_connect_button).performClick();
        waitFor(() -> activity.getDataManager().getBusinessData().getCategories() != null
                && alert.getVisibility() != View.VISIBLE);
        // Reconnect sends only the menu request again, 3 in total, while the other request stays
        // at 1.
        assertEquals(3, sent("getAppBulk"));
        assertEquals(1, sent("getAppMakeUp"));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.notification_connect_view).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.toCard();
        waitForWithClock(() -> texts(activity.findViewById(R.id.pager)).contains("Salate"));
    }

    // Retry rule: with the shop down, a dish's extras request fails; reconnect re-sends it for the same dish, which then opens.
    @Test
    public void reconnectResendsTheSameDishRequest() throws Exception {
        MainActivity activity = launch().get();
        activity.toCard();
        waitForWithClock(() -> texts(activity.findViewById(R.id.pager)).contains("Salate"));
        // The port is kept so the restarted server answers at the address the app already uses.
        int port = shop.port();
        shop.stop();
        ExpandableListView menu = activity.findViewById(R.id.card_listview);
        menu.expandGroup(0);
        // Flat row of the first dish in the first category, which is only present after the group
        // is expanded.
        int dishRow = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        menu.performItemClick(null, dishRow, menu.getItemIdAtPosition(dishRow));
        View alert = activity.findViewById(R.id.notification_top_alert);
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        // The extras request fails, so the dish does not open.
        assertFalse(activity.getCardFragment().isDishOpen());

        // The new server keeps its own record, so the count below sees only the resent request.
        shop = ShopServer.start(port);
        activity.findViewById(R.id.notification_connect_button).performClick();
        waitFor(() -> activity.getCardFragment().isDishOpen() && alert.getVisibility() != View.VISIBLE);
        assertEquals(1, sent("getAppExtras"));
        String dish = shop.received().stream().filter(r -> "getAppExtras".equals(r.params.get("f"))).findFirst().get().params.get("b");
        // The resent request carries the same dish id as the failed one.
        assertEquals("{\"id\":101}", dish);
    }

    // Job 13: the info banner from the business closes with its close button.
    @Test
    public void infoBannerCloses() {
        MainActivity activity = launch().get();
        View banner = activity.findViewById(R.id.notification_top);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The info banner shows the business text from the stub data as soon as the app has
        // launched.
        assertEquals("Heute 5% Rabatt auf Abholung ab 20 €",
                ((TextView) activity.findViewById(R.id.notification_text)).getText().toString());

        activity.findViewById(R.id.notification_close_button).performClick();
        // The banner is checked only after two seconds of looper time, which lets its hiding
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, banner.getVisibility());
    }
}
