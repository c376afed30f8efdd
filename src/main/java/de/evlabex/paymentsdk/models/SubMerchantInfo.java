/*
 * Each setter stores its string as given, and each getter returns it unchanged. No length, format
 * or emptiness checks are made, so null and empty strings pass through alike.
 */
package de.evlabex.paymentsdk.models;

import java.io.Serializable;

/**
 * Sub-merchant data sent with a card payment. All fields are optional and null after the empty
 * constructor.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SubMerchantInfo implements Serializable {

    private String id;
    private String name;
    private String street;
    private String city;
    private String postalCode;
    private String state;
    private String country;

    // The only constructor; values arrive through the setters, so a partly filled object is
    // normal.
    public SubMerchantInfo() {

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    // state and country are independent strings; setting one never fills or checks the other.
    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
