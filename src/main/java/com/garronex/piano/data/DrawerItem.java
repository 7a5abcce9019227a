package com.garronex.piano.data;

/**
 * One row of the main screen's drawer menu: its text and its icon's drawable id.
 */
public class DrawerItem {
    private String text;
    private int imageView;

    public DrawerItem(String text, int imageView) {
        this.text = text;
        this.imageView = imageView;
    }

    public String getText() {
        return text;
    }

    public int getImageView() {
        return imageView;
    }
}
