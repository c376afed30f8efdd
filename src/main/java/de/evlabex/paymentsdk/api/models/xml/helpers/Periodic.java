/*
 * Holds periodic type and sequence type as optional strings in a periodic XML element.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "periodic")
public class Periodic {
    @Element(name = "periodic-type", required = false)
    private String periodicType;
    @Element(name = "sequence-type", required = false)
    private String sequenceType;

    public Periodic(String periodicType, String sequenceType) {
        this.periodicType = periodicType;
        this.sequenceType = sequenceType;
    }

    /**
     * Converts from the models Periodic by taking getValue() of each type; a null type leaves that
     * field null so its element is omitted, while the argument itself must be non-null.
     */
    public Periodic(de.evlabex.paymentsdk.models.Periodic periodic){
        if(periodic.getPeriodicType() != null)
            this.periodicType = periodic.getPeriodicType().getValue();
        if(periodic.getSequenceType() != null)
            this.sequenceType = periodic.getSequenceType().getValue();
    }
}
