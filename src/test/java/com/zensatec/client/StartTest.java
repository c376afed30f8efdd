/*
 * Launches MainActivity and waits for the pager's front page to show the hours, the page entries
 * and the menu categories. It then recreates the activity and checks that the business data is
 * back with three categories.
 */
package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job 1: start, load the business and its menu, show the front page; restore after recreation. */
public class StartTest extends AppTestBase {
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

        // Recreation exercises the activity's restore path; the new instance is awaited until its
        // front page shows Salate again.
        controller.recreate();
        MainActivity recreated = controller.get();
        waitFor(() -> texts(recreated.findViewById(R.id.pager)).contains("Salate"));
        assertEquals(3, recreated.getDataManager().getBusinessData().getCategories().size());
    }
}
