/*
 * Maps a postal address to an address XML element through Simple XML, with six optional string
 * child elements; any field left null is omitted from the written XML.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "address")
public class Address {
    @Element(name = "street1", required=false)
    private String street1;
    @Element(name = "street2", required=false)
    private String street2;
    @Element(name = "city", required=false)
    private String city;
    @Element(name = "state", required=false)
    private String state;
    @Element(name = "country", required=false)
    private String country;
    /**
     * The Java field postalCode is written under the hyphenated element name postal-code.
     */
    @Element(name = "postal-code", required=false)
    private String postalCode;


    /**
     * The no-argument constructor leaves every field null, so callers fill the address through the
     * setters afterwards.
     */
    public Address() {}

    /**
     * Parameters go in the order street1, street2, city, state, country, postal code; all are
     * strings, so passing them in another order swaps values without any error.
     */
    public Address(String street1, String street2, String city, String state, String country, String postalCode) {
        this.street1 = street1;
        this.street2 = street2;
        this.city = city;
        this.state = state;
        this.country = country;
        this.postalCode = postalCode;
    }

    public String getState() {
        return state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }
}
