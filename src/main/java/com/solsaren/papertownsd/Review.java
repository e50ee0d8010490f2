/*
 * Holds one review's data for display; it is filled through the ten-argument constructor or the
 * setters and read by ReviewsAdapter.
 */
package com.solsaren.papertownsd;

import android.graphics.Bitmap;

public class Review {
    private int reviewID;
    private String reviewType;
    private String reviewWriterName;
    /**
     * ReviewsAdapter fills this many stars; only 1 to 5 fill any, and other values leave all five
     * empty.
     */
    private int reviewStars;
    private String reviewText;
    private String reviewDate;
    private int reviewTypeID;
    private int reviewWriterID;
    /**
     * Set directly as the row's icon image by ReviewsAdapter.
     */
    private Bitmap reviewIcon;
    /**
     * Colour code read by ReviewsAdapter: 1 gives dark text, 2 gives light text, and any other
     * value keeps the layout's colours.
     */
    private int color;


    /**
     * Leaves every field at its default, with null strings and icon and zero numbers, so such a
     * review shows no filled stars and layout colours.
     */
    public Review() {
    }

    /**
     * The argument order differs from the field order: reviewTypeID and reviewWriterID come before
     * the writer's name, and star is stored as reviewStars.
     */
    public Review(int reviewID, String reviewType, int reviewTypeID, int reviewWriterID, String reviewWriterName, int star, String reviewText, String reviewDate, Bitmap reviewIcon,int color) {
        this.reviewID = reviewID;
        this.reviewType = reviewType;
        this.reviewWriterName = reviewWriterName;
        this.reviewStars = star;
        this.reviewText = reviewText;
        this.reviewDate = reviewDate;
        this.reviewTypeID = reviewTypeID;
        this.reviewWriterID = reviewWriterID;
        this.reviewIcon = reviewIcon;
        this.color=color;
    }


    public int getreviewID() {
        return reviewID;
    }

    public void setreviewID(int reviewID) {
        this.reviewID = reviewID;
    }

    public String getreviewType() {
        return reviewType;
    }

    public void setreviewType(String reviewType) {
        this.reviewType = reviewType;
    }

    public String getreviewWriterName() {
        return reviewWriterName;
    }

    public void setreviewWriterName(String reviewWriterName) {
        this.reviewWriterName = reviewWriterName;
    }

    public String getreviewText() {
        return reviewText;
    }

    public void setreviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public String getreviewDate() {
        return reviewDate;
    }

    public void setreviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }


    public int getreviewTypeID() {
        return reviewTypeID;
    }

    public void setreviewTypeID(int reviewTypeID) {
        this.reviewTypeID = reviewTypeID;
    }

    public int getreviewWriterID() {
        return reviewWriterID;
    }

    public void setreviewWriterID(int reviewWriterID) {
        this.reviewWriterID = reviewWriterID;
    }

    public int getreviewStars() {
        return reviewStars;
    }

    public void setreviewStars(int reviewStars) {
        this.reviewStars = reviewStars;
    }

    public Bitmap getreviewIcon() {
        return reviewIcon;
    }

    public void setreviewIcon(Bitmap reviewIcon) {
        this.reviewIcon = reviewIcon;
    }

    public int getcolor() {
        return color;
    }

    public void setcolor(int color) {
        this.color = color;
    }

}
