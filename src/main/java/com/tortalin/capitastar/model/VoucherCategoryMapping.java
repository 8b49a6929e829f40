/*
 * Pairs a subtype string with a color string and two Android Bitmap images, a background and a
 * flip icon. Setters keep the references they are given and getters return the same objects, so a
 * Bitmap stored here is shared with whoever set it.
 */
package com.tortalin.capitastar.model;

import android.graphics.Bitmap;

public class VoucherCategoryMapping {

    /**
     * The color is held as text and never parsed in this class.
     */
    private String color;
    private String subtype;

    private Bitmap background;
    private Bitmap flip_icon;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public Bitmap getBackground() {
        return background;
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    public Bitmap getFlip_icon() {
        return flip_icon;
    }

    public void setFlip_icon(Bitmap flip_icon) {
        this.flip_icon = flip_icon;
    }
}
