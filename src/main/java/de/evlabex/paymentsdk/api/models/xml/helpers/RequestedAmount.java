/*
 * Carries a money amount as element text with a required currency attribute, keeping the amount as
 * a string.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import java.math.BigDecimal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "requested-amount")
public class RequestedAmount {
    @Text
    private String amount;
    @Attribute(name = "currency")
    private String currency;


    public RequestedAmount(BigDecimal amount, String currency) {
        // String.valueOf keeps BigDecimal's string form, so new BigDecimal("10.50") becomes
        // "10.50" with its scale intact; a null amount becomes the text "null".
        this.amount = String.valueOf(amount);
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
