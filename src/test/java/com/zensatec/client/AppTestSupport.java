package com.zensatec.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import de.evlabex.paymentsdk.SdkTestSupport;
import stubs.PaymentGateway;
import stubs.ShopServer;

/** Shared setup of the app tests: the stand-ins, MainActivity with its menu loaded, a looper wait. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static ShopServer startShop() throws Exception {
        // Must run before the shop starts and the activity launches, so the app builds a new queue
        // on first use.
        freshWebRequest();
        ShopServer shop = ShopServer.start();
        shop.pointAppHere();
        PaymentGateway.reset();
        PaymentGateway.start().pointSdkHere();
        // Initializing the default FirebaseApp a second time throws, so this happens only while
        // none exists.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        return shop;
    }

    /** MainActivity, created, started and resumed, once its menu has loaded. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The business data arrives from the shop asynchronously; non-null categories mark the
        // menu as loaded.
        waitFor(() -> activity.getDataManager().getBusinessData().getCategories() != null);
        return controller;
    }

    /** Idles the main looper until the condition holds, at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        SdkTestSupport.waitFor(condition, 15000);
    }

    /** The visible texts under a view, joined by " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** Taps the navigation drawer entry with this text, as a user does. */
    public static void clickDrawerEntry(MainActivity activity, String entry) {
        android.widget.ListView drawer = activity.findViewById(R.id.left_drawer);
        for (int p = 0; p < drawer.getCount(); p++) {
            // Compares with equals, so the drawer items must be the entry strings themselves.
            if (entry.equals(drawer.getItemAtPosition(p))) {
                drawer.performItemClick(drawer.getAdapter().getView(p, null, drawer), p, drawer.getItemIdAtPosition(p));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no entry matches instead of silently doing nothing.
        throw new AssertionError("no drawer entry " + entry);
    }

    /** On the menu page, expands the category, scrolls to the dish, taps it and waits for its panel. */
    public static void openDish(MainActivity activity, int category, int dish) {
        activity.toCard();
        android.widget.ExpandableListView menu = activity.getCardFragment().getView().findViewById(R.id.card_listview);
        // The adapter appears only after the data and images arrive, hence the running clock.
        waitForWithClock(() -> menu.getExpandableListAdapter() != null);
        menu.expandGroup(category);
        // Scrolls the dish into view, because getChildAt below only reaches rows that are laid
        // out.
        menu.setSelectedChild(category, dish, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Flat positions count group headers and expanded children. With only group 1 expanded,
        // child (1,1) is at 3: headers 0 and 1, then children 2 and 3.
        int flat = menu.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(category, dish));
        // getChildAt indexes visible rows only, so the first visible position is subtracted.
        menu.performItemClick(menu.getChildAt(flat - menu.getFirstVisiblePosition()), flat, menu.getItemIdAtPosition(flat));
        waitFor(() -> activity.getCardFragment().isDishOpen());
    }

    /** Like waitFor, letting the looper clock run 50 ms a step (Volley's image loader delivers with a delay). */
    public static void waitForWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            // Advances the looper clock by 50 ms and runs whatever becomes due before the
            // condition is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * Drops the app's shared Volley queue and image loader. Robolectric empties the main looper between
     * tests, which can leave the shared image loader waiting forever for a batch it had posted.
     */
    public static void freshWebRequest() throws Exception {
        // Relies on WebRequest keeping its singleton in a static field named "instance"; a rename
        // makes this throw NoSuchFieldException.
        java.lang.reflect.Field field = WebRequest.class.getDeclaredField("instance");
        field.setAccessible(true);
        WebRequest old = (WebRequest) field.get(null);
        if (old != null) {
            // Stops the old queue's dispatchers so they don't deliver into the next test.
            old.getRequestQueue().stop();
        }
        field.set(null, null);
    }

    private static void collect(View view, StringBuilder out) {
        // Skips invisible and gone views together with everything under them.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Blank texts are left out so they add no empty " | " parts; the untrimmed text is
        // appended.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
