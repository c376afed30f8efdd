package de.evlabex.paymentsdk.helpers;

import java.util.Calendar;

public class DateUtil {

    /**
     * The current year with four digits, e.g. 2027.
     */
    public static int getCurrentYear() {
        // Uses the device's time zone, so around New Year it can differ from the year in UTC.
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
