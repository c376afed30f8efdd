/*
 * Describes one order line as an order-item XML element: name, description, article number, amount
 * and tax amount as RequestedAmount values, tax rate and quantity. Instances start empty from the
 * default constructor and are filled through the setters.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import java.math.BigDecimal;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "order-item")
public class OrderItem {
    @Element(name = "name", required = false)
    private String name;
    @Element(name = "description", required = false)
    private String description;
    @Element(name = "article-number", required = false)
    private String articleNumber;
    /**
     * amount and taxAmount nest a RequestedAmount, which carries its own currency attribute; the
     * names given here, amount and tax-amount, are used for these elements instead of
     * requested-amount.
     */
    @Element(name = "amount", required = false)
    private RequestedAmount amount;
    @Element(name = "tax-amount", required = false)
    private RequestedAmount taxAmount;
    /**
     * The BigDecimal tax rate is written in its string form; null leaves the element out.
     */
    @Element(name = "tax-rate", required = false)
    private BigDecimal taxRate;
    /**
     * quantity is a primitive int, so it is never null and is always written; if never set it goes
     * out as 0.
     */
    @Element(name = "quantity", required = false)
    private int quantity;


    public RequestedAmount getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public void setAmount(RequestedAmount amount) {
        this.amount = amount;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTaxAmount(RequestedAmount taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }
}
