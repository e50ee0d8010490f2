/*
 * Holds one book listing's data. The constructor copies each argument into its field unchecked,
 * and the getters return the stored values. Only setBookImage can replace a value afterwards.
 * Strings and bitmaps are kept by reference, and nulls are stored as given.
 */
package com.solsaren.papertownsd;

import android.graphics.Bitmap;

public class Book {
    private int BookID;
    private int VendorID;
    private String VendorName;
    private String BookName;
    private String BookAuthor;
    private String BookCategory;
    private String BookDescription;
    private Bitmap BookImage;
    /**
     * The four prices are plain ints: no currency or unit is stored with them, and nothing orders
     * them against each other.
     */
    private int BookPriceNew;
    private int BookPriceNewUpdated;
    private int BookPriceUsedClean;
    private int BookPriceUsedAcceptable;
    private String BookStatus;
    /**
     * Stars and wishlist each keep a number next to a ready-made bitmap, and nothing in this class
     * keeps the pair in step.
     */
    private int BookStars;
    private Bitmap StarsImage;
    private int BookWishlist;
    private Bitmap WishlistImage;

    /**
     * The cover URL and BookImageNew travel with the listing and are only read back here; this
     * class never derives the bitmap from the URL.
     */
    private String BookImageURL;
    private int BookImageNew;

    // imageKey names where the cover came from ("BookImage" or "HomepageItemImage")
    public Book(String imageKey, int BookID, int VendorID, String VendorName, String BookName, String BookAuthor,
                String BookCategory, String BookDescription, Bitmap BookImage,
                int BookPriceNew, int BookPriceNewUpdated, int BookPriceUsedClean, int BookPriceUsedAcceptable,
                String BookStatus, int BookStars, Bitmap StarsImage, int BookWishlist, Bitmap WishlistImage,
                String BookImageURL, int BookImageNew) {
        this.BookID = BookID;
        this.VendorID = VendorID;
        this.VendorName = VendorName;
        this.BookName = BookName;
        this.BookAuthor = BookAuthor;
        this.BookCategory = BookCategory;
        this.BookDescription = BookDescription;
        this.BookImage = BookImage;
        this.BookPriceNew = BookPriceNew;
        this.BookPriceNewUpdated = BookPriceNewUpdated;
        this.BookPriceUsedClean = BookPriceUsedClean;
        this.BookPriceUsedAcceptable = BookPriceUsedAcceptable;
        this.BookStatus = BookStatus;
        this.BookStars = BookStars;
        this.StarsImage = StarsImage;
        this.BookWishlist = BookWishlist;
        this.WishlistImage = WishlistImage;
        this.BookImageURL = BookImageURL;
        this.BookImageNew = BookImageNew;
    }

    public int getBookID() {
        return BookID;
    }

    public int getVendorID() {
        return VendorID;
    }

    public String getBookName() {
        return BookName;
    }

    public String getBookAuthor() {
        return BookAuthor;
    }

    public int getBookPriceNew() {
        return BookPriceNew;
    }

    public int getBookPriceNewUpdated() {
        return BookPriceNewUpdated;
    }

    public int getBookStars() {
        return BookStars;
    }

    public Bitmap getStarsImage() {
        return StarsImage;
    }

    public int getBookWishlist() {
        return BookWishlist;
    }

    public Bitmap getBookImage() {
        return BookImage;
    }

    /**
     * Replaces the cover in place, so every holder of this same Book sees the new bitmap on its
     * next getBookImage call.
     */
    public void setBookImage(Bitmap BookImage) {
        this.BookImage = BookImage;
    }

    public String getBookImageURL() {
        return BookImageURL;
    }

    public int getBookImageNew() {
        return BookImageNew;
    }
}
