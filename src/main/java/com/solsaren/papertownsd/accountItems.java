package com.solsaren.papertownsd;

import android.graphics.Bitmap;

/**
 * One row of the account page: its id, its localized title and its icon.
 */
public class accountItems {
    private int id;
    private String title;
    private Bitmap icon;

    public accountItems(int id, String title, Bitmap icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
    public String getTitle() {
        return title;
    }
    public Bitmap getIcon() {
        return icon;
    }
}
