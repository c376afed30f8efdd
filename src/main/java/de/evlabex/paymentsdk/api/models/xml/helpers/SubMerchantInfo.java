/*
 * Copies seven sub-merchant fields, id, name, street, city, postal code, state and country, from
 * the models SubMerchantInfo into optional children of a sub-merchant-info XML element.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "sub-merchant-info")
public class SubMerchantInfo {
    @Element(name = "id", required = false)
    private String id;
    @Element(name = "name", required = false)
    private String name;
    @Element(name = "street", required = false)
    private String street;
    @Element(name = "city", required = false)
    private String city;
    @Element(name = "postal-code", required = false)
    private String postalCode;
    @Element(name = "state", required = false)
    private String state;
    @Element(name = "country", required = false)
    private String country;


    /**
     * Values are copied one to one with no conversion; a null getter result leaves that element
     * out, and the argument itself must be non-null.
     */
    public SubMerchantInfo(de.evlabex.paymentsdk.models.SubMerchantInfo subMerchantInfo) {
        this.id = subMerchantInfo.getId();
        this.name = subMerchantInfo.getName();
        this.street = subMerchantInfo.getStreet();
        this.city = subMerchantInfo.getCity();
        this.postalCode = subMerchantInfo.getPostalCode();
        this.state = subMerchantInfo.getState();
        this.country = subMerchantInfo.getCountry();
    }
}
