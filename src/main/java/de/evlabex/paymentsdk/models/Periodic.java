package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexPeriodicType;
import de.evlabex.paymentsdk.EvlabexSequenceType;

import java.io.Serializable;

/**
 * Can be used to process recurring (Periodic) transactions
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Periodic implements Serializable {

    // Both types are null after the empty constructor. Used by EvlabexCardPayment and
    // EvlabexPayPalPayment.
    private EvlabexPeriodicType periodicType;
    private EvlabexSequenceType sequenceType;

    public Periodic() {

    }

    public Periodic(EvlabexPeriodicType periodicType, EvlabexSequenceType sequenceType) {
        this.periodicType = periodicType;
        this.sequenceType = sequenceType;
    }

    /**
     * @return periodicType
     */
    public EvlabexPeriodicType getPeriodicType() {
        return periodicType;
    }

    /**
     * @return sequenceType
     */
    public EvlabexSequenceType getSequenceType() {
        return sequenceType;
    }

    /**
     * @param periodicType periodicType
     */
    public void setPeriodicType(EvlabexPeriodicType periodicType) {
        this.periodicType = periodicType;
    }

    /**
     * @param sequenceType sequenceType
     */
    public void setSequenceType(EvlabexSequenceType sequenceType) {
        this.sequenceType = sequenceType;
    }
}
