package com.pritetia.phototopixels;

import java.util.ArrayList;

/**
 * A named palette. The id is set by PaletteManager and equals the list position after a reload.
 */
public class PaletteItem {

    private final int id;
    private final String paletteName;
    private final ArrayList<Color> colors;

    public PaletteItem(int id, String paletteName, ArrayList<Color> colors) {
        this.id = id;
        this.paletteName = paletteName;
        this.colors = colors;
    }

    public int getId() {
        return id;
    }

    public String getPaletteName() {
        return paletteName;
    }

    public ArrayList<Color> getColors() {
        return colors;
    }

    public int size() {
        return colors.size();
    }

    public Color getColorAt(int index) {
        return colors.get(index);
    }
}
