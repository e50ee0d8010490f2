/*
 * Holds one cart line for checkout: a book's name, author, vendor, unit price, quantity, a
 * subscription or type label, a thumbnail, an ID and a parentClass number. Cart2Activity builds
 * one per stored cart entry and reads it back through the getters when it serialises the order.
 * The setters only overwrite a single field and check nothing.
 */
package com.solsaren.papertownsd;

import android.graphics.Bitmap;

public class Cart {
    /**
     * In Cart2Activity this is the entry's position in the stored lists, not a value from the
     * server.
     */
    int ID;
    int vendorID;
    String Name;
    String Author;
    int Price;
    int Amount;
    String AmountSubscription;
    Bitmap Thumbnail;
    int parentClass;
    /**
     * The type argument is stored as AmountSubscription. Cart2Activity passes the list index as id
     * and always 1 as parentclass.
     */
    public Cart(int id, int vendorid, String name, String author, int price,int amount,String type, Bitmap thumbnail ,int parentclass) {
        this.ID = id;
        this.vendorID = vendorid;
        this.Name = name;
        this.Author = author;
        this.Price = price;
        this.Amount = amount;
        this.AmountSubscription = type;
        this.Thumbnail = thumbnail;
        this.parentClass = parentclass;

    }
    public int getID() {
        return ID;
    }

    public void setID(int id) {
        this.ID = id;
    }

    public int getvendorID() {
        return vendorID;
    }

    public void setvendorID(int vendorid) {
        this.vendorID = vendorid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        this.Author = author;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int price) {
        this.Price = price;
    }

    public int getAmount() { return Amount; }

    public void setAmount(int amount) {
        Amount = amount;
    }

    public String getAmountSubscription() { return AmountSubscription; }

    public void setAmountSubscription(String amountSubscription) {
        AmountSubscription = amountSubscription;
    }

    public Bitmap getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.Thumbnail = thumbnail;
    }

    public int getparentClass() {
        return parentClass;
    }

    public void setparentClass(int parentClass) {
        this.parentClass = parentClass;
    }
}
