/*
 * Holds the data for one wishlist entry: its ID, requester ID, type name and type ID, title,
 * author, star count, date text, an in-memory cover bitmap, a stored image name and an int
 * new-image flag. The constructor sets every field. Each field can then be read or replaced
 * through its own getter and setter, and no value is checked.
 */
package com.solsaren.papertownsd;

import android.graphics.Bitmap;

public class Wishlist {
    private int wishlistID, wishlistRequesterID, wishlistTypeID, wishlistStars,  ImageNew;
    private String wishlistType, wishlistTitle, wishlistAuthor, wishlistDate, ImageName;
    private Bitmap image;


    /**
     * The arguments interleave ints and strings, with title and author side by side and date,
     * bitmap, image name and flag at the end; swapping two neighbours of the same type, such as
     * title and author, still compiles.
     */
    public Wishlist(int wishlistID, int wishlistRequesterID, String wishlistType, int wishlistTypeID,
            String wishlistTitle,String wishlistAuthor, int wishlistStars, String wishlistDate, Bitmap image,
           String ImageName, int ImageNew) {
        this.wishlistID = wishlistID;
        this.wishlistRequesterID = wishlistRequesterID;
        this.wishlistType = wishlistType;
        this.wishlistTypeID = wishlistTypeID;
        this.wishlistTitle = wishlistTitle;
        this.wishlistStars = wishlistStars;
        this.wishlistAuthor = wishlistAuthor;
        this.wishlistDate = wishlistDate;
        this.image = image;
        this.ImageName = ImageName;
        this.ImageNew = ImageNew;

    }

    public int getwishlistID() {
        return wishlistID;
    }

    public void setwishlistID(int wishlistID) {
        this.wishlistID = wishlistID;
    }

    public int getwishlistRequesterID() {
        return wishlistRequesterID;
    }

    public void setwishlistRequesterID(int wishlistRequesterID) {
        this.wishlistRequesterID = wishlistRequesterID;
    }

    public String getwishlistType() {
        return wishlistType;
    }

    public void setwishlistType(String wishlistType) {
        this.wishlistType = wishlistType;
    }

    public int getwishlistTypeID() {
        return wishlistTypeID;
    }

    public void setwishlistTypeID(int wishlistTypeID) {
        this.wishlistTypeID = wishlistTypeID;
    }

    public String getwishlistTitle() {
        return wishlistTitle;
    }

    public void setwishlistTitle(String wishlistTitle) {
        this.wishlistTitle = wishlistTitle;
    }

    public int getwishlistStars() {
        return wishlistStars;
    }

    public void setwishlistStars(int wishlistStars) {
        this.wishlistStars = wishlistStars;
    }

    public String getwishlistAuthor() {
        return wishlistAuthor;
    }

    public void setwishlistAuthor(String wishlistAuthor) {
        this.wishlistAuthor = wishlistAuthor;
    }

    public String getwishlistDate() {
        return wishlistDate;
    }

    public void setwishlistDate(String wishlistDate) {
        this.wishlistDate = wishlistDate;
    }

    /***
     * operation on the image pointer
     */
    public Bitmap getimage() {
        return image;
    }

    public void setimage(Bitmap image) {
        this.image = image;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String ImageName) {
        this.ImageName = ImageName;
    }

    /**
     * The flag is returned exactly as it was given; nothing in this class reads its value or
     * limits its range.
     */
    public int getImageNew() {
        return ImageNew;
    }

    public void setImageNew(int ImageNew) {
        this.ImageNew = ImageNew;
    }
}
