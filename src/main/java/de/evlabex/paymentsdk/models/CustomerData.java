/*
 * Serializable record of a paying customer: email, phone, names, gender, date of birth and a
 * nested Address. It only holds values; nothing is validated, and gender and phone are free-form
 * strings.
 */
package de.evlabex.paymentsdk.models;

import java.io.Serializable;
import java.util.Date;

public class CustomerData implements Serializable {


    private String email;
    private String phone;
    private String firstName;
    private String lastName;
    private String gender;
    /**
     * java.util.Date is mutable and is stored and returned as the same instance, so changes the
     * caller makes to it afterwards show up here.
     */
    private Date dateOfBirth;
    /**
     * Serializing this object serializes the Address too, which works because Address implements
     * Serializable; a null address also serializes.
     */
    private Address address;

    /**
     * Leaves all seven fields null, for setter-based filling.
     */
    public CustomerData() {

    }

    /**
     * Argument order is email, phone, firstName, lastName, gender, dateOfBirth, address; the first
     * five are Strings, so swapping two of them still compiles.
     */
    public CustomerData(String email, String phone, String firstName, String lastName, String gender, Date dateOfBirth, Address address) {
        this.email = email;
        this.phone = phone;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.address = address;
    }

    /**
     * @return address
     */
    public Address getAddress() {
        return address;
    }

    /**
     * @return dateOfBirth
     */
    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * @return email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @return gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * @return lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @return phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @param address address
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * @param dateOfBirth dateOfBirth
     */
    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * @param email email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @param firstName firstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @param gender gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * @param lastName lastName
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @param phone phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
