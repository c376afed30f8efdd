/*
 * Wraps an IBAN as the single optional iban child of a bank-account XML element, stored as given;
 * a null IBAN is omitted.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "bank-account")
public class BankAccount {
    @Element(name = "iban",required = false)
    private String iban;

    public BankAccount(String iban) {
        this.iban = iban;
    }
}
