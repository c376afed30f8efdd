/*
 * Serializable postal address with two street lines, city, state, country and postal code, all
 * stored as plain strings; CustomerData holds one as its address. The accessors only read and
 * write the fields, with no checks or normalising.
 */
package de.evlabex.paymentsdk.models;

import java.io.Serializable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Address implements Serializable {

    private String city;
    private String country;
    private String postalCode;
    private String state;
    private String street1;
    // May be null, like every field here; nothing requires a second street line.
    private String street2;

    // Leaves every field null, for filling field by field through the setters.
    public Address() {

    }

    // Argument order is street1, street2, city, state, country, postalCode, which differs from the
    // field order; since all six are Strings, a swapped argument still compiles and is stored in
    // the wrong field.
    public Address(String street1, String street2, String city, String state, String country, String postalCode) {
        this.street1 = street1;
        this.street2 = street2;
        this.city = city;
        this.state = state;
        this.country = country;
        this.postalCode = postalCode;
    }

    /**
     * @return city
     */
    public String getCity() {
        return city;
    }

    /**
     * @return country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @return postalCode
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * @return state
     */
    public String getState() {
        return state;
    }

    /**
     * @return street1
     */
    public String getStreet1() {
        return street1;
    }

    /**
     * @return street2
     */
    public String getStreet2() {
        return street2;
    }

    /**
     * @param city city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @param country country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @param postalCode postalCode
     */
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * @param state state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @param street1 street1
     */
    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    /**
     * @param street2 street2
     */
    public void setStreet2(String street2) {
        this.street2 = street2;
    }
}
