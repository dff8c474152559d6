package com.pritetia.phototopixels;

/**
 * Maps a pixel onto the current palette. Each channel is first shifted by its rate minus 128, so
 * 128 leaves the channel as it is; the RGB panel moves the rates between 0 and 256.
 */
public class Flower {

    public static int redRate = 128;
    public static int greenRate = 128;
    public static int blueRate = 128;

    public static int getRedRateForText() {
        return redRate - 128;
    }

    public static int getGreenRateForText() {
        return greenRate - 128;
    }

    public static int getBlueRateForText() {
        return blueRate - 128;
    }

    /**
     * Returns the colour of PaletteManager.getPalette(MainActivity.paletteNow) nearest, by the sum
     * of squared channel differences, to the shifted pixel. The first of equally near colours wins.
     */
    public static int findSimilarColor(int pixel) {
        int red = shift(android.graphics.Color.red(pixel), redRate);
        int green = shift(android.graphics.Color.green(pixel), greenRate);
        int blue = shift(android.graphics.Color.blue(pixel), blueRate);

        PaletteItem palette = PaletteManager.getPalette(MainActivity.paletteNow);
        int similarColor = palette.getColorAt(0).getInt();
        long minDistance = Long.MAX_VALUE;
        for (int i = 0; i < palette.size(); i++) {
            int color = palette.getColorAt(i).getInt();
            long dr = red - android.graphics.Color.red(color);
            long dg = green - android.graphics.Color.green(color);
            long db = blue - android.graphics.Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < minDistance) {
                minDistance = distance;
                similarColor = color;
            }
        }
        return similarColor;
    }

    private static int shift(int channel, int rate) {
        return Math.max(0, Math.min(255, channel + rate - 128));
    }
}
