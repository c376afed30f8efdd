/*
 * Copies type and value from the models Cryptogram into a cryptogram XML element.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "cryptogram")
public class Cryptogram {
    /**
     * Both elements are required, so serializing with either value null makes Simple XML fail
     * instead of omitting it.
     */
    @Element(name = "cryptogram-type")
    private String cryptogramType;
    @Element(name = "cryptogram-value")
    private String cryptogramValue;

    /**
     * The argument must be non-null, since both getters are called on it at once.
     */
    public Cryptogram(de.evlabex.paymentsdk.models.Cryptogram cryptogram) {
        this.cryptogramType = cryptogram.getCryptogramType();
        this.cryptogramValue = cryptogram.getCryptogramValue();
    }
}
