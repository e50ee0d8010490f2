/*
 * Bundles one item's data, including its requester, texts, a bitmap, four image name strings,
 * price and dates, in an object whose constructor takes all 21 values in field order. Every field
 * has a getter; all but sellItemMyItem, sellItemCollection, sellItemLocation and sellItemDelivery
 * also have a setter, so those four keep their constructed values. Values are stored as given,
 * with no checks, and price and dates stay strings.
 */
package com.solsaren.papertownsd;

import android.graphics.Bitmap;

public class SellItemObject {
    /**
     * An int with no setter, fixed by the constructor's first argument.
     */
    private int sellItemMyItem;
    private int sellItemID;
    private int sellItemRequesterID;
    private String sellItemRequesterName;
    /**
     * Reached through getsellItemVertified and setsellItemVertified, whose spelling differs from
     * the field's name, so searches for the field name miss its accessors.
     */
    private int sellItemVerified;
    private String sellItemTitle;
    private String sellItemAuthor;
    private String sellItemComments;
    private String sellItemCondition;
    /**
     * The only bitmap field; sellItemImage1 to sellItemImage4 beside it are strings.
     */
    private Bitmap sellItemImage;
    private String sellItemImage1;
    private String sellItemImage2;
    private String sellItemImage3;
    private String sellItemImage4;
    /**
     * Held as text; nothing here parses or checks it, so any arithmetic or comparison needs a
     * conversion by the caller.
     */
    private String sellItemPrice;
    /**
     * Both dates are plain strings in whatever form the constructor or setter received; nothing
     * here orders or parses them.
     */
    private String sellItemUploadDate;
    private String sellItemStatus;
    private String sellItemDate;
    /**
     * Collection, location and delivery have getters only, so a changed value needs a new object.
     */
    private String sellItemCollection;
    private String sellItemLocation;
    private String sellItemDelivery;

    /**
     * Parameters follow field order; many neighbours share the String type, so a swapped pair
     * compiles and silently fills the wrong fields, and the bitmap sits between the condition and
     * the first image string.
     */
    public SellItemObject(int sellItemMyItem, int sellItemID, int sellItemRequesterID, String sellItemRequesterName, int sellItemVerified, String sellItemTitle, String sellItemAuthor, String sellItemComments, String sellItemCondition, Bitmap sellItemImage, String sellItemImage1, String sellItemImage2, String sellItemImage3, String sellItemImage4, String sellItemPrice, String sellItemUploadDate, String sellItemStatus, String sellItemDate, String sellItemCollection, String sellItemLocation, String sellItemDelivery) {
        this.sellItemMyItem = sellItemMyItem;
        this.sellItemID = sellItemID;
        this.sellItemRequesterID = sellItemRequesterID;
        this.sellItemRequesterName = sellItemRequesterName;
        this.sellItemVerified = sellItemVerified;
        this.sellItemTitle = sellItemTitle;
        this.sellItemAuthor = sellItemAuthor;
        this.sellItemComments = sellItemComments;
        this.sellItemCondition = sellItemCondition;
        this.sellItemImage = sellItemImage;
        this.sellItemImage1 = sellItemImage1;
        this.sellItemImage2 = sellItemImage2;
        this.sellItemImage3 = sellItemImage3;
        this.sellItemImage4 = sellItemImage4;
        this.sellItemPrice = sellItemPrice;
        this.sellItemUploadDate = sellItemUploadDate;
        this.sellItemStatus = sellItemStatus;
        this.sellItemDate = sellItemDate;
        this.sellItemCollection = sellItemCollection;
        this.sellItemLocation = sellItemLocation;
        this.sellItemDelivery = sellItemDelivery;
    }

    public int getsellItemMyItem() {
        return sellItemMyItem;
    }

    public int getsellItemID() {
        return sellItemID;
    }

    /**
     * Overwrites the ID; no other field depends on it here.
     */
    public void setsellItemID(int sellItemID) {
        this.sellItemID = sellItemID;
    }

    public int getsellItemRequesterID() {
        return sellItemRequesterID;
    }

    public void setsellItemRequesterID(int sellItemRequesterID) {
        this.sellItemRequesterID = sellItemRequesterID;
    }

    public String getsellItemRequesterName() {
        return sellItemRequesterName;
    }

    /**
     * Stores the name as given, independent of sellItemRequesterID; the two are never checked
     * against each other.
     */
    public void setsellItemRequesterName(String sellItemRequesterName) {
        this.sellItemRequesterName = sellItemRequesterName;
    }

    public int getsellItemVertified() {
        return sellItemVerified;
    }

    public void setsellItemVertified(int sellItemVerified) {
        this.sellItemVerified = sellItemVerified;
    }

    public String getsellItemTitle() {
        return sellItemTitle;
    }

    public void setsellItemTitle(String sellItemTitle) {
        this.sellItemTitle = sellItemTitle;
    }

    public String getsellItemAuthor() {
        return sellItemAuthor;
    }

    public void setsellItemAuthor(String sellItemAuthor) {
        this.sellItemAuthor = sellItemAuthor;
    }

    public String getsellItemComments() {
        return sellItemComments;
    }

    public void setsellItemComments(String sellItemComments) {
        this.sellItemComments = sellItemComments;
    }

    public String getsellItemCondition() {
        return sellItemCondition;
    }

    public void setsellItemCondition(String sellItemCondition) {
        this.sellItemCondition = sellItemCondition;
    }

    public Bitmap getsellItemImage() {
        return sellItemImage;
    }

    /**
     * Replaces the bitmap reference, which may be null; the four image strings are untouched.
     */
    public void setsellItemImage(Bitmap sellItemImage) {
        this.sellItemImage = sellItemImage;
    }

    public String getsellItemImage1() {
        return sellItemImage1;
    }

    public void setsellItemImage1(String sellItemImage1) {
        this.sellItemImage1 = sellItemImage1;
    }

    public String getsellItemImage2() {
        return sellItemImage2;
    }

    public void setsellItemImage2(String sellItemImage2) {
        this.sellItemImage2 = sellItemImage2;
    }

    public String getsellItemImage3() {
        return sellItemImage3;
    }

    public void setsellItemImage3(String sellItemImage3) {
        this.sellItemImage3 = sellItemImage3;
    }

    public String getsellItemImage4() {
        return sellItemImage4;
    }

    public void setsellItemImage4(String sellItemImage4) {
        this.sellItemImage4 = sellItemImage4;
    }

    public String getsellItemPrice() {
        return sellItemPrice;
    }

    /**
     * Accepts any text, including null or a non-numeric string.
     */
    public void setsellItemPrice(String sellItemPrice) {
        this.sellItemPrice = sellItemPrice;
    }

    public String getsellItemUploadDate() {
        return sellItemUploadDate;
    }

    public void setsellItemUploadDate(String sellItemUploadDate) {
        this.sellItemUploadDate = sellItemUploadDate;
    }

    public String getsellItemStatus() {
        return sellItemStatus;
    }

    /**
     * Status is free text; no set of allowed values is enforced.
     */
    public void setsellItemStatus(String sellItemStatus) {
        this.sellItemStatus = sellItemStatus;
    }

    public String getsellItemDate() {
        return sellItemDate;
    }

    public void setsellItemDate(String sellItemDate) {
        this.sellItemDate = sellItemDate;
    }

    public String getsellItemCollection() {
        return sellItemCollection;
    }

    public String getsellItemLocation() {
        return sellItemLocation;
    }

    public String getsellItemDelivery() {
        return sellItemDelivery;
    }
}
