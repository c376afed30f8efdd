/*
 * Holds an order number, detail text, descriptor and a list of OrderItem entries as plain
 * references; it derives nothing from the items, such as totals or counts.
 */
package de.evlabex.paymentsdk.models;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * Represents the order-object of a transaction
 * </p>
 */
@SuppressWarnings("WeakerAccess")
public class Order implements Serializable {
    private String number;
    private String detail;
    private String descriptor;
    /**
     * The list is kept and returned as the same object, not copied, so later changes to the
     * caller's list show here. Java serialization of an Order also needs that list's class to be
     * serializable. Null after the empty constructor.
     */
    private List<OrderItem> orderItems;

    public Order() {

    }

    /**
     * Argument order is number, detail, descriptor, orderItems.
     */
    public Order(String number, String detail, String descriptor, List<OrderItem> orderItems) {
        this.number = number;
        this.detail = detail;
        this.descriptor = descriptor;
        this.orderItems = orderItems;
    }

    /**
     * @return descriptor
     */
    public String getDescriptor() {
        return descriptor;
    }

    /**
     * @return detail
     */
    public String getDetail() {
        return detail;
    }

    /**
     * @return number
     */
    public String getNumber() {
        return number;
    }

    /**
     * @return orderItems
     */
    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    /**
     * @param descriptor descriptor
     */
    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * @param detail detail
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * @param number number
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * @param orderItems orderItems
     */
    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }
}
