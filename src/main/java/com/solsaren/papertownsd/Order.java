/*
 * Holds the data of one order as plain fields, filled once through the constructor and read back
 * through getters. Prices, dates and status are kept as strings, and the ID, requester ID and item
 * counter as ints. No conversion or validation happens here. Payment, collection, item counter,
 * price and delivery price have getters but no setters, so they stay fixed after construction.
 */
package com.solsaren.papertownsd;

public class Order {
    private int OrderID;
    private int OrderRequesterID;
    private String OrderRequesterName;
    private String OrderItems;
    private int OrderItemsCounter;
    private String OrderTotalPrice;
    private String OrderNote;
    /**
     * Status text of the order; the field name is spelled this way throughout, so its getter and
     * setter use the same spelling.
     */
    private String OrderStatues;
    private String OrderDate;
    private String OrderPayment;
    private String OrderCollection;
    private String OrderDeliveryPrice;
    /**
     * Prices are strings, so callers that need arithmetic must parse them, and text such as
     * "150.5" survives unchanged.
     */
    private String OrderPrice;

    /**
     * The parameter order differs from the field order: note and status come before total price.
     * Positional callers must pass (…, counter, note, status, totalPrice, date, …) or the strings
     * land in the wrong fields without any error.
     */
    public Order(int orderID, int orderRequesterID, String orderRequesterName, String orderItems, int orderItemsCounter, String orderNote, String orderStatues, String orderTotalPrice, String orderDate, String orderPayment, String orderCollection, String orderDeliveryPrice, String orderPrice) {
        OrderID = orderID;
        OrderRequesterID = orderRequesterID;
        OrderRequesterName = orderRequesterName;
        OrderItems = orderItems;
        OrderItemsCounter = orderItemsCounter;
        OrderTotalPrice = orderTotalPrice;
        OrderNote = orderNote;
        OrderStatues = orderStatues;
        OrderDate = orderDate;
        OrderPayment = orderPayment;
        OrderCollection = orderCollection;
        OrderDeliveryPrice = orderDeliveryPrice;
        OrderPrice = orderPrice;
    }

    public int getOrderID() {
        return OrderID;
    }

    public void setOrderID(int orderID) {
        OrderID = orderID;
    }

    public int getOrderRequesterID() {
        return OrderRequesterID;
    }

    public void setOrderRequesterID(int orderRequesterID) {
        OrderRequesterID = orderRequesterID;
    }

    public String getOrderRequesterName() {
        return OrderRequesterName;
    }

    public void setOrderRequesterName(String orderRequesterName) {
        OrderRequesterName = orderRequesterName;
    }

    public String getOrderItems() {
        return OrderItems;
    }

    public void setOrderItems(String orderItems) {
        OrderItems = orderItems;
    }

    public String getOrderTotalPrice() {
        return OrderTotalPrice;
    }

    public void setOrderTotalPrice(String orderTotalPrice) {
        OrderTotalPrice = orderTotalPrice;
    }

    public String getOrderNote() {
        return OrderNote;
    }

    public void setOrderNote(String orderNote) {
        OrderNote = orderNote;
    }

    public String getOrderStatues() {
        return OrderStatues;
    }

    public void setOrderStatues(String orderStatues) {
        OrderStatues = orderStatues;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    /**
     * Only getters from here on, so these five values can be changed only by building a new Order.
     */
    public String getOrderPayment() {
        return OrderPayment;
    }

    public String getOrderCollection() {
        return OrderCollection;
    }

    public int getOrderItemsCounter() {
        return OrderItemsCounter;
    }

    public String getOrderPrice() {
        return OrderPrice;
    }

    public String getOrderDeliveryPrice() {
        return OrderDeliveryPrice;
    }
}
