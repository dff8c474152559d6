package com.pritetia.phototopixels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pritetia.phototopixels.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Issue 3: the home screen picks a photo, pixelates it, sizes the canvas, saves and shares it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    @Test
    public void picksAndPixelatesAPhoto() throws Exception {
        MainActivity activity = TestApp.start().get();
        shadowOf(activity).clearNextStartedActivities(); // onboarding
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "broken.png"))) {
            out.write("not an image".getBytes());
        }
        // Without the storage permission the button asks for it; a refusal shows the toast.
        activity.findViewById(R.id.btn_select_image_base).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_CODE_OPEN_IMAGE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission screen
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.access_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Granted, the gallery opens; an unreadable image is reported and the button comes back.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        answerGallery(activity, Uri.parse("content://" + TestApp.IMAGES + "/broken.png"));
        TestApp.idleUntil(() -> activity.getString(R.string.failed_to_open_image).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("true false false", shown(activity, R.id.btn_select_image_base, R.id.progress_bar_indeterminate, R.id.progress_bar_mask));

        // A readable image is copied, shown and pixelated, with the progress views on the way.
        activity.findViewById(R.id.btn_select_image_base).performClick();
        answerGallery(activity, TestApp.image("landscape", 1024, 640, true));
        assertEquals("false true true", shown(activity, R.id.btn_select_image_base, R.id.progress_bar_indeterminate, R.id.progress_bar_mask));
        TestApp.awaitPixelated(activity);
        assertEquals("true false false", shown(activity, R.id.user_image, R.id.progress_bar_indeterminate, R.id.progress_bar_mask));
        File copy = new File(MainActivity.editableImagePath.getPath());
        assertEquals(activity.getDir("temp", 0), copy.getParentFile());
        assertTrue(copy.getName().endsWith(".png"));
        // 127 + 1 blocks of 8 px on the long side, 80 on the short side.
        assertEquals("128 × 80", ((TextView) activity.findViewById(R.id.blockSize)).getText().toString());
        assertTrue(EditActivity.strUserImage.startsWith("128*80:"));
        assertEquals(0xFFFFFFFF, picture(activity).getPixel(1023, 639));
        // Each label of the second toolbar's row fits on one line, so the buttons share one height.
        for (int id : new int[]{R.id.fl_btn_block_size, R.id.fl_btn_palettes, R.id.fl_btn_rgb_customization,
                R.id.fl_btn_save, R.id.fl_btn_share, R.id.fl_btn_select_image}) {
            assertEquals(1, ((TextView) activity.findViewById(id)).getLineCount());
            assertEquals(activity.findViewById(R.id.fl_btn_rgb_customization).getHeight(), activity.findViewById(id).getHeight());
        }

        // The second toolbar's button picks again; the new copy replaces the old one
        // (HomeFragment.createFileName clears the temp folder).
        activity.findViewById(R.id.fl_btn_select_image).performClick();
        answerGallery(activity, TestApp.image("portrait", 300, 500, false));
        TestApp.awaitPixelated(activity);
        assertFalse(copy.exists());
        assertTrue(MainActivity.editableImagePath.getPath().endsWith(".jpeg"));

        // An unreadable image after a good one is reported too, not replaced by the last picture;
        // so is one too small for a block of a pixel, whose run fails under the progress bar.
        for (Uri image : new Uri[]{Uri.parse("content://" + TestApp.IMAGES + "/broken.png"), TestApp.image("tiny", 60, 40, true)}) {
            TestApp.pick(activity, TestApp.image("landscape", 1024, 640, true));
            ShadowToast.reset();
            activity.findViewById(R.id.fl_btn_select_image).performClick();
            answerGallery(activity, image);
            TestApp.idleUntil(() -> activity.getString(R.string.failed_to_open_image).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("true false false false", shown(activity, R.id.btn_select_image_base,
                    R.id.progress_bar_indeterminate, R.id.progress_bar_mask, R.id.progress_bar));
        }
    }

    @Test
    public void setsTheCanvasSizeFromThePanelAndTheDialog() throws Exception {
        MainActivity activity = TestApp.start().get();
        TestApp.pick(activity, TestApp.image("portrait", 600, 1000, true));
        TextView label = activity.findViewById(R.id.blockSize);
        assertEquals("85 × 128", label.getText().toString());
        activity.findViewById(R.id.fl_btn_block_size).performClick();
        TestApp.idleFor(1000);
        assertEquals("true false", shown(activity, R.id.st_block_size, R.id.st_main));

        // Dragging changes the label; the picture follows when the drag ends.
        SeekBar bar = activity.findViewById(R.id.resolution_value);
        EditActivity.strUserImage = null;
        bar.setProgress(63);
        assertEquals("40 × 64", label.getText().toString());
        TestApp.idle();
        assertNull(EditActivity.strUserImage);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestApp.awaitPixelated(activity);
        assertEquals(1000 / 64, HomeFragment.resolution);

        // An untouched OK keeps the size. The dialog is prefilled and keeps the ratio as a side is typed.
        activity.findViewById(R.id.fl_btn_enter_block_size).performClick();
        EditActivity.strUserImage = null;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.awaitPixelated(activity);
        assertEquals("40 × 64", label.getText().toString());
        String grid = EditActivity.strUserImage.split(":")[0];
        // CANCEL or Back after typing a side leaves the size as it was for the next re-pixelation.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.fl_btn_enter_block_size).performClick();
            AlertDialog left = ShadowAlertDialog.getLatestAlertDialog();
            type(left.findViewById(R.id.text_input_width_in_dialog), "30");
            if (i == 0) {
                left.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            } else {
                left.onBackPressed();
            }
            TestApp.idle();
            assertFalse(left.isShowing());
            EditActivity.strUserImage = null;
            activity.findViewById(R.id.fl_btn_revert_palette).performClick();
            TestApp.awaitPixelated(activity);
            assertEquals(grid, EditActivity.strUserImage.split(":")[0]);
        }
        activity.findViewById(R.id.fl_btn_enter_block_size).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextInputLayout width = dialog.findViewById(R.id.text_input_width_in_dialog);
        TextInputLayout height = dialog.findViewById(R.id.text_input_height_in_dialog);
        assertEquals("40 64", width.getEditText().getText() + " " + height.getEditText().getText());
        type(height, "100");
        assertEquals("60", width.getEditText().getText().toString());
        type(width, "30");
        assertEquals("50", height.getEditText().getText().toString());

        // Bad sides are refused with their messages and the dialog stays.
        String[][] refused = {{"", activity.getString(R.string.error_empty_side)},
                {"3x", activity.getString(R.string.error_invalid_side_length)},
                {"0", "Width " + activity.getString(R.string.error_too_small)},
                {"601", "Width " + activity.getString(R.string.error_too_large, 600)}};
        for (String[] side : refused) {
            type(width, side[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(side[1], String.valueOf(width.getError()));
            assertTrue(dialog.isShowing());
        }

        // OK applies a valid size: 30 blocks across the short side, 50 down the long one.
        type(width, "30");
        EditActivity.strUserImage = null;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(29, bar.getProgress());
        assertEquals("30 × 50", label.getText().toString());
        TestApp.awaitPixelated(activity);
        assertTrue(EditActivity.strUserImage.startsWith("30*50:"));

        // The panel's menu button, and back, return to the main row instead of leaving.
        activity.findViewById(R.id.fl_btn_st_menu_from_block_size).performClick();
        TestApp.idleFor(1000);
        assertEquals("false true", shown(activity, R.id.st_block_size, R.id.st_main));
        activity.findViewById(R.id.fl_btn_block_size).performClick();
        TestApp.idleFor(1000);
        activity.onBackPressed();
        TestApp.idleFor(1000);
        assertEquals("false true", shown(activity, R.id.st_block_size, R.id.st_main));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savesThePictureWithAndAfterThePermission() throws Exception {
        MainActivity activity = TestApp.start().get();
        TestApp.pick(activity, TestApp.image("landscape", 1024, 640, true));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.fl_btn_save).performClick();
        assertSaved(activity, Environment.DIRECTORY_PICTURES, "PhotoToPixels", ".png");

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.fl_btn_save).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_CODE_SAVE_IMAGE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSaved(activity, Environment.DIRECTORY_DCIM, "Camera", ".jpeg");
    }

    @Test
    public void sharesThePictureThroughTheMediaStore() throws Exception {
        MainActivity activity = TestApp.start().get();
        TestApp.pick(activity, TestApp.image("landscape", 1024, 640, true));
        shadowOf(activity).clearNextStartedActivities();
        // Robolectric's resolver numbers inserted entries from 1; the entry's stream is kept.
        Uri entry = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(entry, written);

        activity.findViewById(R.id.fl_btn_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/png", send.getAction() + " " + send.getType());
        assertEquals(entry, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1024, BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size()).getWidth());

        activity.findViewById(R.id.fl_btn_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(activity.getString(R.string.soon), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gridStringCountsWholeBlocksAndCropsPartialOnes() throws Exception {
        MainActivity activity = TestApp.start().get();
        // Blocks that fit exactly: every block is in the grid, nothing is cropped.
        assertGrid(activity, TestApp.image("exact", 1024, 640, true), 8, 128, 80);
        // A partial right column and bottom row are drawn, then cropped off the grid and picture.
        assertGrid(activity, TestApp.image("partial", 1000, 600, true), 7, 142, 85);
        // Blocks over the short side: the one partial row, or column, of two blocks is kept whole.
        for (Uri image : new Uri[]{TestApp.image("wide", 1000, 300, true), TestApp.image("tall", 300, 1000, true)}) {
            Bitmap in = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), image);
            Bitmap out = activity.pixelit.pixelate(in, 500);
            assertEquals(in.getWidth() + "x" + in.getHeight(), out.getWidth() + "x" + out.getHeight());
        }
    }

    @Test
    public void sideSizesFollowTheImageRatio() {
        Activity activity = TestApp.start().get();
        MainActivity.maxSideLength = 1000;
        MainActivity.minSideLength = 600;
        MainActivity.sideLength = 99; // 100 blocks on the short side of a landscape image
        MainActivity.isHorizontal = true;
        assertEquals("166 × 100", SecondToolbarManager.displayCanvasSize(activity)); // 600/100 = 6 px a block
        assertEquals(200, SecondToolbarManager.getMinSideResolution(300)); // 1000/300 = 3 px a block
        assertEquals(1, SecondToolbarManager.getMinSideResolution(1001)); // blocks under a pixel
        assertEquals(1, SecondToolbarManager.getMaxSideResolution(601));
        MainActivity.minSideLength = 5;
        assertEquals(1, SecondToolbarManager.getMinSideResolution(10)); // 5 / 100 px rounds to 0
    }

    private static void answerGallery(Activity activity, Uri image) {
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " image/*", gallery.intent.getAction() + " " + gallery.intent.getType());
        assertEquals(MainActivity.REQUEST_CODE_PICK_IMAGE, gallery.requestCode);
        EditActivity.strUserImage = null;
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Types into a dialog field as the user does: the field has focus while its text changes. */
    private static void type(TextInputLayout field, String text) {
        field.getEditText().requestFocus();
        field.getEditText().setText(text);
    }

    /** Whether each view is shown, e.g. "true false". */
    private static String shown(Activity activity, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(' ').append(activity.findViewById(id).isShown());
        }
        return out.toString().trim();
    }

    private static Bitmap picture(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.user_image)).getDrawable()).getBitmap();
    }

    /** Pixelates the image in blocks and checks the grid string against the picture. */
    private static void assertGrid(MainActivity activity, Uri image, int block, int cols, int rows) throws Exception {
        Bitmap out = activity.pixelit.pixelate(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), image), block);
        String[] grid = EditActivity.strUserImage.split(":");
        assertEquals(cols + "*" + rows, grid[0]);
        assertEquals(cols * block + "x" + rows * block, out.getWidth() + "x" + out.getHeight());
        assertEquals(cols * rows * 6, grid[1].length());
        for (int i = 0; i < cols * rows; i++) {
            assertEquals(out.getPixel(i % cols * block + block - 1, i / cols * block) & 0xFFFFFF,
                    Integer.parseInt(grid[1].substring(i * 6, i * 6 + 6), 16));
        }
    }

    private static void assertSaved(Activity activity, String type, String folder, String extension) {
        assertEquals(activity.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        File[] files = new File(Environment.getExternalStoragePublicDirectory(type), folder)
                .listFiles((d, name) -> name.endsWith(extension));
        assertEquals(1, files.length);
        assertEquals(1024, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + " " + Uri.fromFile(files[0]), scan.getAction() + " " + scan.getData());
    }
}
