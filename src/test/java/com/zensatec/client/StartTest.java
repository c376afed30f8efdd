package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ShopServer;

/** Job 1: start, load the business and its menu, show the front page; restore after recreation. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        shop = startShop();
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void loadsTheBusinessAndShowsTheFrontPage() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        waitFor(() -> texts(activity.findViewById(R.id.pager)).contains("Lieferzeiten"));
        String screen = texts(activity.findViewById(R.id.pager));
        assertTrue(screen, screen.contains("Öffnungszeiten: Mo-Fr 11:00-22:00"));
        assertTrue(screen, screen.contains("Angebote"));
        assertTrue(screen, screen.contains("Speisekarte"));
        assertTrue(screen, screen.contains("Pizza | 2 | Salate | 2"));

        controller.recreate();
        MainActivity recreated = controller.get();
        waitFor(() -> texts(recreated.findViewById(R.id.pager)).contains("Salate"));
        assertEquals(3, recreated.getDataManager().getBusinessData().getCategories().size());
    }
}
