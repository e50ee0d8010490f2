package com.solsaren.papertownsd;

/**
 * One of the eight profile icons (1..8), drawn from R.drawable.icon1..icon8.
 */
public class Icons {
    private int number;

    public Icons(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
