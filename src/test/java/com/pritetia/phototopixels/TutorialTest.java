/*
 * Robolectric tests that drive the tutorial across MainActivity and EditPaletteActivity on a fixed
 * xhdpi screen. They read the shared static state in Tutorial.fscArray, which holds one
 * FancyShowCaseView per step slot, and in MainActivity.tooltipNow. The next and back helpers tap a
 * card's buttons and then idle the main looper so the following card can be posted. The shown
 * helper waits for that card, and card checks it by rendering the window with the card visible and
 * then hidden, comparing pixels. Slot 16 is shared by the tutorial offer and the daily palettes
 * hint, and neither of them shows a page number.
 */
package com.pritetia.phototopixels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import me.toptas.fancyshowcase.FancyShowCaseView;

/** Issue 7: the tutorial's offer, its walk through steps 0 to 15, and the daily palettes hint. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialTest {

    @Test
    public void offerAfterOnboardingStartsOrEndsTheTutorialOnce() {
        ActivityController<MainActivity> main = TestApp.start();
        MainActivity activity = main.get();
        // Onboarding leaves the flag false; back on the home screen the offer shows.
        TestApp.prefs().edit().putBoolean(MainActivity.TINT_100_SHOWED, false).commit();
        // Pausing and resuming runs the activity's resume path again, and this test relies on the
        // false flag making that path attach the offer.
        main.pause().resume();
        // The offer sits in slot 16, and its back button reads No instead of Back.
        FancyShowCaseView offer = shown(activity, 16);
        assertEquals(activity.getString(R.string.no), button(offer, R.id.btn_tutorial_back).getText().toString());
        assertTrue(TestApp.text(offer).contains(activity.getString(R.string.tooltip_100_desc)));
        // Accepting hides the offer, marks the tutorial as running and brings step 0 on the
        // select-image button.
        button(offer, R.id.btn_tutorial_next).performClick();
        assertHidden(offer);
        assertTrue(Tutorial.tutorialInProgress);
        card(activity, 0, R.string.tooltip_0_title, R.id.btn_select_image_base);

        // A later resume while the tutorial runs must not attach the offer again, so slot 16 stays
        // detached.
        main.pause().resume();
        TestApp.idle();
        assertFalse(Tutorial.fscArray.get(16).isAttachedToWindow());

        // No and the close button both end it.
        for (int answer : new int[]{R.id.btn_tutorial_back, R.id.fl_btn_tutorial_close}) {
            // The flag is reset on each pass so that both the No button and the close button get a
            // fresh offer; each one must hide it and leave tutorialInProgress false.
            TestApp.prefs().edit().putBoolean(MainActivity.TINT_100_SHOWED, false).commit();
            main.pause().resume();
            offer = shown(activity, 16);
            offer.findViewById(answer).performClick();
            assertHidden(offer);
            assertFalse(Tutorial.tutorialInProgress);
        }
    }

    @Test
    public void walksThroughStepsZeroToFifteen() throws Exception {
        ActivityController<MainActivity> main = TestApp.start();
        MainActivity activity = main.get();
        // Started from the menu with no image loaded, the tutorial begins at step 0, where Back is
        // disabled because there is no earlier card.
        shadowOf(activity).clickMenuItem(R.id.nav_start_tutorial);
        FancyShowCaseView card = card(activity, 0, R.string.tooltip_0_title, R.id.btn_select_image_base);
        assertFalse(button(card, R.id.btn_tutorial_back).isEnabled());

        // Next taps the select-image button; the picked image brings step 1.
        TestApp.prefs().edit().putBoolean(MainActivity.TINT_100_SHOWED, true).commit();
        // The flag was set true just above, so the resume that follows the image picker is not
        // expected to bring the offer in slot 16 over step 1.
        next(card);
        assertHidden(card);
        TestApp.pick(activity, TestApp.image("tutorial", 640, 480, true));
        card = card(activity, 1, R.string.tooltip_1_title, R.id.scroll_btn_block_size);
        // Close ends it; with an image on the screen the tutorial item starts at step 1.
        card.findViewById(R.id.fl_btn_tutorial_close).performClick();
        assertHidden(card);
        assertFalse(Tutorial.tutorialInProgress);
        // Restarted from the menu while an image is showing, the tutorial begins at step 1, and
        // Back is disabled there as well.
        shadowOf(activity).clickMenuItem(R.id.nav_start_tutorial);
        card = card(activity, 1, R.string.tooltip_1_title, R.id.scroll_btn_block_size);
        assertFalse(button(card, R.id.btn_tutorial_back).isEnabled());

        // The titles and buttons arrays hold steps 2 to 6. Index step-2 gives the current card and
        // step-3 gives the previous one. For example, step 4 uses tooltip_4 and scroll_btn_save,
        // and its previous card is tooltip_3 on scroll_btn_rgb_customization. Step 2's previous
        // card is step 1, which lies outside the arrays, so the ternary supplies it.
        int[] titles = {R.string.tooltip_2_title, R.string.tooltip_3_title, R.string.tooltip_4_title,
                R.string.tooltip_5_title, R.string.tooltip_6_title};
        int[] buttons = {R.id.scroll_btn_palettes, R.id.scroll_btn_rgb_customization, R.id.scroll_btn_save,
                R.id.scroll_btn_share, R.id.scroll_btn_select_image};
        for (int step = 2; step <= 6; step++) {
            next(card);
            card = card(activity, step, titles[step - 2], buttons[step - 2]);
            back(card);
            card(activity, step - 1, step == 2 ? R.string.tooltip_1_title : titles[step - 3], step == 2
                    ? R.id.scroll_btn_block_size : buttons[step - 3]);
            // After Back, the previous card is attached again in its own slot, so Next is tapped
            // on fscArray.get(step - 1) and not on the now-hidden card.
            next(Tutorial.fscArray.get(step - 1));
            card = card(activity, step, titles[step - 2], buttons[step - 2]);
        }

        // Step 7: the drawer button; Next opens the drawer, which brings step 8.
        next(card);
        // The drawer toggle has no id, so it is taken as the toolbar's child at index 1.
        View drawerButton = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getChildAt(1);
        card = card(activity, 7, R.string.tooltip_7_title, drawerButton);
        back(card);
        card(activity, 6, R.string.tooltip_6_title, R.id.scroll_btn_select_image);
        next(Tutorial.fscArray.get(6));
        next(card(activity, 7, R.string.tooltip_7_title, drawerButton));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        card = card(activity, 8, R.string.tooltip_8_title, R.id.nav_palettes);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.nav_view)));

        // Step 8 Next opens the palettes screen: step 9, the create button, then 10, a palette.
        next(card);
        card = card(activity, 9, R.string.tooltip_9_title, R.id.btn_add_palette);
        back(card);
        card = card(activity, 8, R.string.tooltip_8_title, R.id.nav_palettes);
        next(card);
        card = card(activity, 9, R.string.tooltip_9_title, R.id.btn_add_palette);
        next(card);
        RecyclerView saved = activity.findViewById(R.id.recycler_view_in_palettes_saved);
        // Step 10 focuses the first row of the saved palettes list, so a row must exist; the next
        // test covers the case where none does.
        card = card(activity, 10, R.string.tooltip_10_title, saved.getChildAt(0));
        back(card);
        next(card(activity, 9, R.string.tooltip_9_title, R.id.btn_add_palette));
        card = card(activity, 10, R.string.tooltip_10_title, saved.getChildAt(0));

        // Step 10 Next opens the editor on that palette, where steps 11 to 15 run.
        next(card);
        // Robolectric records the intent from step 10 without launching the editor. The test
        // therefore pauses the main activity and builds EditPaletteActivity from that intent
        // itself.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        main.pause();
        ActivityController<EditPaletteActivity> editor = Robolectric.buildActivity(EditPaletteActivity.class, edit).setup();
        EditPaletteActivity editActivity = editor.get();
        card = card(editActivity, 11, R.string.tooltip_11_title, R.id.text_input_layout_palette_name_for_tutorial);
        // Back goes up to the palettes screen, which shows step 10 again.
        back(card);
        // Back on step 11 finishes the editor. The test then destroys it and resumes the main
        // activity by hand, where step 10 must appear again.
        assertTrue(editActivity.isFinishing());
        editor.pause().stop().destroy();
        main.resume();
        next(card(activity, 10, R.string.tooltip_10_title, saved.getChildAt(0)));
        main.pause();
        // A second Next on step 10 issues a new intent, so a new editor is built from it.
        editor = Robolectric.buildActivity(EditPaletteActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        editActivity = editor.get();
        card = card(editActivity, 11, R.string.tooltip_11_title, R.id.text_input_layout_palette_name_for_tutorial);

        next(card);
        card = card(editActivity, 12, R.string.tooltip_12_title, R.id.btn_add_color);
        next(card);
        // Step 13 focuses the first colour row in the editor's mRecyclerView.
        card = card(editActivity, 13, R.string.tooltip_13_title, editActivity.mRecyclerView.getChildAt(0));
        next(card);
        Toolbar toolbar = editActivity.findViewById(R.id.edit_palette_toolbar);
        // The delete item is looked up inside the toolbar's child at index 2, which is where the
        // test expects the menu view.
        card = card(editActivity, 14, R.string.tooltip_14_title, toolbar.getChildAt(2).findViewById(R.id.nav_delete));
        back(card);
        next(card(editActivity, 13, R.string.tooltip_13_title, editActivity.mRecyclerView.getChildAt(0)));
        next(card(editActivity, 14, R.string.tooltip_14_title, toolbar.getChildAt(2).findViewById(R.id.nav_delete)));
        // Step 15 is checked with shown and assertPage instead of card, so its page, 16, is
        // checked but no focus pixel is compared.
        card = shown(editActivity, 15);
        assertPage(card, 16, R.string.tooltip_15_title);
        back(card);
        next(card(editActivity, 14, R.string.tooltip_14_title, toolbar.getChildAt(2).findViewById(R.id.nav_delete)));
        card = shown(editActivity, 15);
        // On the last card Next reads Ready, and tapping it hides the card and ends the tutorial.
        assertEquals(editActivity.getString(R.string.ready), button(card, R.id.btn_tutorial_next).getText().toString());
        next(card);
        assertHidden(card);
        assertFalse(Tutorial.tutorialInProgress);

    }

    @Test
    public void stepTenWithNoSavedPaletteShowsNoCard() throws Exception {
        MainActivity activity = TestApp.start().get();
        // Every palette deleted: the saved list has no row for step 10 to point at.
        PaletteManager.palettesAll.clear();
        PalettesScreenTest.openPalettes(activity);
        // With the palettes screen already open, starting the tutorial from the menu is expected
        // to begin at step 9.
        shadowOf(activity).clickMenuItem(R.id.nav_start_tutorial);
        next(card(activity, 9, R.string.tooltip_9_title, R.id.btn_add_palette));
        // The real sleep plus an idle gives any delayed card creation time to run. The test then
        // proves that step 10 was reached but nothing was put in its slot.
        Thread.sleep(400);
        TestApp.idle();
        assertEquals(10, MainActivity.tooltipNow);
        assertNull(Tutorial.fscArray.get(10));
    }

    @Test
    public void dailyPalettesDialogShowsTheSecondTabHintOnce() {
        TestApp.start();
        // Setting up a second MainActivity raises an alert dialog. Its positive button leads to
        // the palettes tabs, where the slot 16 hint points at the second tab.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Because the step is 16, card checks the title by searching the card's text instead of
        // reading a page and title field.
        FancyShowCaseView hint = card(activity, 16, R.string.tooltip_16_title, tabs.getTabAt(1).view);
        assertEquals(View.GONE, hint.findViewById(R.id.text_tutorial_page).getVisibility());
        assertEquals(View.GONE, hint.findViewById(R.id.btn_tutorial_back).getVisibility());
        assertEquals(activity.getString(R.string.ok), button(hint, R.id.btn_tutorial_next).getText().toString());
        next(hint);
        assertHidden(hint);

        // Leaving for home and coming back to palettes, then waiting 500 ms, must not attach the
        // hint again, so it shows only once.
        activity.findViewById(R.id.nav_home).performClick();
        TestApp.idle();
        activity.findViewById(R.id.nav_palettes).performClick();
        TestApp.idleFor(500);
        assertFalse(Tutorial.fscArray.get(16).isAttachedToWindow());
    }

    /** Waits for the card in a slot, drawing the screen so the bar's scroll runs on. */
    private static FancyShowCaseView shown(Activity activity, int slot) {
        // Both conditions are needed because a slot can still hold an earlier card that is
        // detached, as the offer in slot 16 does.
        TestApp.drawUntil(activity, () -> Tutorial.fscArray.get(slot) != null && Tutorial.fscArray.get(slot).isAttachedToWindow());
        return Tutorial.fscArray.get(slot);
    }

    private static FancyShowCaseView card(Activity activity, int step, int title, int focusId) {
        // A missing id gives a null focus view, and card would then fail at getGlobalVisibleRect.
        return card(activity, step, title, activity.findViewById(focusId));
    }

    /**
     * Waits for the card of a step and checks it: its page and title, the focused view left
     * clear in the dimmed backdrop.
     */
    private static FancyShowCaseView card(Activity activity, int step, int title, View focus) {
        FancyShowCaseView card = shown(activity, step);
        assertEquals(step, MainActivity.tooltipNow);
        // Pages count from 1, so step 0 shows page 1 and step 14 shows page 15.
        if (step != 16) {
            assertPage(card, step + 1, title);
        } else {
            assertTrue(TestApp.text(card).contains(activity.getString(title)));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap withCard = draw(root);
        // INVISIBLE keeps the layout unchanged, so the two bitmaps differ only by what the card
        // draws.
        card.setVisibility(View.INVISIBLE);
        Bitmap without = draw(root);
        card.setVisibility(View.VISIBLE);
        Rect focusRect = new Rect();
        // The focus view's centre pixel must be identical with and without the card, which means
        // the card's dim leaves that spot clear.
        focus.getGlobalVisibleRect(focusRect);
        Rect cardRect = new Rect();
        ((android.view.ViewGroup) card.getChildAt(0)).getChildAt(0).getGlobalVisibleRect(cardRect);
        assertEquals("focused view of step " + step + " is clear", without.getPixel(focusRect.centerX(), focusRect.centerY()),
                withCard.getPixel(focusRect.centerX(), focusRect.centerY()));
        // Each corner is inset 3 pixels from the edges. For a 720-pixel-wide root, x is 3 or 716.
        int[][] corners = {{3, 3}, {root.getWidth() - 4, 3}, {3, root.getHeight() - 4}, {root.getWidth() - 4, root.getHeight() - 4}};
        // Only the first corner that is clear of both rectangles is compared, and the method
        // returns after it. If all four corners are covered, the test fails.
        for (int[] corner : corners) {
            if (!focusRect.contains(corner[0], corner[1]) && !cardRect.contains(corner[0], corner[1])) {
                assertNotEquals("screen of step " + step + " is dimmed", without.getPixel(corner[0], corner[1]),
                        withCard.getPixel(corner[0], corner[1]));
                return card;
            }
        }
        throw new AssertionError("no corner outside the card and the focus");
    }

    private static void assertPage(FancyShowCaseView card, int page, int title) {
        Activity activity = (Activity) card.getContext();
        // The tutorial_page string is formatted with the page number and compared with the card's
        // page text.
        assertEquals(activity.getString(R.string.tutorial_page, page),
                ((TextView) card.findViewById(R.id.text_tutorial_page)).getText().toString());
        assertEquals(activity.getString(title), ((TextView) card.findViewById(R.id.text_tutorial_title)).getText().toString());
        // The description text is not compared word for word; it only has to be non-empty.
        assertTrue(((TextView) card.findViewById(R.id.text_tutorial_desc)).getText().length() > 0);
    }

    private static Bitmap draw(View root) {
        // An ARGB_8888 bitmap the size of the root view. NATIVE graphics mode makes draw produce
        // real pixels for the comparison.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static TextView button(FancyShowCaseView card, int id) {
        return card.findViewById(id);
    }

    private static void next(FancyShowCaseView card) {
        card.findViewById(R.id.btn_tutorial_next).performClick();
        // Idling after the click lets the work posted by the button run, which attaches the next
        // card or finishes the activity.
        TestApp.idle();
    }

    private static void back(FancyShowCaseView card) {
        card.findViewById(R.id.btn_tutorial_back).performClick();
        TestApp.idle();
    }

    private static void assertHidden(FancyShowCaseView card) {
        // Hidden here means detached from the window, not merely invisible.
        assertFalse(card.isAttachedToWindow());
    }
}
