/*
 * Gson model of an account holder, mapping the JSON keys first-name and last-name to the two
 * fields; a key missing from the reply leaves its field null.
 */
package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountHolder implements Serializable {

    @SerializedName("first-name")
    private String firstName;

    @SerializedName("last-name")
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
