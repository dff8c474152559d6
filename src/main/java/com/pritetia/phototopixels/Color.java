package com.pritetia.phototopixels;

/**
 * One palette colour, kept as a packed ARGB int in android.graphics.Color form.
 */
public class Color {

    private final int color;

    public Color(int color) {
        this.color = color;
    }

    public int getInt() {
        return color;
    }
}
