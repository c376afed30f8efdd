/*
 * Serializes the account holder as an account-holder XML element, adding only this root name to
 * the fields and the first-name rule that CustomerData supplies through both constructors.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Root;

@Root(name="account-holder")
public class AccountHolder extends CustomerData {

    public AccountHolder(String firstName, String lastName) {
        super(firstName, lastName);
    }

    public AccountHolder(String firstName, String lastName, String email, String phone, String gender, String dateOfBirth, Address address) {
        super(firstName, lastName, email, phone, gender, dateOfBirth, address);
    }

}
