/*
 * Keeps two static palette lists: the user's saved palettes and the palettes fetched from the web
 * for the current month. loadWebPalettes runs on a background thread, downloads a text list of
 * palettes for this month, keeps those dated up to today, and signals a Handler when done.
 * downloadWebPalette copies a web palette into the user's list, then writes the list to
 * SharedPreferences with savePalettes and rebuilds it with loadPalettes. A shared Calendar,
 * created on first use, supplies both the month in the request and today's day used as the cutoff.
 */
package com.pritetia.phototopixels;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.pritetia.phototopixels.fragments.HomeFragment;
import com.pritetia.phototopixels.helpers.StringsCutter;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class PaletteManager {

    /**
     * Nothing in this class creates either list, so callers must assign both before any method
     * here is used.
     */
    public static ArrayList<PaletteItem> palettesAll;
    public static ArrayList<PaletteItem> palettesWebAll;
    /**
     * Created once by getDayNow or getFileName and never refreshed, so the month and day stay
     * fixed at the moment of that first call.
     */
    static Calendar calendar;
    static final String PATH_URL = "https://palettes.example/p/app/palettes/";
    /** System property that points the download at another palette server. */
    static final String PATH_URL_PROPERTY = "phototopixels.palettesUrl";



    public static int getWebPalettesCount() {
        return palettesWebAll.size();
    }

    public static PaletteItem getWebPalette(int id) {
        try {
            // An index out of range returns null instead of throwing, so callers must check for
            // null.
            return palettesWebAll.get(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills palettesWebAll off the main thread and always ends by sending message 0 to updateUI,
     * even when the download failed and the list is left empty.
     */
    public static void loadWebPalettes(final Handler updateUI) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                StringBuilder webData = new StringBuilder();
                InputStreamReader in;
                try {
                    // The system property, when set, overrides PATH_URL; the query from
                    // getFileName, such as "?month=03", is added after it.
                    String pathUrl = System.getProperty(PATH_URL_PROPERTY, PATH_URL);
                    System.out.println(pathUrl + getFileName());
                    URL url = new URL(pathUrl + getFileName());
                    // Decoded as a whole stream, so a character split between two reads stays whole.
                    in = new InputStreamReader(new BufferedInputStream(url.openStream()));
                    char[] data = new char[1024];
                    int count;
                    // Reads 1024-char chunks until read returns -1 at end of stream.
                    while ((count = in.read(data, 0, 1024)) != -1) {
                        webData.append(data, 0, count);
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("", "loadWebPalettes: " + e.getMessage());
                }

                String[] webString = webData.toString().split("\n");
                // Calling getDayNow here also makes sure calendar exists before getActualMaximum
                // is used below.
                int dayNow = getDayNow();
                System.out.println(webData);

                // Cleared only after the download, so the old entries stay in the list while the
                // request is in progress.
                palettesWebAll.clear();
                // Tries at most days-in-month plus one lines; if the response has fewer lines, the
                // missing indexes throw inside the try and are skipped.
                for (int i = 0, sz = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1; i < sz; i++) {
                    try {
                        ArrayList<Color> colors;
                        StringsCutter s = new StringsCutter(webString[i]);
                        // The name is the text before the first '.', and its part before '/' must
                        // be a day number, such as "12/..." for the 12th.
                        String str = s.getToFirstSymbol('.');
                        String colorStr;

                        System.out.println(webString[i]);

                        // Palettes for days after today are not shown yet
                        if (Integer.parseInt(str.split("/")[0]) > dayNow) {
                            break;
                        }

                        colors = new ArrayList<>();

                        // Each color is read up to the next ','; parseColor accepts strings such
                        // as "#RRGGBB", and a bad one throws, which drops the whole line.
                        while ((colorStr = s.getToFirstSymbol(',')) != null)
                            colors.add(new Color(android.graphics.Color.parseColor(colorStr)));

                        // The id is the count before insertion, but the item goes to index 0, so
                        // the newest day comes first: after two lines, index 0 holds id 1 and
                        // index 1 holds id 0.
                        PaletteItem paletteItem = new PaletteItem(palettesWebAll.size(), str, colors);
                        palettesWebAll.add(0, paletteItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The handler receives message 0 however many palettes were added, and the loop
                // above swallows exceptions from each line.
                updateUI.sendEmptyMessage(0);
            }
        }).start();
    }

    static int getDayNow() {
        if (calendar == null)
            calendar = Calendar.getInstance();

        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar.MONTH counts from 0, so March gives 2, then "3" after adding one, padded to "03",
     * giving "?month=03".
     */
    static String getFileName() {
        if (calendar == null)
            calendar = Calendar.getInstance();

        String month = "" + (calendar.get(Calendar.MONTH) + 1);
        if (month.length() == 1)
            month = "0" + month;

        return "?month=" + month;
    }

    /**
     * Copies the web palette at id to the front of the user's list, saves the list, then reloads
     * it so that every id matches its position again; an invalid id only prints a stack trace.
     */
    public static void downloadWebPalette(Context context, int id) {
        try {
            ArrayList<Color> colors = palettesWebAll.get(id).getColors();
            PaletteItem paletteItem = new PaletteItem(palettesAll.size(), palettesWebAll.get(id).getPaletteName(), colors);
            palettesAll.add(0, paletteItem);
            savePalettes(context);
            loadPalettes(context);

            // Needs the adapter in HomeFragment to exist; if it does not, the exception is caught
            // after the save has already happened.
            HomeFragment.mAdapter.myNotifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getPaletteCount() {
        return palettesAll.size();
    }

    public static PaletteItem getPalette(int id) {
        try {
            return palettesAll.get(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only stores the index in MainActivity; no range check is done here.
     */
    public static void setPaletteNow(int id) {
        MainActivity.paletteNow = id;
    }

    /**
     * Adds eight built-in palettes to palettesAll without saving them; the caller must call
     * savePalettes to keep them.
     */
    public static void initializeDefaultPalettes(Context context) {

        //region default palettes
        ArrayList<Color> colors_aplindica;
        colors_aplindica = new ArrayList<>();

        colors_aplindica.add(new Color(android.graphics.Color.rgb(13, 43, 69)));
        colors_aplindica.add(new Color(android.graphics.Color.rgb(32, 60, 86)));
        colors_aplindica.add(new Color(android.graphics.Color.rgb(84, 78, 104)));
        colors_aplindica.add(new Color(android.graphics.Color.rgb(141, 105, 122)));
        colors_aplindica.add(new Color(android.graphics.Color.rgb(208, 129, 89)));
        colors_aplindica.add(new Color(android.graphics.Color.rgb(255, 170, 94)));
        colors_aplindica.add(new Color(android.graphics.Color.rgb(255, 212, 163)));
        colors_aplindica.add(new Color(android.graphics.Color.rgb(255, 236, 214)));

        ArrayList<Color> colors_venov14;
        colors_venov14 = new ArrayList<>();

        colors_venov14.add(new Color(android.graphics.Color.rgb(48, 0, 48)));
        colors_venov14.add(new Color(android.graphics.Color.rgb(96, 40, 120)));
        colors_venov14.add(new Color(android.graphics.Color.rgb(248, 144, 32)));
        colors_venov14.add(new Color(android.graphics.Color.rgb(248, 240, 136)));

        ArrayList<Color> colors_endesga32;
        colors_endesga32 = new ArrayList<>();

        colors_endesga32.add(new Color(android.graphics.Color.rgb(26, 28, 44)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(93, 39, 93)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(177, 62, 83)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(239, 125, 87)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(255, 205, 117)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(167, 240, 112)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(56, 183, 100)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(37, 113, 121)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(41, 54, 111)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(59, 93, 201)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(65, 166, 246)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(115, 239, 247)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(244, 244, 244)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(148, 176, 194)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(86, 108, 134)));
        colors_endesga32.add(new Color(android.graphics.Color.rgb(51, 60, 87)));

        ArrayList<Color> colors_poleg4;
        colors_poleg4 = new ArrayList<>();

        colors_poleg4.add(new Color(android.graphics.Color.rgb(44, 33, 55)));
        colors_poleg4.add(new Color(android.graphics.Color.rgb(118, 68, 98)));
        colors_poleg4.add(new Color(android.graphics.Color.rgb(237, 180, 161)));
        colors_poleg4.add(new Color(android.graphics.Color.rgb(169, 104, 104)));

        ArrayList<Color> colors_pico16;
        colors_pico16 = new ArrayList<>();

        colors_pico16.add(new Color(android.graphics.Color.rgb(7, 5, 5)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(33, 25, 25)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(82, 58, 42)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(138, 107, 62)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(193, 156, 77)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(234, 219, 116)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(160, 179, 53)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(83, 124, 68)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(66, 60, 86)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(89, 111, 175)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(107, 185, 182)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(251, 250, 249)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(184, 170, 176)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(121, 112, 126)));
        colors_pico16.add(new Color(android.graphics.Color.rgb(148, 91, 40)));

        ArrayList<Color> colors_nammy;
        colors_nammy = new ArrayList<>();

        colors_nammy.add(new Color(android.graphics.Color.rgb(140, 143, 174)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(88, 69, 99)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(62, 33, 55)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(154, 99, 72)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(215, 155, 125)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(245, 237, 186)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(192, 199, 65)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(100, 125, 52)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(228, 148, 58)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(157, 48, 59)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(210, 100, 113)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(112, 55, 127)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(126, 196, 193)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(52, 133, 157)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(23, 67, 75)));
        colors_nammy.add(new Color(android.graphics.Color.rgb(31, 14, 28)));

        ArrayList<Color> colors_fury;
        colors_fury = new ArrayList<>();

        colors_fury.add(new Color(android.graphics.Color.rgb(94, 96, 110)));
        colors_fury.add(new Color(android.graphics.Color.rgb(34, 52, 209)));
        colors_fury.add(new Color(android.graphics.Color.rgb(12, 126, 69)));
        colors_fury.add(new Color(android.graphics.Color.rgb(68, 170, 204)));
        colors_fury.add(new Color(android.graphics.Color.rgb(138, 54, 34)));
        colors_fury.add(new Color(android.graphics.Color.rgb(235, 138, 96)));
        colors_fury.add(new Color(android.graphics.Color.rgb(0, 0, 0)));

        colors_fury.add(new Color(android.graphics.Color.rgb(92, 46, 120)));
        colors_fury.add(new Color(android.graphics.Color.rgb(226, 61, 105)));
        colors_fury.add(new Color(android.graphics.Color.rgb(170, 92, 61)));
        colors_fury.add(new Color(android.graphics.Color.rgb(255, 217, 63)));

        colors_fury.add(new Color(android.graphics.Color.rgb(181, 181, 181)));
        colors_fury.add(new Color(android.graphics.Color.rgb(255, 255, 255)));

        ArrayList<Color> colors_chalky6;
        colors_chalky6 = new ArrayList<>();

        colors_chalky6.add(new Color(android.graphics.Color.rgb(21, 25, 26)));
        colors_chalky6.add(new Color(android.graphics.Color.rgb(138, 76, 88)));
        colors_chalky6.add(new Color(android.graphics.Color.rgb(217, 98, 117)));
        colors_chalky6.add(new Color(android.graphics.Color.rgb(230, 184, 193)));
        colors_chalky6.add(new Color(android.graphics.Color.rgb(69, 107, 115)));
        colors_chalky6.add(new Color(android.graphics.Color.rgb(75, 151, 166)));
        colors_chalky6.add(new Color(android.graphics.Color.rgb(165, 189, 194)));
        colors_chalky6.add(new Color(android.graphics.Color.rgb(255, 245, 247)));
        //endregion

        palettesAll.add(0, new PaletteItem(palettesAll.size(), context.getString(R.string.palette_1), colors_aplindica));
        palettesAll.add(0, new PaletteItem(palettesAll.size(), context.getString(R.string.palette_2), colors_venov14));
        palettesAll.add(0, new PaletteItem(palettesAll.size(), context.getString(R.string.palette_3), colors_endesga32));
        palettesAll.add(0, new PaletteItem(palettesAll.size(), context.getString(R.string.palette_4), colors_poleg4));
        palettesAll.add(0, new PaletteItem(palettesAll.size(), context.getString(R.string.palette_5), colors_pico16));
        palettesAll.add(0, new PaletteItem(palettesAll.size(), context.getString(R.string.palette_6), colors_nammy));
        palettesAll.add(0, new PaletteItem(palettesAll.size(), context.getString(R.string.palette_7), colors_fury));
        palettesAll.add(0, new PaletteItem(palettesAll.size(), context.getString(R.string.palette_8), colors_chalky6));
    }

    /**
     * Writes every palette in list order as one string, replacing the whole stored value.
     */
    public static void savePalettes(Context context) {

        // Format: name.color1,color2,...,:name.color1,...,:
        StringBuilder palettesToSave = new StringBuilder();
        int colorIndex;

        for (PaletteItem el: palettesAll) {
            palettesToSave.append(el.getPaletteName());
            palettesToSave.append(".");
            colorIndex = 0;

            for (; colorIndex < el.size();) {
                // Colors are stored as packed int values in decimal, which loadPalettes reads back
                // with Integer.parseInt; opaque colors have the alpha bit set and so appear as
                // negative numbers.
                palettesToSave.append(el.getColorAt(colorIndex).getInt());
                palettesToSave.append(",");
                colorIndex++;
            }
            palettesToSave.append(":");
        }

        SharedPreferences prefs = context.getSharedPreferences(MainActivity.SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(MainActivity.ALL_PALETTES, palettesToSave.toString());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the loadPalettes call right after this reads the new value.
        editor.apply();
    }

    /**
     * Rebuilds palettesAll from the string written by savePalettes; an empty or absent value
     * leaves the list empty.
     */
    public static void loadPalettes(Context context) {
        try {
            palettesAll.clear();
            SharedPreferences prefs = context.getSharedPreferences(MainActivity.SHARED_PREFS, Context.MODE_PRIVATE);

            // Reads the same preferences file and key that savePalettes writes.
            String palettesToBeParsed = prefs.getString(MainActivity.ALL_PALETTES, null);

            if (palettesToBeParsed == null || palettesToBeParsed.isEmpty())
                return;

            // String.split drops the trailing empty part after the last ':', so no empty palette
            // is created from it.
            String[] listOfPalettes = palettesToBeParsed.split(":");

            String str;
            String colorStr;
            ArrayList<Color> colors;

            for (String el: listOfPalettes) {
                StringsCutter s = new StringsCutter(el);
                str = s.getToFirstSymbol('.');
                colors = new ArrayList<>();

                while ((colorStr = s.getToFirstSymbol(',')) != null)
                    colors.add(new Color(Integer.parseInt(colorStr)));

                // Items are appended here, so each id equals its position in the list.
                PaletteItem paletteItem = new PaletteItem(palettesAll.size(), str, colors);
                palettesAll.add(paletteItem);
            }
        } catch (Exception e) {
            // A malformed color stops the loop, leaving only the palettes parsed before it.
            e.printStackTrace();
        }
    }

}
