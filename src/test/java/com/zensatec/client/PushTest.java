package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.ShopServer;

/** Job 15: push messages become notifications; a new token is registered with the shop. */
public class PushTest extends AppTestBase {
    // Job 15: a data message shows a notification with its title and text that opens the app; opening it (no network to Google) clears it.
    @Test
    public void dataMessageShowsANotification() {
        // setupService runs the service's onCreate, as the platform would.
        MyAndroidFirebaseMsgService service = Robolectric.setupService(MyAndroidFirebaseMsgService.class);
        service.onMessageReceived(new RemoteMessage.Builder("main")
                .addData("title", "Pizzeria Beispiel").addData("message", "Heute jede Pizza 1 € günstiger").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pizzeria Beispiel", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Heute jede Pizza 1 € günstiger", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        launch();
        // Launching MainActivity clears every notification of the app.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    // Job 15: a new token is registered with the shop for the business id; a failed registration is sent again.
    @Test
    public void newTokenIsRegisteredForTheBusiness() throws Exception {
        MyAndroidFirebaseMsgService service = Robolectric.setupService(MyAndroidFirebaseMsgService.class);
        service.onNewToken("token-4711");

        waitFor(() -> shop.registeredDevices().contains("token-4711"));
        assertTrue(shop.received().stream().anyMatch(r -> "registerAndroidDevice".equals(r.params.get("f"))
                && r.params.get("b").equals("{\"id\":\"1\",\"device\":\"token-4711\"}")));

        // A registration that fails is sent again a minute later.
        int port = shop.port();
        shop.stop();
        service.onNewToken("token-4712");
        // The shop is only restarted once a retry is scheduled, so the first attempt has surely
        // failed.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        shop = ShopServer.start(port);
        // A minute of looper time lets the scheduled retry run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> shop.registeredDevices().contains("token-4712"));
    }
}
