/*
 * Robolectric tests of QuickEditActivity started by the sister app's package: editing through the
 * home screen's panels with save and share hidden, where the Next button leads, and how More
 * palettes hands over to MainActivity. Each test first calls TestApp.start(), which resets the
 * app's statics and runs MainActivity, then builds quick edit through quickEdit() from an explicit
 * intent. The pixelated grid lands in the static EditActivity.strUserImage. The test nulls it
 * before each action so that TestApp.awaitPixelated waits for that action's run and not an earlier
 * one. nextStarted() reads the application's queue of started activities, which the Next tests
 * clear first.
 */
package com.pritetia.phototopixels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 8: the quick-edit screen the sister app com.pritetia.inpixels starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickEditTest {

    /**
     * Package of the sister app: the store Uri, the component names it is sent to and the package
     * installSisterApp registers all derive from it.
     */
    private static final String IN_PIXELS = "com.pritetia.inpixels";

    @Test
    public void editsAsOnTheHomeScreenWithoutSaveAndShare() throws Exception {
        TestApp.start();
        // true starts quick edit for a profile image.
        QuickEditActivity activity = quickEdit(true);
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_btn_save).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_btn_share).getVisibility());
        // An unreadable image is reported, and the select button comes back from under the spinner.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "broken.png"))) {
            // Written to the cache directory, from which TestApp.Images serves files by name, so
            // the content Uri below reaches this file.
            out.write("not an image".getBytes());
        }
        // 256x128 PNG with a red top-left quarter, so the first block of any grid made from it is
        // red.
        Uri quick = TestApp.image("quick", 256, 128, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_select_image_base).performClick();
        // Answers the gallery request with the undecodable file in place of a real image.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + TestApp.IMAGES + "/broken.png")));
        // The failure is only visible as a toast, so the looper runs until that exact text is the
        // latest toast.
        TestApp.idleUntil(() -> activity.getString(R.string.failed_to_open_image).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.progress_bar_mask).isShown());
        assertTrue(activity.findViewById(R.id.btn_select_image_base).isShown());
        TestApp.pick(activity, quick);
        // The grid string starts with its size as width*height, then six hex digits per block:
        // 256x128 gives "128*64:" and red FF0000 first.
        assertTrue(EditActivity.strUserImage, EditActivity.strUserImage.startsWith("128*64:FF0000"));

        // Canvas of 8 blocks on the long side.
        openPanel(activity, R.id.fl_btn_block_size, R.id.st_block_size);
        SeekBar bar = activity.findViewById(R.id.resolution_value);
        // Progress 7 gives 8 blocks on the long side, so the 2:1 image becomes 8x4.
        bar.setProgress(7);
        EditActivity.strUserImage = null;
        // setProgress does not end a touch, so the stop-tracking callback that starts pixelation
        // is called directly, as when a finger lifts.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestApp.awaitPixelated(activity);
        assertEquals(activity.getString(R.string.block_size, 8, 4), TestApp.text(activity.findViewById(R.id.blockSize)).trim());
        assertTrue(EditActivity.strUserImage, EditActivity.strUserImage.startsWith("8*4:FF0000"));
        // Back here closes the panel only; 500 ms lets its animation finish before the next panel
        // opens.
        activity.onBackPressed();
        TestApp.idleFor(500);

        // The first palette from the dialog: every block takes one of its colours.
        openPanel(activity, R.id.fl_btn_palettes, R.id.st_palettes);
        activity.findViewById(R.id.btn_choose_palette).performClick();
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view_in_dialog);
        // Checks the first palette in the dialog's list before confirming it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.foreground_layout).performClick();
        EditActivity.strUserImage = null;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.awaitPixelated(activity);
        // Skipping four characters drops the "8*4:" prefix, leaving only the 6-digit colours of
        // the 8x4 grid.
        String grid = EditActivity.strUserImage.substring(4);
        for (int i = 0; i < grid.length(); i += 6) {
            // Opaque alpha is OR'd in so the hex matches ARGB ints, e.g. "0000FF" becomes
            // 0xFF0000FF.
            int colour = 0xFF000000 | Integer.parseInt(grid.substring(i, i + 6), 16);
            assertTrue(grid, PaletteManager.getPalette(0).getColors().stream().anyMatch(c -> c.getInt() == colour));
        }
        activity.onBackPressed();
        TestApp.idleFor(500);

        // The red channel one step up.
        openPanel(activity, R.id.fl_btn_rgb_customization, R.id.st_rgb_customization);
        EditActivity.strUserImage = null;
        activity.findViewById(R.id.fl_btn_up_rgb).performClick();
        TestApp.awaitPixelated(activity);
        // newProcess set the red rate to 128, so one step up gives 129 and the description reads
        // step 1.
        assertEquals(129, Flower.redRate);
        assertEquals(activity.getString(R.string.rgb_customization_desc, 1), TestApp.text(activity.findViewById(R.id.text_view_rgb)).trim());

        // Back closes the panel first, then leaves.
        activity.findViewById(R.id.btn_back_to_inpixels).performClick();
        TestApp.idleFor(500);
        // The first back press with a panel open returns to the main panel and keeps the activity
        // running.
        assertTrue(activity.findViewById(R.id.st_main).isShown());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_back_to_inpixels).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextSendsTheGridToTheSisterAppOrOpensItsStorePage() throws Exception {
        TestApp.start();
        // Drops intents queued by MainActivity's first start, such as onboarding, so nextStarted
        // sees only quick edit's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        QuickEditActivity noApp = quickEdit(true);
        noApp.findViewById(R.id.btn_next_to_inpixels).performClick();
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // With the sister app not installed, Next opens its store details page and finishes.
        assertEquals("market://details?id=" + IN_PIXELS, sent.getDataString());
        assertTrue(noApp.isFinishing());

        installSisterApp();
        QuickEditActivity profile = quickEdit(true);
        profile.findViewById(R.id.btn_next_to_inpixels).performClick();
        // Once the app is installed, Next with no image shows a toast, stays open and starts
        // nothing.
        assertEquals("Выберите изображение!", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        assertNull(nextStarted());

        TestApp.pick(profile, TestApp.image("send", 256, 128, true));
        profile.findViewById(R.id.btn_next_to_inpixels).performClick();
        sent = nextStarted();
        // forProfileImg true sends the grid to the sister app's profile editor in the postImg
        // extra.
        assertEquals(new ComponentName(IN_PIXELS, IN_PIXELS + ".EditProfileActivity"), sent.getComponent());
        assertTrue(sent.getStringExtra("postImg"), sent.getStringExtra("postImg").startsWith("128*64:FF0000"));
        assertTrue(profile.isFinishing());

        QuickEditActivity post = quickEdit(false);
        // A 128x256 JPEG, so the long side is the height this time.
        TestApp.pick(post, TestApp.image("post", 128, 256, false));
        post.findViewById(R.id.btn_next_to_inpixels).performClick();
        sent = nextStarted();
        // forProfileImg false sends the grid to the publish screen instead, unchanged from
        // strUserImage.
        assertEquals(new ComponentName(IN_PIXELS, IN_PIXELS + ".PublishActivity"), sent.getComponent());
        assertEquals(EditActivity.strUserImage, sent.getStringExtra("postImg"));
        assertTrue(post.isFinishing());
    }

    @Test
    public void morePalettesOpensTheMainAppWhichOffersThePalettesEditor() {
        TestApp.start();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        QuickEditActivity activity = quickEdit(true);
        activity.findViewById(R.id.btn_choose_palette).performClick();
        TestApp.idle();
        AlertDialog palettes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        palettes.findViewById(R.id.btn_more_palettes).performClick();
        TestApp.idle();
        // Tapping More palettes closes the palette dialog and opens an offer dialog in its place.
        assertFalse(palettes.isShowing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Больше палитр", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is started with the quick-edit flag set, and quick edit finishes.
        assertTrue(main.getBooleanExtra(MainActivity.IS_FROM_QUICK_EDIT, false));
        assertTrue(activity.isFinishing());

        // Built from the very intent quick edit sent, so the flag drives the editor offer checked
        // next.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestApp.idle();
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Открыть редактор палитр?", shadowOf(editor).getTitle().toString());
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Accepting the offer navigates to the palettes destination and records the saved-palettes
        // fragment.
        assertEquals(R.id.nav_palettes, Navigation.findNavController(mainActivity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
        assertEquals(MainActivity.FragmentNow.PalettesSavedFragment, MainActivity.fragmentNow);
    }

    private static Intent nextStarted() {
        // Returns null when nothing was started, which the no-image check relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void installSisterApp() {
        // Registers the package with a MAIN/LAUNCHER activity, so lookups by package name or
        // launcher intent both find it.
        PackageInfo info = new PackageInfo();
        info.packageName = IN_PIXELS;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(IN_PIXELS, IN_PIXELS + ".MainActivity");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    private static void openPanel(QuickEditActivity activity, int button, int panel) {
        activity.findViewById(button).performClick();
        // Runs 500 ms of the panel's open animation before checking that the panel is shown.
        TestApp.idleFor(500);
        assertTrue(activity.findViewById(panel).isShown());
    }

    /** Starts quick edit as the sister app does: an explicit intent from another package. */
    private static QuickEditActivity quickEdit(boolean forProfileImg) {
        // Explicit component in this app's package plus the forProfileImg extra, as an outside
        // caller would send.
        Intent intent = new Intent().setClassName(MainActivity.PACKAGE_NAME, QuickEditActivity.class.getName())
                .putExtra("forProfileImg", forProfileImg);
        // Another package can start the activity only if it is exported, so resolution is checked
        // before building it.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
        QuickEditActivity activity = Robolectric.buildActivity(QuickEditActivity.class, intent).setup().get();
        // Runs the posts queued during setup before the test touches the screen.
        TestApp.idle();
        return activity;
    }
}
