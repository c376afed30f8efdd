/*
 * Writes a single required attempt-three-d boolean element; because it is primitive, false is
 * written too.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;

public class ThreeD {
    @Element(name = "attempt-three-d")
    private boolean attemptThreeD;

    public ThreeD(boolean attemptThreeD) {
        this.attemptThreeD = attemptThreeD;
    }
}
