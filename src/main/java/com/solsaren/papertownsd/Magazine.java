/*
 * Carries one magazine listing: catalogue and vendor fields, a price for each subscription length,
 * star and wishlist values, and a cover image with its URL and an int flag. The constructor sets
 * everything; afterwards only the cover image and that flag can change.
 */
package com.solsaren.papertownsd;

import android.graphics.Bitmap;

public class Magazine {
    private int MagazineID;
    private int VendorID;
    private String VendorName;
    private String MagazineName;
    private String MagazinePublisher;
    private int MagazineEditionNumber;
    private String MagazineEditionName;
    private String MagazineEditionDescription;
    private String MagazineCategory;
    private String MagazineDescription;
    /**
     * Can be replaced after construction through setMagazineImage.
     */
    private Bitmap MagazineImage;
    private String MagazineType;
    /**
     * Five separate prices, one each for 1, 2, 3, 6 and 12 issues, each read through its own
     * getter. Nothing derives one price from another.
     */
    private int MagazinePrice1Issue;
    private int MagazinePrice2Issue;
    private int MagazinePrice3Issue;
    private int MagazinePrice6Issue;
    private int MagazinePrice12Issue;
    private String MagazineStatus;

    private int MagazineStars;
    private int MagazineWishlist;
    private Bitmap StarsImage;

    private String MagazineImageURL;
    private int MagazineImageNew;

    /**
     * Leaves every reference field null and every number 0.
     */
    public Magazine() {
    }
    /**
     * Arguments are positional and many share a type, so swapping two ints or two strings at a
     * call site still compiles. The parameter order follows the field declarations.
     */
    public Magazine(int MagazineID, int VendorID, String VendorName, String MagazineName, String MagazinePublisher,
                    int MagazineEditionNumber,String MagazineEditionName,String MagazineEditionDescription, String MagazineCategory,
                    String MagazineDescription, Bitmap MagazineImage, String MagazineType,
                    int MagazinePrice1Issue, int MagazinePrice2Issue, int MagazinePrice3Issue, int MagazinePrice6Issue, int MagazinePrice12Issue,
                    String MagazineStatus, int MagazineStars, int MagazineWishlist, Bitmap StarsImage,
                    String MagazineImageURL, int MagazineImageNew) {
        this.MagazineID = MagazineID;
        this.VendorID = VendorID;
        this.VendorName = VendorName;
        this.MagazineName = MagazineName;
        this.MagazinePublisher = MagazinePublisher;
        this.MagazineEditionNumber = MagazineEditionNumber;
        this.MagazineEditionName = MagazineEditionName;
        this.MagazineEditionDescription = MagazineEditionDescription;
        this.MagazineCategory = MagazineCategory;
        this.MagazineDescription = MagazineDescription;
        this.MagazineImage = MagazineImage;
        this.MagazineType = MagazineType;
        this.MagazinePrice1Issue = MagazinePrice1Issue;
        this.MagazinePrice2Issue = MagazinePrice2Issue;
        this.MagazinePrice3Issue = MagazinePrice3Issue;
        this.MagazinePrice6Issue = MagazinePrice6Issue;
        this.MagazinePrice12Issue = MagazinePrice12Issue;
        this.MagazineStatus = MagazineStatus;
        this.MagazineStars = MagazineStars;
        this.MagazineWishlist = MagazineWishlist;
        this.StarsImage = StarsImage;
        this.MagazineImageURL = MagazineImageURL;
        this.MagazineImageNew = MagazineImageNew;
    }
    public int getMagazineID() {
        return MagazineID;
    }
    public int getVendorID() {
        return VendorID;
    }
    public int getMagazineEditionNumber() {
        return MagazineEditionNumber;
    }
    public int getMagazinePrice1Issue() {
        return MagazinePrice1Issue;
    }
    public int getMagazinePrice2Issue() {
        return MagazinePrice2Issue;
    }
    public int getMagazinePrice3Issue() {
        return MagazinePrice3Issue;
    }
    public int getMagazinePrice6Issue() {
        return MagazinePrice6Issue;
    }
    public int getMagazinePrice12Issue() {
        return MagazinePrice12Issue;
    }
    public int getMagazineStars() {
        return MagazineStars;
    }
    public int getMagazineWishlist() {
        return MagazineWishlist;
    }
    public int getMagazineImageNew() {
        return MagazineImageNew;
    }
    /**
     * One of only two setters; every other field stays as the constructor set it.
     */
    public void setMagazineImageNew(int MagazineImageNew) {
        this.MagazineImageNew=MagazineImageNew;
    }
    public String getVendorName() {
        return VendorName;
    }
    public String getMagazineName() {
        return MagazineName;
    }
    public String getMagazinePublisher() {
        return MagazinePublisher;
    }
    public String getMagazineEditionName() {
        return MagazineEditionName;
    }
    public String getMagazineEditionDescription() {
        return MagazineEditionDescription;
    }
    public String getMagazineCategory() {
        return MagazineCategory;
    }
    public String getMagazineDescription() {
        return MagazineDescription;
    }
    public String getMagazineType() {
        return MagazineType;
    }
    public String getMagazineStatus() {
        return MagazineStatus;
    }
    public Bitmap getMagazineImage() {
        return MagazineImage;
    }
    public Bitmap getStarsImage() {
        return StarsImage;
    }
    public String getMagazineImageURL() {
        return MagazineImageURL;
    }
    public void setMagazineImage(Bitmap MagazineImage) {
        this.MagazineImage = MagazineImage;
    }
}
