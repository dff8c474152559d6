/*
 * Robolectric tests of the saved palettes screen, the create-palette dialog, the palette editor
 * and the text that stores the palettes. Tests open the screen with openPalettes and read its
 * visible rows with names. For editor tests, a click in MainActivity starts an intent; openEditor
 * builds EditPaletteActivity from it, and close tears the editor down and resumes MainActivity.
 * Two pieces of state are shared: the static PaletteManager.palettesAll list and the ALL_PALETTES
 * preference string. The stored text puts each palette's name before a '.', follows every colour
 * int with ',' and ends each palette with ':'.
 */
package com.pritetia.phototopixels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 5: the saved palettes tab, creating a palette, the palette editor, the stored text. */
@RunWith(RobolectricTestRunner.class)
public class PalettesScreenTest {

    /** The daily tab beside the saved one loads at once; offline it does not go to the network. */
    @Before
    public void offline() {
        goOffline();
    }

    @Test
    public void savedTabListsPalettesSearchesAndShrinksAddButton() {
        MainActivity activity = TestApp.start().get();
        RecyclerView list = openPalettes(activity);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_saved), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab_more), tabs.getTabAt(1).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(Arrays.asList("Chalky6", "Fury", "Nammy"), names(list).subList(0, 3));
        GridView colours = (GridView) ((ViewGroup) list.getChildAt(1).findViewById(R.id.linear_layout_for_colors)).getChildAt(0);
        // The second row is Fury; its grid holds 13 colour cells, and cell 1 is checked by its
        // background colour.
        assertEquals(13, colours.getCount());
        assertEquals(0xFF2234D1, ((ColorDrawable) colours.getChildAt(1).getBackground()).getColor());

        TextView search = activity.findViewById(R.id.my_search_view_in_palettes);
        View nothing = activity.findViewById(R.id.text_view_nothing_to_display_in_palettes);
        // The filter ignores case: "EN" keeps Endesga32 and Venov14 only.
        search.setText("EN");
        TestApp.idle();
        assertEquals(Arrays.asList("Endesga32", "Venov14"), names(list));
        search.setText("xyz");
        assertTrue(nothing.isShown() && !list.isShown());
        search.setText("");
        TestApp.idle();
        assertFalse(nothing.isShown());
        // Clearing the search brings back all 8 palettes the app starts with.
        assertEquals(8, list.getAdapter().getItemCount());

        ExtendedFloatingActionButton add = activity.findViewById(R.id.btn_add_palette);
        assertTrue(add.isExtended());
        // Scrolling down shrinks the add button, and scrolling far back to the top extends it
        // again; idleFor lets the change settle before each check.
        list.scrollBy(0, 300);
        TestApp.idleFor(500);
        assertFalse(add.isExtended());
        list.scrollBy(0, -10000);
        TestApp.idleFor(500);
        assertTrue(add.isExtended());
    }

    @Test
    public void createPaletteRefusesBadNamesStoresItFirstAndOpensEditor() {
        ActivityController<MainActivity> main = TestApp.start();
        openPalettes(main.get());
        main.get().findViewById(R.id.btn_add_palette).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextInputLayout input = dialog.findViewById(R.id.text_input_in_dialog);
        // Each bad name must leave the dialog open with its error shown.
        refusesBadNames(input, dialog.getButton(AlertDialog.BUTTON_POSITIVE)::performClick);
        assertTrue(dialog.isShowing());
        // The spaces are trimmed, and the new, empty palette is stored ahead of Chalky6, so the
        // text begins "Sea.:".
        input.getEditText().setText(" Sea ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(TestApp.prefs().getString(MainActivity.ALL_PALETTES, "").startsWith("Sea.:Chalky6."));

        EditPaletteActivity editor = openEditor(main).get();
        assertEquals("Sea", name(editor).getEditText().getText().toString());
        assertEquals(0, editor.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void editorRenamesAndEditsColoursThatSurviveNewStartAndDeletes() {
        ActivityController<MainActivity> main = TestApp.start();
        RecyclerView list = openPalettes(main.get());
        // Row 2 is Nammy; tapping its foreground opens the editor for it.
        list.getChildAt(2).findViewById(R.id.foreground_layout).performClick();
        ActivityController<EditPaletteActivity> controller = openEditor(main);
        EditPaletteActivity editor = controller.get();
        assertEquals("Nammy", name(editor).getEditText().getText().toString());
        assertEquals(16, editor.mRecyclerView.getAdapter().getItemCount());

        // Add a colour from the wheel.
        editor.findViewById(R.id.btn_add_color).performClick();
        AlertDialog dialog = colourDialog(editor, R.string.add_color);
        // A colour that is only being added has no neutral button, which is the delete button in
        // the change dialog.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
        ColorPicker picker = dialog.findViewById(R.id.picker);
        // A press, a move 20 px up and a release near the wheel's right edge. The next check
        // proves the touch changed the picker's colour.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, picker.getWidth() * 0.9f,
                    picker.getHeight() / 2f - (action == MotionEvent.ACTION_MOVE ? 20 : 0), 0));
        }
        assertNotEquals(0xFFEF6C00, picker.getColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new colour is appended after Nammy's 16, at position 16.
        assertEquals(picker.getColor(), shown(editor, 16));

        // Change it in hex mode: a bad value is refused, a good one taken.
        colour(editor, 16).performClick();
        dialog = colourDialog(editor, R.string.change_color);
        dialog.findViewById(R.id.btn_visually_or_hex).performClick();
        TextInputLayout hex = dialog.findViewById(R.id.text_input_layout_hex_color);
        // Hex mode starts from the current colour with alpha masked off, for example "#123456" for
        // 0xFF123456.
        assertEquals(String.format("#%06X", picker.getColor() & 0xFFFFFF), hex.getEditText().getText().toString());
        // Five digits are refused: the dialog stays open and the field shows hex_error.
        hex.getEditText().setText("#12345");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.hex_error), hex.getError().toString());
        hex.getEditText().setText("#123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0xFF123456, shown(editor, 16));
        // A ',' directly before ':' marks the last colour of a palette, so this shows the change
        // was saved in place at the end.
        assertTrue(TestApp.prefs().getString(MainActivity.ALL_PALETTES, "").contains("," + 0xFF123456 + ",:"));

        // The next dialog opens in hex mode, and is still there after a rotation; delete a colour with it.
        colour(editor, 0).performClick();
        // Recreating with the change dialog open must bring the dialog back still in hex mode, its
        // toggle now offering the visual mode.
        controller.recreate();
        editor = controller.get();
        dialog = colourDialog(editor, R.string.change_color);
        assertTrue(((View) dialog.findViewById(R.id.text_input_layout_hex_color)).isShown());
        assertEquals(editor.getString(R.string.visually), ((Button) dialog.findViewById(R.id.btn_visually_or_hex)).getText());
        // The neutral button deletes colour 0. That brings the count from 17 back to 16, and the
        // former colour 1 moves to position 0.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(16, editor.mRecyclerView.getAdapter().getItemCount());
        assertEquals(0xFF584563, shown(editor, 0));

        // The name is refused as when creating, then kept on leaving.
        refusesBadNames(name(editor), editor::onBackPressed);
        assertFalse(editor.isFinishing());
        name(editor).getEditText().setText("Nammy2");
        editor.onBackPressed();
        // Back from the editor, the list shows the saved new name at the same position.
        close(controller, main);
        assertEquals("Nammy2", names(list).get(2));

        // A new start reads the palette back; the toolbar's delete item removes it.
        main = TestApp.start();
        // This palette comes from the stored text read at the new start, not from the earlier
        // run's list. The changed colour sits at index 15, because a colour before it was deleted.
        PaletteItem nammy = PaletteManager.getPalette(2);
        assertEquals("Nammy2", nammy.getPaletteName());
        assertEquals(16, nammy.size());
        assertEquals(0xFF123456, nammy.getColorAt(15).getInt());
        list = openPalettes(main.get());
        list.getChildAt(2).findViewById(R.id.foreground_layout).performClick();
        controller = openEditor(main);
        // The delete item removes the palette and finishes the editor, leaving 7 palettes in the
        // list and none named Nammy in storage.
        shadowOf(controller.get()).clickMenuItem(R.id.nav_delete);
        close(controller, main);
        assertEquals(7, list.getAdapter().getItemCount());
        assertFalse(TestApp.prefs().getString(MainActivity.ALL_PALETTES, "").contains("Nammy"));
    }

    @Test
    public void storedTextKeepsNamesColoursOrderAndRenumbersIds() {
        TestApp.start();
        PaletteManager.palettesAll.clear();
        // The ids 7, 3 and 0 are out of order on purpose; the colour 0x80FFFFFF checks that alpha
        // survives, and it is stored as -2130706433.
        PaletteManager.palettesAll.add(new PaletteItem(7, "Sea", new ArrayList<>(Arrays.asList(
                new Color(0xFF000000), new Color(0x80FFFFFF)))));
        PaletteManager.palettesAll.add(new PaletteItem(3, "Empty one", new ArrayList<>()));
        PaletteManager.palettesAll.add(new PaletteItem(0, "Last", new ArrayList<>(Arrays.asList(new Color(1)))));
        PaletteManager.savePalettes(RuntimeEnvironment.getApplication());
        // The ids are not written out. The empty palette is just its name and '.', and every
        // colour keeps a trailing ','.
        assertEquals("Sea.-16777216,-2130706433,:Empty one.:Last.1,:", TestApp.prefs().getString(MainActivity.ALL_PALETTES, null));

        PaletteManager.loadPalettes(RuntimeEnvironment.getApplication());
        assertEquals(3, PaletteManager.getPaletteCount());
        String[] names = {"Sea", "Empty one", "Last"};
        for (int i = 0; i < 3; i++) {
            // Loading numbers the palettes by position, so ids 7, 3, 0 come back as 0, 1, 2.
            assertEquals(i, PaletteManager.getPalette(i).getId());
            assertEquals(names[i], PaletteManager.getPalette(i).getPaletteName());
        }
        assertEquals(0x80FFFFFF, PaletteManager.getPalette(0).getColorAt(1).getInt());
        assertEquals(0, PaletteManager.getPalette(1).size());

        // A damaged entry ends the reading; the palettes before it stay.
        TestApp.prefs().edit().putString(MainActivity.ALL_PALETTES, "A.1,2,:B.x,:C.3,:").commit();
        PaletteManager.loadPalettes(RuntimeEnvironment.getApplication());
        assertEquals(1, PaletteManager.getPaletteCount());
        assertEquals(2, PaletteManager.getPalette(0).size());
    }

    static void goOffline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no mobile and no wifi network info, the connectivity shadow reports no connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /** Opens the palettes screen from the drawer; returns the saved palettes list. */
    static RecyclerView openPalettes(MainActivity activity) {
        activity.findViewById(R.id.nav_palettes).performClick();
        TestApp.idle();
        return activity.findViewById(R.id.recycler_view_in_palettes_saved);
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only the child views that are laid out count, so this lists the visible rows, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.palette_name)).getText().toString());
        }
        return names;
    }

    /** The name rules: empty, ':' ',' '.' are each refused with their message. */
    private static void refusesBadNames(TextInputLayout input, Runnable confirm) {
        for (String bad : new String[]{" ", "a:b", "a,b", "a.b"}) {
            input.getEditText().setText(bad);
            confirm.run();
            // " " trims to empty and gets the empty-name message; each of the other three gets the
            // invalid-name message.
            assertEquals(input.getContext().getString(bad.trim().isEmpty() ? R.string.error_empty_palette_name
                    : R.string.error_invalid_palette_name), input.getError().toString());
        }
    }

    /** Starts the editor MainActivity asked for, with MainActivity paused behind it as Android does. */
    private static ActivityController<EditPaletteActivity> openEditor(ActivityController<MainActivity> main) {
        Intent intent;
        // Started intents are taken in order, skipping any that are not for the editor.
        do {
            intent = shadowOf(main.get()).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(EditPaletteActivity.class.getName()));
        // MainActivity is paused before the editor is set up, the order Android itself uses.
        main.pause();
        return Robolectric.buildActivity(EditPaletteActivity.class, intent).setup();
    }

    private static void close(ActivityController<EditPaletteActivity> editor, ActivityController<MainActivity> main) {
        assertTrue(editor.get().isFinishing());
        // The editor must already be finishing. It is destroyed before MainActivity resumes, so
        // the list reflects what the editor saved.
        editor.pause().stop().destroy();
        main.resume();
        TestApp.idle();
    }

    private static TextInputLayout name(EditPaletteActivity editor) {
        return editor.findViewById(R.id.text_input_layout_palette_name_for_tutorial);
    }

    private static AlertDialog colourDialog(EditPaletteActivity editor, int title) {
        TestApp.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(title), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /** The colour row's tap target. */
    private static View colour(EditPaletteActivity editor, int position) {
        TestApp.idle();
        // A holder exists only for a row that is laid out, so the list scrolls there and idles
        // first.
        editor.mRecyclerView.scrollToPosition(position);
        TestApp.idle();
        return editor.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.foreground_layout);
    }

    private static int shown(EditPaletteActivity editor, int position) {
        // The row's colour is the background of its colour view, a sibling of the tap target under
        // the same parent.
        View row = ((View) colour(editor, position).getParent()).findViewById(R.id.linear_layout_for_colors);
        return ((ColorDrawable) row.getBackground()).getColor();
    }
}
