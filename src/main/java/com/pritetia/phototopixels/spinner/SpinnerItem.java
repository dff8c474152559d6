package com.pritetia.phototopixels.spinner;

/**
 * A row of the colour channel spinner: a drawable and the string of its letter.
 */
public class SpinnerItem {

    private final int image;
    private final int text;

    public SpinnerItem(int image, int text) {
        this.image = image;
        this.text = text;
    }

    public int getImage() {
        return image;
    }

    public int getText() {
        return text;
    }
}
