/*
 * Robolectric tests that drive MainActivity through its drawer and toolbar menu as a user would,
 * then check titles, shown views, started intents, saved preferences, toasts and the night mode.
 * The private helpers at the end open the drawer and tap an item, toggle the theme, tap the
 * remove-ads item, and build billing results and purchases passed straight to onPurchasesUpdated.
 * Each test starts a fresh activity through TestApp and reads the preferences there.
 */
package com.pritetia.phototopixels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Issue 9: the drawer, the options menu, About, day/night, header photos, removing ads. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void drawerOpensHomePalettesAndAboutAndMenuShowsTutorialOnEditingScreens() {
        MainActivity activity = TestApp.start().get();
        // The menu is fetched once, but findItem runs after each step, so each check sees what the
        // activity set on entering that screen.
        Menu menu = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.nav_start_tutorial).isVisible());

        navigate(activity, R.id.nav_palettes);
        assertEquals(activity.getString(R.string.menu_palettes), activity.getSupportActionBar().getTitle().toString());
        assertNotNull(activity.findViewById(R.id.fragment_palettes_root));
        assertTrue(menu.findItem(R.id.nav_start_tutorial).isVisible());

        navigate(activity, R.id.nav_about);
        assertEquals(activity.getString(R.string.menu_about), activity.getSupportActionBar().getTitle().toString());
        assertFalse(menu.findItem(R.id.nav_start_tutorial).isVisible());
        assertTrue(menu.findItem(R.id.nav_change_theme).isVisible());

        navigate(activity, R.id.nav_home);
        assertTrue(activity.findViewById(R.id.btn_select_image_base).isShown());
        assertTrue(menu.findItem(R.id.nav_start_tutorial).isVisible());
    }

    @Test
    public void aboutShowsPackageVersionOpensPagesAndScrollsUntilTouched() {
        MainActivity activity = TestApp.start().get();
        // The version is set before About opens, since the screen shows it prefixed with "Version
        // ".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.7.1";
        // Clears activities started earlier, such as onboarding, so getNextStartedActivity returns
        // the intents from these taps in order.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        navigate(activity, R.id.nav_about);
        assertEquals("Version 2.7.1", ((TextView) activity.findViewById(R.id.text_view_app_version)).getText().toString());

        int[] buttons = {R.id.fl_btn_open_pritetia_site, R.id.fl_btn_open_phototopixels_site, R.id.fl_btn_open_privacy_policy};
        String[] pages = {"https://apps.example", "https://apps.example/p/phototopixels",
                "https://apps.example/p/phototopixels/privacy-policy"};
        // The i-th button must start an ACTION_VIEW intent for the i-th address.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }

        ScrollView scroll = activity.findViewById(R.id.scroll_view_in_about);
        // About scrolls by itself; waiting past 20 px proves it moved before the touch.
        TestApp.drawUntil(activity, () -> scroll.getScrollY() > 20);
        // A down event with times 0 at (10, 10); the 100 ms idle lets any scroll in flight settle
        // before the position is recorded.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        TestApp.idleFor(100);
        int stopped = scroll.getScrollY();
        // A further second with no change shows the touch stopped the automatic scroll.
        TestApp.idleFor(1000);
        assertEquals(stopped, scroll.getScrollY());

        // Left untouched, it stops when the screen is left.
        navigate(activity, R.id.nav_home);
        navigate(activity, R.id.nav_about);
        // Fetched anew after reopening About, so the check is on the view now shown.
        ScrollView again = activity.findViewById(R.id.scroll_view_in_about);
        TestApp.drawUntil(activity, () -> again.getScrollY() > 20);
        navigate(activity, R.id.nav_home);
        // Recorded once Home is shown; a scroll still running off screen would change it within
        // the next second.
        int left = again.getScrollY();
        TestApp.idleFor(1000);
        assertEquals(left, again.getScrollY());
    }

    @Test
    public void changeThemeSwitchesDayAndNightAndTheNextStartAppliesIt() {
        ActivityController<MainActivity> main = TestApp.start();
        changeTheme(main.get());
        // The default false makes a missing key fail, so the preference must really be written.
        assertTrue(TestApp.prefs().getBoolean(MainActivity.THEME_MODE_DARK, false));
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode(main.get()));

        // The next start: a new process's default mode, then the Application and the launcher.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The default was just reset to follow the system, so only the saved preference can bring
        // night mode back here.
        RuntimeEnvironment.getApplication().onCreate();
        ActivityController<MainActivity> next = TestApp.start();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode(next.get()));
        // Its daily palettes dialog keeps the message readable on the night card.
        Dialog daily = ShadowDialog.getLatestDialog();
        // The card colour comes from the dialog window's background, an inset around a gradient
        // shape, read as its default state colour.
        int card = ((GradientDrawable) ((InsetDrawable) daily.getWindow().getDecorView().getBackground())
                .getDrawable()).getColor().getDefaultColor();
        int text = ((TextView) daily.findViewById(android.R.id.message)).getCurrentTextColor();
        // calculateContrast gives a ratio from 1 for equal luminance up to 21 for black on white;
        // the message must clear 4.5.
        assertTrue(ColorUtils.calculateContrast(text, card) > 4.5);

        changeTheme(next.get());
        // Here the default is true, so only a stored false passes.
        assertFalse(TestApp.prefs().getBoolean(MainActivity.THEME_MODE_DARK, true));
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightMode(next.get()));
    }

    @Test
    public void headerCyclesTheExamplePhotosAndItsDialogShowsTheCurrentOne() {
        MainActivity activity = TestApp.start().get();
        // Robolectric never tells the window it is shown, which a flipper waits for.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        TestApp.idle();
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        ViewFlipper flipper = nav.getHeaderView(0).findViewById(R.id.header_view_flipper);
        int[] photos = {R.drawable.photo_example_1, R.drawable.photo_example_2, R.drawable.photo_example_3,
                R.drawable.photo_example_4, R.drawable.photo_example_5, R.drawable.photo_example_6,
                R.drawable.photo_example_7, R.drawable.photo_example_8};
        assertEquals(8, flipper.getChildCount());
        // Ten rounds over eight photos: i = 8 and 9 give shown 0 and 1, proving the flipper wraps
        // from the last photo to the first.
        for (int i = 0; i < 10; i++) {
            int shown = i % 8;
            assertEquals(shown, flipper.getDisplayedChild());
            assertEquals(photos[shown], shadowOf(flipper.getCurrentView().getBackground()).getCreatedFromResId());
            // Skipped at i = 0, where the time since the first photo appeared is not controlled;
            // later rounds start right after a flip, so 3.8 s later the same photo must still
            // show.
            if (i > 0) {
                // Each photo stays four seconds.
                TestApp.idleFor(3800);
                assertEquals(shown, flipper.getDisplayedChild());
            }
            // Runs the clock until the next flip, modulo 8 so the eighth photo is followed by the
            // first.
            TestApp.idleUntil(() -> flipper.getDisplayedChild() == (shown + 1) % 8);
        }

        // The loop ends at i = 9 after waiting for child (1 + 1) % 8 = 2, so the dialog shows
        // photo_example_3.
        flipper.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView photo = dialog.findViewById(R.id.image_from_flipper);
        assertEquals(R.drawable.photo_example_3, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // Each social button must start an intent for its page, and the close button dismisses the
        // dialog.
        dialog.findViewById(R.id.fl_btn_open_instagram).performClick();
        assertEquals("https://instagram.example/artist/", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.fl_btn_open_vk).performClick();
        assertEquals("https://vk.example/artist", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.fl_btn_close_about_photo).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void purchaseRemovesAdsWhichLaterStartsKeep() throws Exception {
        MainActivity activity = TestApp.start().get();
        View banner = activity.findViewById(R.id.yandex_ads_context);
        // Before any purchase the banner is both shown and laid out with height.
        assertTrue(banner.isShown() && banner.getHeight() > 0);
        // Tapping the item before a purchase keeps its title and toasts a connection message.
        assertEquals("Remove ads|Please check your connection", removeAds(activity));

        // A completed (state 0), unacknowledged purchase with an OK result is what removes the
        // ads.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Arrays.asList(purchase(0, false)));
        TestApp.idle();
        assertTrue(TestApp.prefs().getBoolean(MainActivity.REMOVE_ADS, false));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("Thank you for your purchase!", ShadowToast.getTextOfLatestToast());
        assertEquals("Ads removed|Thank you for your purchase!", removeAds(activity));

        // A fresh start reads the saved flag: the banner is laid out at zero height, and the item
        // already reads as removed.
        MainActivity later = TestApp.start().get();
        assertEquals(0, later.findViewById(R.id.yandex_ads_context).getHeight());
        // Clears the purchase toast so the one checked comes from the tap on the new activity.
        ShadowToast.reset();
        assertEquals("Ads removed|Thank you for your purchase!", removeAds(later));
    }

    @Test
    public void onlyANewCompletedPurchaseRemovesAds() throws Exception {
        MainActivity activity = TestApp.start().get();
        // A pending purchase (state 4), one already acknowledged and a user cancel are all
        // ignored: no toast follows.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Arrays.asList(purchase(4, false), purchase(0, true)));
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        TestApp.idle();
        assertNull(ShadowToast.getLatestToast());
        // An error, and an OK with no purchase list, each show the something_wrong toast, giving
        // the count of 2.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ERROR), null);
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), null);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(TestApp.prefs().getBoolean(MainActivity.REMOVE_ADS, false));
        assertTrue(activity.findViewById(R.id.yandex_ads_context).isShown());
    }

    /** The remove-ads item's title after a tap on it, and the toast the tap showed. */
    private static String removeAds(MainActivity activity) {
        // performIdentifierAction runs the item's handler without opening the drawer; the title is
        // read afterwards so any change the tap made is seen.
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_remove_ads, 0);
        return drawer.findItem(R.id.nav_remove_ads).getTitle() + "|" + ShadowToast.getTextOfLatestToast();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A purchase as the store reports it; state 0 is purchased, 4 pending. */
    private static Purchase purchase(int state, boolean acknowledged) throws JSONException {
        // Purchase parses this JSON, hence JSONException; the product id is MainActivity's own
        // constant, so the purchase names the remove-ads product.
        return new Purchase("{\"productId\":\"" + MainActivity.ID_SKU_REMOVE_ADS + "\",\"purchaseToken\":\"token\","
                + "\"purchaseState\":" + state + ",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    private static void changeTheme(MainActivity activity) {
        ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.nav_change_theme, 0);
        // Idling lets the theme switch and any work it posts finish before the caller checks the
        // configuration.
        TestApp.idle();
    }

    private static int nightMode(Activity activity) {
        // Keeps only the night bits of uiMode, so the result is UI_MODE_NIGHT_YES or
        // UI_MODE_NIGHT_NO whatever the other flags.
        return activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /** Opens the drawer with the toolbar's button and taps the item. */
    private static void navigate(MainActivity activity, int item) {
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer toggle is an ImageButton child of the toolbar; every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Waiting for the drawer to open before the tap, and to close fully after it, keeps the
        // next step from running mid-animation.
        TestApp.drawUntil(activity, () -> drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(item).performClick();
        TestApp.drawUntil(activity, () -> !drawer.isDrawerVisible(GravityCompat.START));
    }
}
