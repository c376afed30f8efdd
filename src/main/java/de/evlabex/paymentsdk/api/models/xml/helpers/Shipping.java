/*
 * Serializes shipping recipient data as a shipping XML element, taking all seven CustomerData
 * values through its one constructor.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Root;

@Root(name = "shipping")
public class Shipping extends CustomerData {

    public Shipping(String firstName, String lastName, String email, String phone, String gender, String dateOfBirth, Address address) {
        super(firstName, lastName, email, phone, gender, dateOfBirth,address);
    }

}
