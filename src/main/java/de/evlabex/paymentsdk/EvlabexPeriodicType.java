package de.evlabex.paymentsdk;

/**
 * Periodic types.
 *
 * RECURRING - recurring payment (subscriptions)
 * UCOF - (unscheduled credential on file)
 * CI - (consumer initiated)
 * INSTALLMENT - installment payment
 */
public enum EvlabexPeriodicType {
    /**
     * getValue returns the lowercase periodic-type string, e.g. UCOF gives "ucof".
     */
    RECURRING("recurring"),
    UCOF("ucof"),
    CI("ci"),
    INSTALLMENT("installment");

    /**
     * String representation of the periodic-type.
     */
    private String value;

    EvlabexPeriodicType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
