package com.pritetia.phototopixels;

import static android.graphics.Color.rgb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.phototopixels.recyclerview.PalettesSavedRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Issue 4: the picture mapped onto a palette, each colour channel tuned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaletteMappingTest {

    // Venov14, the nearest of its colours to the test image's red, green, blue and white.
    private static final int[] VENOV14 = {rgb(248, 144, 32), rgb(48, 0, 48), rgb(96, 40, 120), rgb(248, 240, 136)};

    @Test
    public void choosesAPaletteInTheDialog() throws Exception {
        MainActivity activity = TestApp.start().get();
        TestApp.pick(activity, TestApp.image("landscape", 1024, 640, true));
        // An empty palette, as the palettes screen can store one.
        PaletteManager.palettesAll.add(new PaletteItem(8, "Empty", new ArrayList<>()));
        AlertDialog dialog = openDialog(activity);
        RecyclerView list = dialog.findViewById(R.id.recycler_view_in_dialog);
        assertEquals(9, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals(activity.getString(R.string.palette_8), ((TextView) first.findViewById(R.id.palette_name)).getText());
        ViewGroup colours = first.findViewById(R.id.linear_layout_for_colors);
        assertEquals(8, ((GridView) colours.getChildAt(0)).getAdapter().getCount());

        // The search shows that nothing matches; OK needs a checked palette that has colours.
        search(dialog, "zzz");
        assertFalse(list.isShown());
        assertTrue(dialog.findViewById(R.id.text_view_nothing_to_display_in_dialog).isShown());
        ok(dialog);
        assertEquals(activity.getString(R.string.no_palette_selected), ShadowToast.getTextOfLatestToast());
        choose(dialog, "EMPTY");
        assertEquals(activity.getString(R.string.palette_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A palette with colours becomes current: every block takes its nearest colour.
        choose(dialog, "venov");
        assertFalse(dialog.isShowing());
        TestApp.awaitPixelated(activity);
        assertEquals(6, MainActivity.paletteNow);
        assertCorners(activity, VENOV14);

        // Revert goes back to the photo's own colours.
        press(activity, R.id.fl_btn_revert_palette);
        assertEquals(-1, MainActivity.paletteNow);
        assertCorners(activity, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF);
    }

    @Test
    public void tunesEachChannel() throws Exception {
        MainActivity activity = TestApp.start().get();
        TestApp.pick(activity, TestApp.image("landscape", 1024, 640, true));
        // Without a palette the RGB panel stays shut.
        activity.findViewById(R.id.fl_btn_rgb_customization).performClick();
        TestApp.idleFor(1000);
        assertEquals(activity.getString(R.string.snackbar1), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.st_rgb_customization).isShown());
        choose(openDialog(activity), "venov");
        TestApp.awaitPixelated(activity);
        activity.findViewById(R.id.fl_btn_st_menu_from_palettes).performClick();
        TestApp.idleFor(1000);
        assertTrue(activity.findViewById(R.id.st_main).isShown());
        activity.findViewById(R.id.fl_btn_rgb_customization).performClick();
        TestApp.idleFor(1000);
        assertTrue(activity.findViewById(R.id.st_rgb_customization).isShown());

        Spinner channel = activity.findViewById(R.id.spinner_rgb);
        SeekBar bar = activity.findViewById(R.id.seek_bar_rgb);
        TextView label = activity.findViewById(R.id.text_view_rgb);
        // Blue up to the top and no further: +128 turns red and green purple.
        select(channel, 2);
        assertEquals(128, bar.getProgress());
        bar.setProgress(255);
        press(activity, R.id.fl_btn_up_rgb);
        activity.findViewById(R.id.fl_btn_up_rgb).performClick();
        assertEquals(256 + " Offset: 128", Flower.blueRate + " " + label.getText());
        assertCorners(activity, VENOV14[2], VENOV14[2], VENOV14[2], VENOV14[3]);
        // Blue down to the bottom and no further: -128 turns blue dark purple.
        bar.setProgress(1);
        press(activity, R.id.fl_btn_down_rgb);
        activity.findViewById(R.id.fl_btn_down_rgb).performClick();
        assertEquals(0 + " Offset: -128", Flower.blueRate + " " + label.getText());
        assertCorners(activity, VENOV14[0], VENOV14[1], VENOV14[1], VENOV14[3]);
        // Green moved by the seek bar, the picture following when the drag ends.
        select(channel, 1);
        assertEquals("Offset: 0", label.getText().toString());
        bar.setProgress(200);
        assertEquals("Offset: 72", label.getText().toString());
        EditActivity.strUserImage = null;
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestApp.awaitPixelated(activity);
        // Revert sets only the chosen channel back.
        select(channel, 2);
        assertEquals(0, bar.getProgress());
        press(activity, R.id.fl_btn_revert_rgb_customization);
        assertEquals("128 200 Offset: 0", Flower.blueRate + " " + Flower.greenRate + " " + label.getText());

        activity.findViewById(R.id.fl_btn_st_menu_from_rgb_customization).performClick();
        TestApp.idleFor(1000);
        assertTrue(activity.findViewById(R.id.st_main).isShown());
    }

    @Test
    public void morePalettesOpensThePalettesScreen() throws Exception {
        ActivityController<MainActivity> main = TestApp.start();
        TestApp.pick(main.get(), TestApp.image("landscape", 1024, 640, true));
        openDialog(main.get());
        // After a rotation the dialog is back, on the new activity.
        main.recreate();
        MainActivity activity = main.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_more_palettes).performClick();
        TestApp.idle();
        assertFalse(dialog.isShowing());
        assertEquals(R.id.nav_palettes,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void nearestColourAfterChannelOffsets() {
        TestApp.newProcess();
        PaletteManager.palettesAll = new ArrayList<>(Arrays.asList(palette(rgb(0, 0, 0), rgb(255, 255, 255),
                rgb(130, 0, 0), rgb(255, 150, 0))));
        MainActivity.paletteNow = 0;
        assertEquals(rgb(0, 0, 0), Flower.findSimilarColor(rgb(40, 40, 40))); // by squared distance
        assertEquals(rgb(0, 0, 0), Flower.findSimilarColor(rgb(65, 0, 0))); // a tie: the first colour
        // +128 on red: 250 is clamped to 255, which lies nearer 130 than (255, 150, 0) does.
        Flower.redRate = 256;
        assertEquals(rgb(130, 0, 0), Flower.findSimilarColor(rgb(250, 0, 0)));
        // -128 on green moves (255, 150, 0) to (255, 22, 0), nearer (130, 0, 0).
        Flower.redRate = 128;
        Flower.greenRate = 0;
        assertEquals(rgb(130, 0, 0), Flower.findSimilarColor(rgb(255, 150, 0)));
    }

    @Test
    public void blocksMapTheirOwnColourAndKeepTransparency() {
        MainActivity activity = TestApp.start().get();
        PaletteManager.palettesAll.add(0, palette(rgb(0, 0, 0), rgb(130, 0, 0)));
        MainActivity.paletteNow = 0;
        // Left block: red with a transparent corner; right block: transparent with a red corner.
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 50; y++) {
                image.setPixel(x, y, (x < 50) != (x % 50 == 0 && y == 0) ? 0xFFFF0000 : 0);
            }
        }
        Bitmap out = activity.pixelit.pixelate(image, 50);
        assertEquals(rgb(130, 0, 0), out.getPixel(1, 1));
        assertEquals(0, out.getPixel(51, 1));
        assertEquals("2*1:820000000000", EditActivity.strUserImage);
    }

    @Test
    public void dialogKeepsTheCheckedPaletteThroughTheFilter() {
        ActivityController<MainActivity> controller = TestApp.start();
        MainActivity activity = controller.get();
        MainActivity.paletteNow = 7; // Aplindica, chosen before
        AlertDialog dialog = openDialog(activity);
        RecyclerView list = dialog.findViewById(R.id.recycler_view_in_dialog);
        assertEquals(7, PalettesSavedRecyclerAdapter.idOfChecked);
        assertTrue(rows(list), rows(list).endsWith("Aplindica*"));
        search(dialog, "IC");
        assertEquals("Pico16 Aplindica*", rows(list));
        list.getChildAt(0).findViewById(R.id.foreground_layout).performClick();
        assertEquals("Pico16* Aplindica", rows(list));
        // Back from another app, the search still applies.
        controller.pause().resume();
        TestApp.idle();
        assertEquals("Pico16* Aplindica", rows(list));
        search(dialog, "");
        assertEquals(3, PalettesSavedRecyclerAdapter.idOfChecked);
        assertTrue(rows(list), rows(list).contains("Pico16*"));
        assertEquals(1, rows(list).split("\\*", -1).length - 1);
    }

    private static PaletteItem palette(int... colours) {
        ArrayList<Color> list = new ArrayList<>();
        for (int colour : colours) {
            list.add(new Color(colour));
        }
        return new PaletteItem(0, "p", list);
    }

    /** Opens the palette dialog from the palettes panel's button. */
    private static AlertDialog openDialog(MainActivity activity) {
        activity.findViewById(R.id.fl_btn_palettes).performClick();
        TestApp.idleFor(1000);
        activity.findViewById(R.id.btn_choose_palette).performClick();
        TestApp.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void search(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.my_search_view_in_dialog)).setText(text);
        TestApp.idle();
    }

    /** Searches, checks the first palette found and presses OK. */
    private static void choose(AlertDialog dialog, String text) {
        search(dialog, text);
        ((RecyclerView) dialog.findViewById(R.id.recycler_view_in_dialog)).getChildAt(0)
                .findViewById(R.id.foreground_layout).performClick();
        EditActivity.strUserImage = null;
        ok(dialog);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** The palette names the list shows, a checked one marked with '*'. */
    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(' ').append(((TextView) row.findViewById(R.id.palette_name)).getText());
            out.append(((RadioButton) row.findViewById(R.id.radio_recycler_view)).isChecked() ? "*" : "");
        }
        return out.toString().trim();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        TestApp.idle();
    }

    /**
     * Presses a button that pixelates and waits for the picture and for every run the press
     * started (the RGB buttons start two), so none ends during a later step.
     */
    private static void press(MainActivity activity, int button) {
        EditActivity.strUserImage = null;
        activity.findViewById(button).performClick();
        TestApp.awaitPixelated(activity);
        TestApp.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().allMatch(thread -> Arrays.stream(
                thread.getStackTrace()).noneMatch(frame -> frame.getClassName().startsWith(Pixelit.class.getName()))));
    }

    /** The picture's corners: top left, top right, bottom left, bottom right. */
    private static void assertCorners(MainActivity activity, int... colours) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.user_image)).getDrawable()).getBitmap();
        int[] corners = {shown.getPixel(0, 0), shown.getPixel(shown.getWidth() - 1, 0),
                shown.getPixel(0, shown.getHeight() - 1), shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1)};
        assertEquals(Arrays.toString(colours), Arrays.toString(corners));
    }
}
