/*
 * Logs in and out through the login panel against the stub shop server, and checks both the panel
 * state and what was sent. logIn opens the panel, types the credentials and presses the panel's
 * button, whose label later switches between Anmelden and Abmelden. lastRequest searches the
 * stub's recorded requests so the parameters of the login and logout calls can be inspected. After
 * a good login the test waits for the cart data to receive the address before it compares the
 * order form fields.
 */
package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import stubs.ShopServer;

/** Job 9: log in through the login panel (challenge and response) and log out. */
public class LoginTest extends AppTestBase {
    private static void logIn(MainActivity activity, String user, String password) {
        activity.findViewById(R.id.login_button).performClick();
        ((EditText) activity.findViewById(R.id.login_username_text)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password_text)).setText(password);
        activity.findViewById(R.id.login_button_l).performClick();
    }

    /**
     * Returns the parameters of the last recorded request to the path, or null when there was
     * none. Later matches overwrite earlier ones.
     */
    private Map<String, String> lastRequest(String path) {
        Map<String, String> found = null;
        for (ShopServer.Received request : shop.received()) {
            if (request.path.equals(path)) {
                found = request.params;
            }
        }
        return found;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Job 9: the right password logs in (answer to the challenge, never the password), fills the order form; log out shows the panel again.
    @Test
    public void logsInFillsTheOrderFormAndLogsOut() {
        MainActivity activity = launch().get();
        logIn(activity, "max@beispiel.de", "geheim123");

        // The answer arrives asynchronously, so the success text is awaited before any check.
        waitFor(() -> activity.findViewById(R.id.login_right).isShown());
        assertEquals("Sie sind eingeloggt als Max Mustermann!", text(activity, R.id.login_right));
        assertEquals("Abmelden", text(activity, R.id.login_button_l));
        assertEquals(View.GONE, activity.findViewById(R.id.login_wrapper).getVisibility());
        Map<String, String> login = lastRequest("/login.php");
        assertEquals("max@beispiel.de", login.get("username"));
        // The login request carries a response to the challenge: it must be present and must not
        // contain the plain password.
        assertFalse(login.get("response").isEmpty() || login.get("response").contains("geheim123"));
        // The order form is only known to be filled once the cart data has an address, so the cart
        // page is opened after that.
        waitFor(() -> activity.getDataManager().getCartData().isAddressSet());
        activity.toCart();
        View cart = activity.getCartFragment().getView();
        assertEquals("Max|Mustermann|max@beispiel.de|030 1234567|Invalidenstraße 5|10115", text(cart, R.id.cart_first_name) + "|"
                + text(cart, R.id.cart_last_name) + "|" + text(cart, R.id.cart_email) + "|" + text(cart, R.id.cart_phone) + "|"
                + text(cart, R.id.cart_street) + "|" + text(cart, R.id.cart_zip));
        // Once an address is known, the cart shows its delivery cost and its order limits.
        assertEquals("Lieferkosten: 1,50€\nMindestbestellwert: 10,00€, lieferkostenfrei über 25,00€", text(cart, R.id.cart_location_info));

        // The same button now logs out.
        activity.findViewById(R.id.login_button_l).performClick();
        // The logout is checked only after the stub has received the logout request.
        waitFor(() -> lastRequest("/logout.php") != null);
        assertEquals("Anmelden", text(activity, R.id.login_button_l));
        assertTrue(activity.findViewById(R.id.login_wrapper).isShown());
        assertFalse(activity.findViewById(R.id.login_right).isShown());
        // Logging out also clears the password field.
        assertEquals("", text(activity, R.id.login_password_text));
    }

    // Job 9: a wrong password shows the error and leaves the panel open.
    @Test
    public void wrongPasswordShowsTheError() {
        MainActivity activity = launch().get();
        logIn(activity, "max@beispiel.de", "falsch");

        // A failed login shows the error view and leaves the panel open for another try.
        waitFor(() -> activity.findViewById(R.id.login_wrong).isShown());
        assertEquals("Anmelden", text(activity, R.id.login_button_l));
        assertTrue(activity.findViewById(R.id.login_wrapper).isShown());
        assertFalse(activity.findViewById(R.id.login_right).isShown());
    }

    /**
     * Same as the activity overload, but it searches under the given view, here the cart
     * fragment's.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
