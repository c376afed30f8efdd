/*
 * Serializable line item of an Order with a name, description, article number, BigDecimal amount,
 * taxAmount and taxRate, and an int quantity. Nothing ties the three money values together, so any
 * consistency between them is up to whoever sets them.
 */
package de.evlabex.paymentsdk.models;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * <p>
 * Represents a single order-item of an {@link Order}
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class OrderItem implements Serializable {

    private String name;
    private String description;
    private String articleNumber;
    // BigDecimal is immutable, so the caller instances stored here and in the two tax fields
    // cannot change afterwards; all three are null after the empty constructor.
    private BigDecimal amount;
    private BigDecimal taxAmount;
    private BigDecimal taxRate;
    // Starts at -1 instead of Java's default 0, so an item from the empty constructor reads -1
    // until setQuantity runs; the setter and the full constructor accept any int, so an explicit
    // -1 looks the same.
    private int quantity = -1;

    public OrderItem() {

    }

    // Argument order is name, description, articleNumber, amount, taxAmount, taxRate, quantity;
    // the three BigDecimals share a type, so swapping them still compiles.
    public OrderItem(String name, String description, String articleNumber, BigDecimal amount, BigDecimal taxAmount, BigDecimal taxRate, int quantity) {
        this.name = name;
        this.description = description;
        this.articleNumber = articleNumber;
        this.amount = amount;
        this.taxAmount = taxAmount;
        this.taxRate = taxRate;
        this.quantity = quantity;
    }

    /**
     * @return amount
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * @return articleNumber
     */
    public String getArticleNumber() {
        return articleNumber;
    }

    /**
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @return quantity
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * @return taxAmount
     */
    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    /**
     * @return taxRate
     */
    public BigDecimal getTaxRate() {
        return taxRate;
    }

    /**
     * @param amount amount
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * @param articleNumber articleNumber
     */
    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    /**
     * @param description description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param quantity quantity
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * @param taxAmount taxAmount
     */
    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    /**
     * @param taxRate taxRate
     */
    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }
}
