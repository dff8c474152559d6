package com.pritetia.phototopixels;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritetia.phototopixels.fragments.PalettesFragment;
import com.pritetia.phototopixels.recyclerview.PalettesSavedRecyclerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: a new process's state, the app's start, an image to pick, waiting for the UI. */
final class TestApp {

    static final String IMAGES = "com.pritetia.phototopixels.testimages";

    private TestApp() {
    }

    /** Static state of the app as a new process has it; Robolectric keeps statics between tests. */
    static void newProcess() {
        MainActivity.paletteNow = -1;
        MainActivity.tooltipNow = 0;
        MainActivity.fragmentNow = MainActivity.FragmentNow.PaletteChooseDialog;
        MainActivity.editableImagePath = null;
        QuickEditActivity.editableImagePath = null;
        EditActivity.strUserImage = null;
        EditActivity.toolbarSelected = null;
        Flower.redRate = Flower.greenRate = Flower.blueRate = 128;
        Tutorial.tutorialInProgress = false;
        Tutorial.fscArray.clear();
        PalettesFragment.showPalettesMore = false;
        PalettesSavedRecyclerAdapter.idOfChecked = -1;
        PalettesSavedRecyclerAdapter.idOfCheckedTemp = -1;
        PaletteManager.palettesAll = null;
        PaletteManager.palettesWebAll = null;
        PaletteManager.calendar = null;
        SecondToolbarManager.sideLengthIsLargest = false;
        // The daily palettes load stays on this machine; tests that serve palettes set their own.
        if (System.getProperty(PaletteManager.PATH_URL_PROPERTY) == null) {
            System.setProperty(PaletteManager.PATH_URL_PROPERTY, "http://127.0.0.1:9/");
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREFS, 0);
    }

    /** The app's first start: MainActivity as the launcher starts it. */
    static ActivityController<MainActivity> start() {
        newProcess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with the clock moving, until the condition holds (or fails). */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Like idleUntil, drawing the activity's screen on each turn as the display would: Robolectric
     * draws no frames by itself, and scroll and drawer animations move on only when drawn.
     */
    static void drawUntil(Activity activity, BooleanSupplier condition) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            screen.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** Lets animations and delayed posts of the given length run. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A content Uri of a PNG or JPEG, width x height, of four coloured quarters: red top left, green
     * top right, blue bottom left, white bottom right.
     */
    static Uri image(String name, int width, int height, boolean png) throws IOException {
        Robolectric.setupContentProvider(Images.class, IMAGES);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean right = x >= width / 2;
                boolean bottom = y >= height / 2;
                bitmap.setPixel(x, y, bottom ? (right ? 0xFFFFFFFF : 0xFF0000FF) : (right ? 0xFF00FF00 : 0xFFFF0000));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + (png ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.parse("content://" + IMAGES + "/" + file.getName());
    }

    /** Grants storage, taps the select-image button, answers the gallery with the image. */
    static void pick(EditActivity activity, Uri image) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_select_image_base).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditActivity.strUserImage = null;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        awaitPixelated(activity);
    }

    /** Waits for a pixelate run begun after strUserImage was cleared to show its result. */
    static void awaitPixelated(Activity activity) {
        idleUntil(() -> EditActivity.strUserImage != null
                && activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    /** The text views of a view tree, joined, to read what a screen or card shows. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Serves the test's image files as a gallery app would: a content Uri with a MIME type. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return uri.getPath().endsWith(".png") ? "image/png" : "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
