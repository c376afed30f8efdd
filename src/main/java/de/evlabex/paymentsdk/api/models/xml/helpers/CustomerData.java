/*
 * Base for person records such as account holder and shipping: it holds name, email, phone,
 * gender, birth date and a nested Address, while each subclass supplies the XML root name. Of
 * these elements only last-name is required on output.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;

public abstract class CustomerData {

    @Element(name = "first-name", required = false)
    private String firstName;
    /**
     * Required element, so a null last name makes serialization fail.
     */
    @Element(name = "last-name")
    private String lastName;
    @Element(name = "email", required = false)
    private String email;
    @Element(name = "phone", required = false)
    private String phone;
    @Element(name = "gender", required = false)
    private String gender;
    @Element(name = "date-of-birth", required = false)
    private String dateOfBirth;
    @Element(name = "address", required = false)
    private Address address;

    public CustomerData(String firstName, String lastName) {
        // An empty first name becomes null so the optional first-name element is left out instead
        // of written empty; for example "" gives null, while "x" is kept.
        this.firstName = (firstName != null && firstName.length() > 0) ? firstName : null;
        this.lastName = lastName;
    }

    public CustomerData(String firstName, String lastName, String email, String phone, String gender, String dateOfBirth, Address address) {
        // Chaining to the two-argument constructor first applies the empty-first-name rule here
        // too.
        this(firstName, lastName);
        this.email = email;
        this.phone = phone;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
