/*
 * Plain holder for one price request's fields, set once in the constructor and read back through
 * getters. There are no setters, so an instance does not change after it is built.
 */
package com.solsaren.papertownsd;

/**
 * Holds one price request exactly as readPriceRequest gives it. A value of 0 means the shop has
 * not priced the item yet.
 */
public class RequestPrice {
    private int PriceRequestID, PriceRequestRequesterID, PriceRequestTypeID, PriceRequestTypeVendorID, PriceRequestValue;
    private String PriceRequestType, PriceRequestTypeVendorName, PriceRequestTitle, PriceRequestAuthor, PriceRequestDate,
            PriceRequestImageName;

    /**
     * The parameters follow the keys of one PriceRequestInfo entry in order.
     */
    public RequestPrice(int PriceRequestID, int PriceRequestRequesterID, String PriceRequestType, int PriceRequestTypeID,
                        int PriceRequestTypeVendorID, String PriceRequestTypeVendorName, String PriceRequestTitle,
                        String PriceRequestAuthor, int PriceRequestValue, String PriceRequestDate, String PriceRequestImageName) {
        // Each argument is stored unchanged, with no checks, so null strings pass straight through
        // to the getters.
        this.PriceRequestID = PriceRequestID;
        this.PriceRequestRequesterID = PriceRequestRequesterID;
        this.PriceRequestType = PriceRequestType;
        this.PriceRequestTypeID = PriceRequestTypeID;
        this.PriceRequestTypeVendorID = PriceRequestTypeVendorID;
        this.PriceRequestTypeVendorName = PriceRequestTypeVendorName;
        this.PriceRequestTitle = PriceRequestTitle;
        this.PriceRequestAuthor = PriceRequestAuthor;
        this.PriceRequestValue = PriceRequestValue;
        this.PriceRequestDate = PriceRequestDate;
        this.PriceRequestImageName = PriceRequestImageName;
    }

    public String getPriceRequestType() {
        return PriceRequestType;
    }

    public int getPriceRequestTypeID() {
        return PriceRequestTypeID;
    }

    public int getPriceRequestTypeVendorID() {
        return PriceRequestTypeVendorID;
    }

    public String getPriceRequestTitle() {
        return PriceRequestTitle;
    }

    public String getPriceRequestAuthor() {
        return PriceRequestAuthor;
    }

    /**
     * Returned as stored; the 0 for an unpriced item is not turned into any other value here.
     */
    public int getPriceRequestValue() {
        return PriceRequestValue;
    }

    /**
     * The date is kept as the string it was given; nothing here parses or formats it.
     */
    public String getPriceRequestDate() {
        return PriceRequestDate;
    }

    public String getPriceRequestImageName() {
        return PriceRequestImageName;
    }
}
