/*
 * Robolectric tests of the app's start: the stored night mode applied when the Application is
 * created, the home screen, the first start, and onboarding. The first start launches OnBoarding
 * and stores the default palettes. The second start shows the daily palettes dialog and the third
 * does not. Onboarding is stepped through slide by slide, then the home screen offers the tutorial
 * once. TestApp.start() resets the statics before each run, and TestApp.prefs() reads the same
 * preferences the app writes.
 */
package com.pritetia.phototopixels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.pritetia.phototopixels.onboarding.OnBoarding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 2: the app starts on the home screen, first start, onboarding. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnHomeScreenInStoredDayNightMode() {
        // commit() writes at once, so re-running Application.onCreate right after sees the flag.
        TestApp.prefs().edit().putBoolean(MainActivity.THEME_MODE_DARK, true).commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        TestApp.prefs().edit().putBoolean(MainActivity.THEME_MODE_DARK, false).commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        MainActivity activity = TestApp.start().get();
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals(activity.getString(R.string.menu_home), toolbar.getTitle().toString());
        assertTrue(activity.findViewById(R.id.btn_select_image_base).isShown());
        assertEquals(MainActivity.FragmentNow.HomeFragment, MainActivity.fragmentNow);
    }

    @Test
    public void firstStartOpensOnboardingAndStoresDefaultPalettes() {
        MainActivity activity = TestApp.start().get();
        // On the first start MainActivity launches onboarding and clears the first-start flag.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoarding.class.getName(), next.getComponent().getClassName());
        assertFalse(TestApp.prefs().getBoolean(MainActivity.IS_FIRST_START, true));

        // Emptied so the palettes counted are only those loadPalettes brings back.
        PaletteManager.palettesAll.clear();
        PaletteManager.loadPalettes(activity);
        assertEquals(8, PaletteManager.getPaletteCount());
        // The defaults are stored in reverse: palette_8 at index 0, palette_1 at index 7, whose
        // first colour is rgb(13, 43, 69).
        assertEquals(activity.getString(R.string.palette_8), PaletteManager.getPalette(0).getPaletteName());
        assertEquals(activity.getString(R.string.palette_1), PaletteManager.getPalette(7).getPaletteName());
        assertEquals(android.graphics.Color.rgb(13, 43, 69), PaletteManager.getPalette(7).getColorAt(0).getInt());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A later start shows the daily palettes dialog, and the one after it no longer does.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.daily_palettes_title), shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        // Cleared so the null check below reflects only the third start's dialogs.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onboardingStepsThroughSlidesAndOffersTheTutorial() {
        ActivityController<MainActivity> main = TestApp.start();
        // Paused while onboarding runs, as it would be under it, and resumed at the end.
        main.pause();
        ActivityController<OnBoarding> controller = Robolectric.buildActivity(OnBoarding.class).setup();
        OnBoarding onBoarding = controller.get();
        ViewPager pager = onBoarding.findViewById(R.id.view_pager_in_on_boarding);
        Button next = onBoarding.findViewById(R.id.btn_next_slide);
        Button back = onBoarding.findViewById(R.id.btn_back_slide);
        String[] titles = {onBoarding.getString(R.string.welcome), onBoarding.getString(R.string.use_palettes),
                onBoarding.getString(R.string.be_creative)};
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, back.getVisibility());

        for (int slide = 0; slide < 3; slide++) {
            assertEquals(slide, pager.getCurrentItem());
            View page = pageShowing(pager);
            assertEquals(titles[slide], ((TextView) page.findViewById(R.id.slide_title)).getText().toString());
            assertTrue(((TextView) page.findViewById(R.id.slide_description)).getText().length() > 0);
            assertTrue(((ImageView) page.findViewById(R.id.slide_image_view)).getDrawable() instanceof BitmapDrawable);
            LinearLayout dots = onBoarding.findViewById(R.id.dot_layout);
            assertEquals(3, dots.getChildCount());
            for (int dot = 0; dot < 3; dot++) {
                // Only the current slide's dot takes the normal colour, e.g. on slide 1 dot 1 is
                // normal and dots 0 and 2 are white20.
                int colour = onBoarding.getColor(dot == slide ? R.color.normal : R.color.white20);
                assertEquals(colour, ((TextView) dots.getChildAt(dot)).getCurrentTextColor());
            }
            // Next is tapped only twice, to move from slide 0 to slide 2; 500 ms lets the page
            // scroll settle.
            if (slide < 2) {
                next.performClick();
                TestApp.idleFor(500);
            }
        }
        // On the last slide Next reads ready and Back is visible.
        assertEquals(onBoarding.getString(R.string.ready), next.getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        TestApp.idleFor(500);
        // Back returns to slide 1 and Next goes back to its own label; Next then returns to the
        // last slide.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(onBoarding.getString(R.string.next), next.getText().toString());
        next.performClick();
        TestApp.idleFor(500);

        next.performClick();
        // Next on the last slide ends onboarding and leaves the tutorial flag unset.
        assertTrue(onBoarding.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(TestApp.prefs().getBoolean(MainActivity.TINT_100_SHOWED, true));

        // Back on the home screen the tutorial is offered once.
        main.resume();
        TestApp.idle();
        String screen = TestApp.text(main.get().getWindow().getDecorView());
        // Resuming the home screen shows the tutorial tooltip and marks it as shown.
        assertTrue(screen, screen.contains(main.get().getString(R.string.tooltip_100_desc)));
        assertTrue(TestApp.prefs().getBoolean(MainActivity.TINT_100_SHOWED, false));
    }

    private static View pageShowing(ViewPager pager) {
        // The pager keeps neighbouring pages as children too. The visible one sits at the current
        // item times the pager width, e.g. item 2 on a 480-pixel pager sits at left 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page;
            }
        }
        throw new AssertionError("no page at the current item");
    }
}
