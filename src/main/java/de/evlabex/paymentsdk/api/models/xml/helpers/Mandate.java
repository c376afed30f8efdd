/*
 * Holds a mandate id and a signed date, stored as the given strings and written as optional
 * children of a mandate XML element.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "mandate")
public class Mandate {
    @Element(name = "mandate-id", required = false)
    private String mandateId;
    @Element(name = "signed-date", required = false)
    private String signedDate;

    public Mandate(String mandateId, String signedDate) {
        this.mandateId = mandateId;
        this.signedDate = signedDate;
    }
}
