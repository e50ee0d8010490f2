/*
 * Holds the text and image for one library menu tile. The constructor sets the values and they are
 * only read afterwards.
 */
package com.solsaren.papertownsd;

import android.graphics.Bitmap;

public class Library {
    private String libraryTitle;
    private String libraryTitleDesc;
    /**
     * The sub-title also acts as a marker: the adapter treats the value "Empty" as a request to
     * switch tabs instead of opening a category.
     */
    private String libraryTitleSub;
    private String libraryTitleSubDesc;
    private Bitmap libraryImage;

    /**
     * Leaves every field null. LibraryAdapter calls equals on the sub-title, so a tile built this
     * way fails when it is bound.
     */
    public Library() {
    }
    public Library(String libraryTitle, String libraryTitleDesc, String libraryTitleSub, String libraryTitleSubDesc, Bitmap libraryImage) {
        this.libraryTitle = libraryTitle;
        this.libraryTitleDesc = libraryTitleDesc;
        this.libraryTitleSub = libraryTitleSub;
        this.libraryTitleSubDesc = libraryTitleSubDesc;
        this.libraryImage = libraryImage;
    }
    public String getlibraryTitle() {
        return libraryTitle;
    }
    public String getlibraryTitleDesc() {
        return libraryTitleDesc;
    }
    public String getlibraryTitleSub() {
        return libraryTitleSub;
    }
    public String getlibraryTitleSubDesc() {
        return libraryTitleSubDesc;
    }
    public Bitmap getlibraryImage() {
        return libraryImage;
    }
}
