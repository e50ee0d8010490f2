/*
 * Holds one requested book as a plain value object: two integer ids, title, author, description, a
 * date string, a status string and an integer price, each with a getter and setter. Values are
 * stored exactly as passed; nothing is checked, parsed or derived.
 */
package com.solsaren.papertownsd;

public class RequestedBooksObject {

    private int requestedBookID;
    private int requestedBookRequesterID;
    private String requestedBookTitle;
    private String requestedBookAuthor;
    private String requestedBookDescription;
    /**
     * The date is kept as text; no parsing or format is applied here.
     */
    private String requestedDate;
    /**
     * Status is free text; this class defines no allowed values.
     */
    private String requestedBookStatues;
    /**
     * Stored as a whole number with no currency or scale attached.
     */
    private int requestedBookPrice;

    /**
     * Parameters are positional and two pairs share a type (the two ints, then five Strings), so
     * callers must keep this exact order or values land in the wrong fields without any error.
     */
    public RequestedBooksObject (int requestedBookID, int requestedBookRequesterID, String requestedBookTitle, String requestedBookAuthor,
                                 String requestedBookDescription, String requestedDate, String requestedBookStatues, int requestedBookPrice){
        this.requestedBookID = requestedBookID;
        this.requestedBookRequesterID = requestedBookRequesterID;
        this.requestedBookTitle = requestedBookTitle;
        this.requestedBookAuthor = requestedBookAuthor;
        this.requestedBookDescription = requestedBookDescription;
        this.requestedDate = requestedDate;
        this.requestedBookStatues = requestedBookStatues;
        this.requestedBookPrice = requestedBookPrice;
    }

    public int getrequestedBookID() {
        return requestedBookID;
    }

    public void setrequestedBookID(int requestedBookID) {
        this.requestedBookID = requestedBookID;
    }

    public int getrequestedBookRequesterID() {
        return requestedBookRequesterID;
    }

    public void setrequestedBookRequesterID(int requestedBookRequesterID) {
        this.requestedBookRequesterID = requestedBookRequesterID;
    }

    public String getrequestedBookTitle() {
        return requestedBookTitle;
    }

    public void setrequestedBookTitle(String requestedBookTitle) {
        this.requestedBookTitle = requestedBookTitle;
    }

    public String getrequestedBookAuthor() {
        return requestedBookAuthor;
    }

    public void setrequestedBookAuthor(String requestedBookAuthor) {
        this.requestedBookAuthor = requestedBookAuthor;
    }

    public String getrequestedBookDescription() {
        return requestedBookDescription;
    }

    public void setrequestedBookDescription(String requestedBookDescription) {
        this.requestedBookDescription = requestedBookDescription;
    }

    public String getrequestedDate() {
        return requestedDate;
    }

    public void setrequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public String getrequestedBookStatues() {
        return requestedBookStatues;
    }

    public void setrequestedBookStatues(String requestedBookStatues) {
        this.requestedBookStatues = requestedBookStatues;
    }

    public int getrequestedBookPrice() {
        return requestedBookPrice;
    }

    public void setrequestedBookPrice(int requestedBookPrice) {
        this.requestedBookPrice = requestedBookPrice;
    }
}
