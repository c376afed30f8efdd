package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** DataManager parsing rules of the menu answer (getAppBulk). */
public class DataManagerTest extends AppTestBase {
    // Parsing rule: a menu answer without its optional fields (holidays, business discount) still loads the menu.
    @Test
    public void menuAnswerWithoutOptionalFieldsLoads() {
        // Both optional fields are dropped before launch, so the very first menu answer lacks
        // them. The category count of 3 shows that it still loaded.
        shop.data().remove("holidays");
        shop.data().remove("discount");
        MainActivity activity = launch().get();
        assertEquals(3, activity.getDataManager().getBusinessData().getCategories().size());
        assertTrue(activity.getDataManager().getBusinessData().getHolidays().isEmpty());
        activity.toCard();
        waitForWithClock(() -> texts(activity.findViewById(R.id.pager)).contains("Salate"));
    }
}
