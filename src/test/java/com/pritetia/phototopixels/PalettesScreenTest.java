package com.pritetia.phototopixels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    @Test
    public void savedTabListsPalettesSearchesAndShrinksAddButton() {
        MainActivity activity = TestApp.start().get();
        ViewPager pager = openPalettes(activity);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_saved), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab_more), tabs.getTabAt(1).getText().toString());
        assertEquals(0, pager.getCurrentItem());

        RecyclerView list = activity.findViewById(R.id.recycler_view_in_palettes_saved);
        assertEquals(Arrays.asList("Chalky6", "Fury", "Nammy"), names(list).subList(0, 3));
        GridView colours = (GridView) ((ViewGroup) list.getChildAt(1).findViewById(R.id.linear_layout_for_colors)).getChildAt(0);
        assertEquals(13, colours.getCount());
        assertEquals(android.graphics.Color.rgb(34, 52, 209), ((ColorDrawable) colours.getChildAt(1).getBackground()).getColor());

        TextView search = activity.findViewById(R.id.my_search_view_in_palettes);
        View nothing = activity.findViewById(R.id.text_view_nothing_to_display_in_palettes);
        search.setText("EN");
        TestApp.idle();
        assertEquals(Arrays.asList("Endesga32", "Venov14"), names(list));
        search.setText("xyz");
        TestApp.idle();
        assertTrue(nothing.isShown());
        assertFalse(list.isShown());
        search.setText("");
        TestApp.idle();
        assertFalse(nothing.isShown());
        assertEquals(8, list.getAdapter().getItemCount());

        ExtendedFloatingActionButton add = activity.findViewById(R.id.btn_add_palette);
        assertTrue(add.isExtended());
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
        MainActivity activity = main.get();
        openPalettes(activity);
        activity.findViewById(R.id.btn_add_palette).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.create_palette), shadowOf(dialog).getTitle().toString());
        TextInputLayout input = dialog.findViewById(R.id.text_input_in_dialog);
        for (String bad : new String[]{"  ", "a:b", "a,b", "a.b"}) {
            input.getEditText().setText(bad);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(bad.trim().isEmpty() ? R.string.error_empty_palette_name
                    : R.string.error_invalid_palette_name), input.getError().toString());
        }
        input.getEditText().setText(" Sea ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(9, PaletteManager.getPaletteCount());
        assertTrue(TestApp.prefs().getString(MainActivity.ALL_PALETTES, "").startsWith("Sea.:Chalky6."));

        EditPaletteActivity editor = openEditor(main).get();
        assertEquals("Sea", ((TextInputLayout) editor.findViewById(R.id.text_input_layout_palette_name_for_tutorial))
                .getEditText().getText().toString());
        assertEquals(0, editor.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void editorRenamesEditsColoursAndDeletesAndEditsSurviveNewStart() {
        ActivityController<MainActivity> main = TestApp.start();
        RecyclerView list = openPalettes(main.get()).findViewById(R.id.recycler_view_in_palettes_saved);
        list.getChildAt(2).findViewById(R.id.foreground_layout).performClick();
        ActivityController<EditPaletteActivity> controller = openEditor(main);
        EditPaletteActivity editor = controller.get();
        TextInputLayout name = editor.findViewById(R.id.text_input_layout_palette_name_for_tutorial);
        assertEquals("Nammy", name.getEditText().getText().toString());
        assertEquals(16, editor.mRecyclerView.getAdapter().getItemCount());

        // Add a colour from the wheel.
        editor.findViewById(R.id.btn_add_color).performClick();
        TestApp.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.add_color), shadowOf(dialog).getTitle().toString());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
        ColorPicker picker = dialog.findViewById(R.id.picker);
        touchWheel(picker);
        assertNotEquals(0xFFEF6C00, picker.getColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(dialog.isShowing());
        assertEquals(picker.getColor(), shown(editor, 16));

        // Change it in hex mode: a bad value is refused, a good one taken.
        colour(editor, 16).findViewById(R.id.foreground_layout).performClick();
        TestApp.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.change_color), shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.btn_visually_or_hex).performClick();
        TextInputLayout hex = dialog.findViewById(R.id.text_input_layout_hex_color);
        assertTrue(hex.isShown());
        assertEquals(String.format("#%06X", picker.getColor() & 0xFFFFFF), hex.getEditText().getText().toString());
        hex.getEditText().setText("#12345");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.hex_error), hex.getError().toString());
        hex.getEditText().setText("#123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(dialog.isShowing());
        assertEquals(0xFF123456, shown(editor, 16));

        // The next dialog opens in hex mode; delete a colour with it.
        colour(editor, 0).findViewById(R.id.foreground_layout).performClick();
        TestApp.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((View) dialog.findViewById(R.id.text_input_layout_hex_color)).isShown());
        assertEquals(editor.getString(R.string.visually),
                ((Button) dialog.findViewById(R.id.btn_visually_or_hex)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        assertEquals(16, editor.mRecyclerView.getAdapter().getItemCount());
        assertEquals(android.graphics.Color.rgb(88, 69, 99), shown(editor, 0));

        // The name is refused as when creating, then kept on leaving.
        for (String bad : new String[]{"", "P:", "P,", "P."}) {
            name.getEditText().setText(bad);
            editor.onBackPressed();
            assertFalse(editor.isFinishing());
            assertEquals(editor.getString(bad.isEmpty() ? R.string.error_empty_palette_name
                    : R.string.error_invalid_palette_name), name.getError().toString());
        }
        name.getEditText().setText("Nammy2");
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        controller.pause().stop().destroy();
        main.resume();
        TestApp.idle();
        assertTrue(names(list).contains("Nammy2"));

        // A new start reads the palette back.
        main = TestApp.start();
        PaletteItem nammy = PaletteManager.getPalette(2);
        assertEquals("Nammy2", nammy.getPaletteName());
        assertEquals(16, nammy.size());
        assertEquals(0xFF123456, nammy.getColorAt(15).getInt());

        // The toolbar's delete item removes it.
        list = openPalettes(main.get()).findViewById(R.id.recycler_view_in_palettes_saved);
        list.getChildAt(2).findViewById(R.id.foreground_layout).performClick();
        controller = openEditor(main);
        shadowOf(controller.get()).clickMenuItem(R.id.nav_delete);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        main.resume();
        TestApp.idle();
        assertFalse(names(list).contains("Nammy2"));
        assertEquals(7, list.getAdapter().getItemCount());
        assertFalse(TestApp.prefs().getString(MainActivity.ALL_PALETTES, "").contains("Nammy2"));
    }

    @Test
    public void storedTextKeepsNamesColoursOrderAndRenumbersIds() {
        TestApp.start();
        Context app = RuntimeEnvironment.getApplication();
        PaletteManager.palettesAll.clear();
        PaletteManager.palettesAll.add(new PaletteItem(7, "Sea", new ArrayList<>(Arrays.asList(
                new Color(0xFF000000), new Color(0x80FFFFFF), new Color(0xFF123456)))));
        PaletteManager.palettesAll.add(new PaletteItem(3, "Empty one", new ArrayList<>()));
        PaletteManager.palettesAll.add(new PaletteItem(0, "Ünïcode", new ArrayList<>(Arrays.asList(new Color(1)))));
        PaletteManager.savePalettes(app);
        assertEquals("Sea.-16777216,-2130706433,-15584170,:Empty one.:Ünïcode.1,:",
                TestApp.prefs().getString(MainActivity.ALL_PALETTES, null));

        PaletteManager.loadPalettes(app);
        assertEquals(3, PaletteManager.getPaletteCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, PaletteManager.getPalette(i).getId());
        }
        assertEquals(Arrays.asList("Sea", "Empty one", "Ünïcode"), Arrays.asList(PaletteManager.getPalette(0).getPaletteName(),
                PaletteManager.getPalette(1).getPaletteName(), PaletteManager.getPalette(2).getPaletteName()));
        assertEquals(0x80FFFFFF, PaletteManager.getPalette(0).getColorAt(1).getInt());
        assertEquals(0, PaletteManager.getPalette(1).size());
        assertNull(PaletteManager.getPalette(3));

        // A damaged entry ends the reading; the palettes before it stay.
        TestApp.prefs().edit().putString(MainActivity.ALL_PALETTES, "A.1,2,:B.x,:C.3,:").commit();
        PaletteManager.loadPalettes(app);
        assertEquals(1, PaletteManager.getPaletteCount());
        assertEquals(2, PaletteManager.getPalette(0).size());
    }

    static ViewPager openPalettes(MainActivity activity) {
        activity.findViewById(R.id.nav_palettes).performClick();
        TestApp.idle();
        return activity.findViewById(R.id.view_pager);
    }

    /** Starts the activity MainActivity asked for and pauses MainActivity behind it, as Android does. */
    private static ActivityController<EditPaletteActivity> openEditor(ActivityController<MainActivity> main) {
        Intent intent;
        do {
            intent = shadowOf(main.get()).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(EditPaletteActivity.class.getName()));
        main.pause();
        ActivityController<EditPaletteActivity> editor = Robolectric.buildActivity(EditPaletteActivity.class, intent).setup();
        TestApp.idle();
        return editor;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.palette_name)).getText().toString());
        }
        return names;
    }

    private static int shown(EditPaletteActivity editor, int position) {
        View row = colour(editor, position).findViewById(R.id.linear_layout_for_colors);
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static View colour(EditPaletteActivity editor, int position) {
        editor.mRecyclerView.scrollToPosition(position);
        TestApp.idle();
        return editor.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags on the wheel's ring, right of its centre, as a finger would. */
    private static void touchWheel(ColorPicker picker) {
        float x = picker.getWidth() * 0.9f;
        float y = picker.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, action == MotionEvent.ACTION_MOVE ? y - 20 : y, 0));
        }
    }
}
