package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ShopServer;

/** DataManager parsing rules of the menu answer (getAppBulk). */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        shop = startShop();
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    // Parsing rule: a menu answer without its optional fields (holidays, business discount) still loads the menu.
    @Test
    public void menuAnswerWithoutOptionalFieldsLoads() {
        shop.data().remove("holidays");
        shop.data().remove("discount");
        MainActivity activity = launch().get();
        assertEquals(3, activity.getDataManager().getBusinessData().getCategories().size());
        assertTrue(activity.getDataManager().getBusinessData().getHolidays().isEmpty());
        activity.toCard();
        waitForWithClock(() -> texts(activity.findViewById(R.id.pager)).contains("Salate"));
    }
}
