package de.evlabex.paymentsdk;

/**
 * Sequence types.
 *
 * RECURRING - defines if payment is recurrent or single
 * FIRST - defines if payment is first request of recurring
 * FINAL - defines if payment is the last in recurrent
 */
public enum EvlabexSequenceType {
    /**
     * getValue returns the lowercase sequence-type string, e.g. FIRST gives "first".
     */
    RECURRING("recurring"),
    FIRST("first"),
    FINAL("final");

    /**
     * String representation of the sequence-type.
     */
    private String value;

    EvlabexSequenceType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
