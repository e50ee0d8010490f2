/*
 * Holds one magazine subscription record as plain fields, filled once through the long constructor
 * and then read through getters. Only the decoded image bitmap and the NewImage value can change
 * after construction; every other field is fixed once set. The no-argument constructor leaves the
 * ints at 0 and the object references at null until the setters are called.
 */
package com.solsaren.papertownsd;

import android.graphics.Bitmap;

public class MagazineSubscription {
    /**
     * Numeric fields are Java ints, so IDs, counts and prices carry no fractional part; a price of
     * 150.5 cannot be stored.
     */
    private int subscriptionID;
    private int subscriptionRequesterID;
    private String subscriptionRequesterName;
    private int subscriptionMagazineID;
    private String subscriptionMagazineName;
    private String subscriptionType;
    private int subscriptionNumberPerIssue;
    /**
     * Price for a single issue, kept apart from the total below; the class never derives one from
     * the other.
     */
    private int subscriptionIssuePrice;
    /**
     * Total as supplied by the caller; nothing here checks that it equals the issue price times
     * the per-issue count.
     */
    private int subscriptionIssueTotalPrice;
    /**
     * Kept as an unparsed String, so any date format the caller passes through is stored
     * unchanged.
     */
    private String subscriptionStartData;
    private String subscriptionStatus;
    /**
     * The image reference as text; the decoded Bitmap lives in MagazineImageBitmap and is not
     * produced from this field by this class.
     */
    private String MagazineImage;
    /**
     * Not a constructor argument, so it stays null until setMagazineImageBitmap is called.
     */
    private Bitmap MagazineImageBitmap;
    private String OrderPayment;
    private String OrderCollection;
    private String subscriptionNote;

    private int NewImage;

    public MagazineSubscription() {

    }

    /**
     * Assigns every field except MagazineImageBitmap, copying each argument unchanged with no
     * validation or defaulting.
     */
    public MagazineSubscription( int subscriptionID, int subscriptionRequesterID, String subscriptionRequesterName, int subscriptionMagazineID, String subscriptionMagazineName, String subscriptionType, int subscriptionNumberPerIssue, int subscriptionIssuePrice, int subscriptionIssueTotalPrice, String subscriptionStartData, String subscriptionStatus, String magazineImage, String orderPayment, String orderCollection, String subscriptionNote,  int newImage) {
        this.subscriptionID = subscriptionID;
        this.subscriptionRequesterID = subscriptionRequesterID;
        this.subscriptionRequesterName = subscriptionRequesterName;
        this.subscriptionMagazineID = subscriptionMagazineID;
        this.subscriptionMagazineName = subscriptionMagazineName;
        this.subscriptionType = subscriptionType;
        this.subscriptionNumberPerIssue = subscriptionNumberPerIssue;
        this.subscriptionIssuePrice = subscriptionIssuePrice;
        this.subscriptionIssueTotalPrice = subscriptionIssueTotalPrice;
        this.subscriptionStartData = subscriptionStartData;
        this.subscriptionStatus = subscriptionStatus;
        this.MagazineImage = magazineImage;
        this.OrderPayment = orderPayment;
        this.OrderCollection = orderCollection;
        this.subscriptionNote = subscriptionNote;

        this.NewImage = newImage;
    }

    public int getsubscriptionID() {
        return subscriptionID;
    }

    public int getsubscriptionRequesterID() {
        return subscriptionRequesterID;
    }


    public int getsubscriptionMagazineID() {
        return subscriptionMagazineID;
    }

    public int getsubscriptionNumberPerIssue() {
        return subscriptionNumberPerIssue;
    }

    public int getsubscriptionIssuePrice() {
        return subscriptionIssuePrice;
    }

    public int getsubscriptionIssueTotalPrice() {
        return subscriptionIssueTotalPrice;
    }

    public int getNewImage() {
        return NewImage;
    }

    public String getsubscriptionRequesterName() {
        return subscriptionRequesterName;
    }

    public String getsubscriptionMagazineName() {
        return subscriptionMagazineName;
    }

    public String getsubscriptionType() {
        return subscriptionType;
    }

    public String getsubscriptionStartData() {
        return subscriptionStartData;
    }

    public String getsubscriptionStatus() {
        return subscriptionStatus;
    }

    public String getMagazineImage() {
        return MagazineImage;
    }
    public String getOrderPayment() {
        return OrderPayment;
    }
    public String getOrderCollection() {
        return OrderCollection;
    }
    public String getsubscriptionNote() {
        return subscriptionNote;
    }

    public Bitmap getMagazineImageBitmap() {
        return MagazineImageBitmap;
    }

    /**
     * The only way to attach a bitmap, since neither constructor sets one.
     */
    public void setMagazineImageBitmap(Bitmap magazineImageBitmap) {
        MagazineImageBitmap = magazineImageBitmap;
    }
    /**
     * Lets NewImage be changed after construction, unlike the other int fields.
     */
    public void setNewImage(int newImage) {
        NewImage = newImage;
    }
}
