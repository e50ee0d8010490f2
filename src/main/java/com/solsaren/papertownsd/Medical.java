/*
 * Holds one record's values in nineteen private fields, which the full constructor sets together
 * and the getters read back one by one. Only the bitmap and the image-new int have setters, so
 * they are the only values that can change after construction; everything else is fixed once the
 * object is built. Neither constructor checks its arguments.
 */
package com.solsaren.papertownsd;

import android.graphics.Bitmap;

public class Medical {

    private int MedicalID ;
    private int VendorID ;
    private String VendorName ;
    private String MedicalTitle ;
    private String MedicalAuthor ;
    private int MedicalVolume ;
    private String MedicalEdition ;
    private String MedicalCategory ;
    private String MedicalTag ;
    private String MedicalDescription ;
    /**
     * Kept beside MedicalImageURL as a separate field; it stays null unless it is passed to the
     * constructor or set later, and getMedicalImage returns this same Bitmap reference.
     */
    private Bitmap MedicalImage ;
    private String MedicalImageURL ;
    private int MedicalPrice ;
    private int MedicalStars ;
    private int Approved ;
    private String MedicalType ;
    private int MedicalWishlist ;
    private String MedicalStatus ;
    private int MedicalImageNew ;




    /**
     * Leaves every int at 0 and every String and the Bitmap at null, and no setter fills most of
     * them, so getters on such an object return only these defaults.
     */
    public Medical(){

    }

    /**
     * Arguments are assigned by position, so the order must match the parameter list exactly: the
     * adjacent ints medicalPrice, medicalStars and approved, or any two neighbouring Strings, can
     * be swapped by a caller without a compile error.
     */
    public Medical(int medicalID
            , int vendorID
            , String vendorName
            , String medicalTitle
            , String medicalAuthor
            , int medicalVolume
            , String medicalEdition
            , String medicalCategory
            , String medicalTag
            , String medicalDescription
            , Bitmap medicalImage
            , String medicalImageURL
            , int medicalPrice
            , int medicalStars
            , int approved
            , String medicalType
            , int medicalWishlist
            , String medicalStatus
            , int medicalImageNew) {

        MedicalID = medicalID;
        VendorID = vendorID;
        VendorName = vendorName;
        MedicalTitle = medicalTitle;
        MedicalAuthor = medicalAuthor;
        MedicalVolume = medicalVolume;
        MedicalEdition = medicalEdition;
        MedicalCategory = medicalCategory;
        MedicalTag = medicalTag;
        MedicalDescription = medicalDescription;
        MedicalImage = medicalImage;
        MedicalImageURL = medicalImageURL;
        MedicalPrice = medicalPrice;
        MedicalStars = medicalStars;
        Approved = approved;
        MedicalType = medicalType;
        MedicalWishlist = medicalWishlist;
        MedicalStatus = medicalStatus;
        MedicalImageNew = medicalImageNew;
    }


    public int getMedicalID() {
        return MedicalID;
    }

    public int getVendorID() {
        return VendorID;
    }

    public int getMedicalVolume() {
        return MedicalVolume;
    }

    public int getMedicalPrice() {
        return MedicalPrice;
    }

    public int getMedicalStars() {
        return MedicalStars;
    }

    public int getApproved() {
        return Approved;
    }

    public int getMedicalWishlist() {
        return MedicalWishlist;
    }

    public int getMedicalImageNew() {
        return MedicalImageNew;
    }

    /**
     * Overwrites the value passed to the constructor with no range check; any int is accepted.
     */
    public void setMedicalImageNew(int medicalImageNew) {
        MedicalImageNew = medicalImageNew;
    }

    public String getVendorName() {
        return VendorName;
    }

    public String getMedicalTitle() {
        return MedicalTitle;
    }

    public String getMedicalAuthor() {
        return MedicalAuthor;
    }

    public String getMedicalEdition() {
        return MedicalEdition;
    }

    public String getMedicalCategory() {
        return MedicalCategory;
    }

    public String getMedicalTag() {
        return MedicalTag;
    }

    public String getMedicalDescription() {
        return MedicalDescription;
    }

    public String getMedicalImageURL() {
        return MedicalImageURL;
    }

    public String getMedicalType() {
        return MedicalType;
    }

    public String getMedicalStatus() {
        return MedicalStatus;
    }

    public Bitmap getMedicalImage() {
        return MedicalImage;
    }

    /**
     * Stores the given reference as is; passing null clears the image while MedicalImageURL stays
     * unchanged.
     */
    public void setMedicalImage(Bitmap medicalImage) {
        MedicalImage = medicalImage;
    }

}
