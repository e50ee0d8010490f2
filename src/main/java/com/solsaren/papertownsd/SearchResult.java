/*
 * Holds one search result as plain fields with a getter and setter for each. The search task
 * builds each instance from one SearchInfo record through the 18-argument constructor; setters
 * store values as given, with no checks, so nulls and any integers are accepted.
 */
package com.solsaren.papertownsd;

import android.graphics.Bitmap;

public class SearchResult {
    private String Library;
    private int ID;
    private int VendorID;
    private String VendorName;
    private String Name;
    private String Author;
    /**
     * Bitmap for display, kept apart from the ImageName string; no constructor argument supplies
     * it, so setImage is how a picture gets in.
     */
    private Bitmap Image;
    /**
     * Price1 through Price12 are whole numbers read with getInt from the record keys of the same
     * names.
     */
    private int Price1;
    private int Price1Updated;
    private int Price2;
    private int Price3;
    private int Price6;
    private int Price12;
    private String Status;
    /**
     * The search task fills this with an empty string.
     */
    private String Type;
    /**
     * Stars and Approved are read with getInt, so a non-numeric value in either makes the search
     * task fail as a whole.
     */
    private int Stars;
    private String ImageName;
    /**
     * Set to 1 for every result the search task builds.
     */
    private int ImageNew;
    private int Approved;

    /**
     * Leaves strings and the bitmap null and numbers 0 until setters fill them.
     */
    public SearchResult () {}

    /**
     * Argument order must match the call in the search task: Library, ID, VendorID, VendorName,
     * Name, Author, the six price values, Status, Type, Stars, ImageName, ImageNew, Approved. Many
     * neighbours share int or String, so a swapped pair still compiles and lands in the wrong
     * fields.
     */
    public SearchResult (String library, int ID, int VendorID, String VendorName, String Name, String Author, int Price1, int Price1Updated, int Price2, int Price3, int Price6, int Price12, String Status, String Type, int Stars, String ImageName, int ImageNew, int Approved) {
        this.Library = library;
        this.ID = ID;
        this.VendorID = VendorID;
        this.VendorName = VendorName;
        this.Name = Name;
        this.Author = Author;
        this.Image = Image;
        this.Price1 = Price1;
        this.Price1Updated = Price1Updated;
        this.Price2 = Price2;
        this.Price3 = Price3;
        this.Price6 = Price6;
        this.Price12 = Price12;
        this.Status = Status;
        this.Type = Type;
        this.Stars = Stars;
        this.ImageName = ImageName;
        this.ImageNew = ImageNew;
        this.Approved = Approved;
    }

    public String getLibrary() {
        return Library;
    }

    public void setLibrary(String library) {
        Library = library;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getVendorID() {
        return VendorID;
    }

    public void setVendorID(int VendorID) {
        this.VendorID = VendorID;
    }

    public String getVendorName() {
        return VendorName;
    }

    public void setVendorName(String VendorName) {
        this.VendorName = VendorName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String Author) {
        this.Author = Author;
    }

    public Bitmap getImage() {
        return Image;
    }

    /**
     * Replaces the reference only; nothing else in the object changes.
     */
    public void setImage(Bitmap Image) {
        this.Image = Image;
    }

    public int getPrice1() {
        return Price1;
    }

    public void setPrice1(int Price1) {
        this.Price1 = Price1;
    }

    public int getPrice1Updated() {
        return Price1Updated;
    }

    public void setPrice1Updated(int Price1Updated) {
        this.Price1Updated = Price1Updated;
    }

    public int getPrice2() {
        return Price2;
    }

    public void setPrice2(int Price2) {
        this.Price2 = Price2;
    }

    public int getPrice3() {
        return Price3;
    }

    public void setPrice3(int Price3) {
        this.Price3 = Price3;
    }

    public int getPrice6() {
        return Price6;
    }

    public void setPrice6(int Price6) {
        this.Price6 = Price6;
    }

    public int getPrice12() {
        return Price12;
    }

    public void setPrice12(int Price12) {
        this.Price12 = Price12;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public int getStars() {
        return Stars;
    }

    public void setStars(int Stars) {
        this.Stars = Stars;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String ImageName) {
        this.ImageName = ImageName;
    }

    public int getImageNew() {
        return ImageNew;
    }

    public void setImageNew(int ImageNew) {
        this.ImageNew = ImageNew;
    }

    public int getApproved() {
        return Approved;
    }

    public void setApproved(int Approved) {
        this.Approved = Approved;
    }
}
