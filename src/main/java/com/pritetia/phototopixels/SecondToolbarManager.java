/*
 * Wires the edit screen's second toolbar, which has a main strip of buttons and three panels for
 * block size, palettes and RGB. A panel button slides the toolbar down, swaps the main strip for
 * that panel, and slides it back up. SetupSTMain also adds save and share, while SetupSTQuick
 * hides those two. The block-size seek bar and its dialog write MainActivity.sideLength and the
 * static sideLengthIsLargest, and displayCanvasSize and the two resolution helpers read those to
 * derive the other side. The RGB controls write Flower's per-channel rates, and most edits end in
 * activity.pixelit.pixelate() to redraw.
 */
package com.pritetia.phototopixels;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pritetia.phototopixels.dialogs.DialogChoosePalette;
import com.pritetia.phototopixels.recyclerview.PalettesSavedRecyclerAdapter;
import com.pritetia.phototopixels.spinner.SpinnerAdapter;
import com.pritetia.phototopixels.spinner.SpinnerItem;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps only view references and the chosen RGB channel per instance. The canvas-size state lives
 * in static fields here and on MainActivity, so every instance and the static helpers see the same
 * values.
 */
public class SecondToolbarManager {
    /**
     * Typed as EditActivity so either constructor can store its activity. SetupBlockSize,
     * SetupPalettes and SetupRGBCustomization take their own activity parameter, which shadows
     * this field inside them. displayAlertEnterBlockSize and the save and share handlers use this
     * field.
     */
    EditActivity activity;
    /**
     * Every view is looked up by id under this root. Each Setup method therefore needs its ids
     * present here, or findViewById returns null and the listener call on it throws.
     */
    View root;
    RelativeLayout secondToolbar;
    /**
     * Tags for the channel the RGB controls edit. colorCustomNow holds one of them, and the
     * switches compare them by string value.
     */
    static final String RED_COLOR = "RED_COLOR";
    static final String GREEN_COLOR = "GREEN_COLOR";
    static final String BLUE_COLOR = "BLUE_COLOR";
    /**
     * True when sideLength + 1 counts blocks along the longer side, false when it counts the
     * shorter side. MainActivity.isHorizontal then decides whether the longer side is the width or
     * the height.
     */
    public static boolean sideLengthIsLargest;
    /**
     * Starts at red, matching the seek bar and label that SetupRGBCustomization first fills from
     * Flower.redRate.
     */
    String colorCustomNow = RED_COLOR;
    /**
     * Both this and textViewBlockSize are assigned only in SetupBlockSize. The dialog's OK path
     * writes to the label, so SetupBlockSize must run before displayAlertEnterBlockSize.
     */
    SeekBar resolutionBar;
    /**
     * Block count for one side as typed in the dialog, already one above the seek-bar progress. OK
     * writes it back as tempBlockSize - 1.
     */
    int tempBlockSize;
    TextView textViewBlockSize;


    /**
     * Both constructors do the same work: keep the activity and root, and start the second toolbar
     * GONE.
     */
    public SecondToolbarManager(MainActivity activity, View root) {
        this.activity = activity;
        this.root = root;
        this.secondToolbar = root.findViewById(R.id.second_toolbar);
        this.secondToolbar.setVisibility(View.GONE);
    }

    public SecondToolbarManager(QuickEditActivity activity, View root) {
        this.activity = activity;
        this.root = root;
        this.secondToolbar = root.findViewById(R.id.second_toolbar);
        this.secondToolbar.setVisibility(View.GONE);
    }

    /**
     * Same image-pick and panel-opening handlers as SetupSTMain, but with no save or share
     * handlers.
     */
    public void SetupSTQuick() {
        root.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        root.findViewById(R.id.progress_bar_mask).setVisibility(View.GONE);
        root.findViewById(R.id.progress_bar_indeterminate).setVisibility(View.GONE);
        // Creates an empty palette list only when none exists yet, so lists that are already
        // filled are kept.
        if (PaletteManager.palettesAll == null) {
            PaletteManager.palettesAll = new ArrayList<>();
        }
        if (PaletteManager.palettesWebAll == null) {
            PaletteManager.palettesWebAll = new ArrayList<>();
        }

        root.findViewById(R.id.btn_select_image_base).setOnClickListener(v ->
                activity.pickImageFromGallery());

        // bringToFront raises the button above its siblings in z-order so it receives the touch.
        root.findViewById(R.id.fl_btn_block_size).bringToFront();
        root.findViewById(R.id.fl_btn_block_size).setOnClickListener(v -> {
            // The end action is registered before translationY starts the 150 ms slide of 200
            // pixels down, so it runs after that slide. It hides st_main, shows st_block_size and
            // slides back to 0, which means the swap happens while the toolbar is moved away.
            EditActivity.toolbarSelected = EditActivity.ToolbarNames.BlockSizeToolbar;
            secondToolbar.animate().withEndAction(() -> {
                root.findViewById(R.id.st_main).setVisibility(View.GONE);
                root.findViewById(R.id.st_block_size).setVisibility(View.VISIBLE);
                secondToolbar.animate().translationY(0);
            });
            secondToolbar.animate().setDuration(150);
            secondToolbar.animate().translationY(200);
        });

        root.findViewById(R.id.fl_btn_palettes).bringToFront();
        root.findViewById(R.id.fl_btn_palettes).setOnClickListener(v -> {
            // Same pattern as the block-size button, but with a 600-pixel slide, and it shows
            // st_palettes.
            EditActivity.toolbarSelected = EditActivity.ToolbarNames.PalettesToolbar;
            secondToolbar.animate().withEndAction(() -> {
                root.findViewById(R.id.st_main).setVisibility(View.GONE);
                root.findViewById(R.id.st_palettes).setVisibility(View.VISIBLE);
                secondToolbar.animate().translationY(0);
            });
            secondToolbar.animate().setDuration(150);
            secondToolbar.animate().translationY(600);
        });

        root.findViewById(R.id.fl_btn_rgb_customization).bringToFront();
        root.findViewById(R.id.fl_btn_rgb_customization).setOnClickListener(v -> {
            // -1 is the value the palette revert button stores. While paletteNow holds it, the RGB
            // panel does not open and the snackbar1 text appears as a toast instead.
            if (MainActivity.paletteNow == -1) {
                Toast.makeText(activity, activity.getString(R.string.snackbar1), Toast.LENGTH_SHORT).show();
                return;
            }
            EditActivity.toolbarSelected = EditActivity.ToolbarNames.RGBToolbar;
            secondToolbar.animate().withEndAction(() -> {
                root.findViewById(R.id.st_main).setVisibility(View.GONE);
                root.findViewById(R.id.st_rgb_customization).setVisibility(View.VISIBLE);
                secondToolbar.animate().translationY(0);
            });
            secondToolbar.animate().setDuration(150);
            secondToolbar.animate().translationY(600);
        });

        root.findViewById(R.id.fl_btn_select_image).bringToFront();
        root.findViewById(R.id.fl_btn_select_image).setOnClickListener(v -> activity.pickImageFromGallery());

        // In quick mode the save and share scroll buttons stay hidden.
        root.findViewById(R.id.scroll_btn_save).setVisibility(View.GONE);
        root.findViewById(R.id.scroll_btn_share).setVisibility(View.GONE);
    }

    public void SetupSTMain() {
        root.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        root.findViewById(R.id.progress_bar_mask).setVisibility(View.GONE);
        root.findViewById(R.id.progress_bar_indeterminate).setVisibility(View.GONE);
        if (PaletteManager.palettesAll == null) {
            PaletteManager.palettesAll = new ArrayList<>();
        }
        if (PaletteManager.palettesWebAll == null) {
            PaletteManager.palettesWebAll = new ArrayList<>();
        }

        root.findViewById(R.id.btn_select_image_base).setOnClickListener(v -> activity.pickImageFromGallery());

        root.findViewById(R.id.fl_btn_block_size).bringToFront();
        // Identical to the block-size handler in SetupSTQuick. The palette and RGB handlers below
        // also match their quick-mode versions.
        root.findViewById(R.id.fl_btn_block_size).setOnClickListener(v -> {
            EditActivity.toolbarSelected = EditActivity.ToolbarNames.BlockSizeToolbar;
            secondToolbar.animate().withEndAction(() -> {
                root.findViewById(R.id.st_main).setVisibility(View.GONE);
                root.findViewById(R.id.st_block_size).setVisibility(View.VISIBLE);
                secondToolbar.animate().translationY(0);
            });
            secondToolbar.animate().setDuration(150);
            secondToolbar.animate().translationY(200);
        });

        root.findViewById(R.id.fl_btn_palettes).bringToFront();
        root.findViewById(R.id.fl_btn_palettes).setOnClickListener(v -> {
            EditActivity.toolbarSelected = EditActivity.ToolbarNames.PalettesToolbar;
            secondToolbar.animate().withEndAction(() -> {
                root.findViewById(R.id.st_main).setVisibility(View.GONE);
                root.findViewById(R.id.st_palettes).setVisibility(View.VISIBLE);
                secondToolbar.animate().translationY(0);
            });
            secondToolbar.animate().setDuration(150);
            secondToolbar.animate().translationY(600);
        });

        root.findViewById(R.id.fl_btn_rgb_customization).bringToFront();
        root.findViewById(R.id.fl_btn_rgb_customization).setOnClickListener(v -> {
            if (MainActivity.paletteNow == -1) {
                Toast.makeText(activity, activity.getString(R.string.snackbar1), Toast.LENGTH_SHORT).show();
                return;
            }
            EditActivity.toolbarSelected = EditActivity.ToolbarNames.RGBToolbar;
            secondToolbar.animate().withEndAction(() -> {
                root.findViewById(R.id.st_main).setVisibility(View.GONE);
                root.findViewById(R.id.st_rgb_customization).setVisibility(View.VISIBLE);
                secondToolbar.animate().translationY(0);
            });
            secondToolbar.animate().setDuration(150);
            secondToolbar.animate().translationY(600);
        });

        root.findViewById(R.id.fl_btn_save).bringToFront();
        root.findViewById(R.id.fl_btn_save).setOnClickListener(v -> {
            // Without permission, the click only requests it with REQUEST_CODE_SAVE_IMAGE and
            // returns. This handler does not retry the save, so the user taps again.
            if (ActivityCompat.checkSelfPermission(this.activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                try {
                    // A null drawable passes the cast but fails at getBitmap, and a drawable of
                    // another type fails the cast. Both cases end in the outer catch and the
                    // not-saved toast.
                    BitmapDrawable drawable = (BitmapDrawable) ((ImageView) root.findViewById(R.id.user_image)).getDrawable();

                    // The timestamp forms the name prefix. createTempFile inserts generated
                    // characters before .png, so two saves in the same second still get distinct
                    // files.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                    File loc = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + "/PhotoToPixels/");
                    // The result of mkdirs is ignored, since it is also false when the folder
                    // already exists. A folder that could not be made shows up as an IOException
                    // from createTempFile.
                    loc.mkdirs();
                    File file = File.createTempFile("PhotoToPixels_" + timeStamp, ".png", loc);
                    // A failed write goes on to the outer catch, so it is not reported as saved.
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            // compress reports a failed write, such as a full storage, by
                            // returning false.
                            if (!drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                                throw new IOException("Cannot write " + file);
                            }
                        } finally {
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                    // Reached only after the PNG has been fully written and the stream closed.
                    // addPicToGallery receives the saved file's path.
                    activity.addPicToGallery(activity, file.getPath());
                    Toast.makeText(activity, activity.getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
                }
            } else {
                // The result of the request comes back to the activity under
                // REQUEST_CODE_SAVE_IMAGE.
                ActivityCompat.requestPermissions(
                        this.activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MainActivity.REQUEST_CODE_SAVE_IMAGE);
            }
        });

        View btnShare = root.findViewById(R.id.fl_btn_share);
        btnShare.bringToFront();
        btnShare.setOnClickListener(v -> {
            // Item 0 shares through an ACTION_SEND chooser, and item 1 only shows the soon
            // message.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.share));
            builder.setItems(new String[]{activity.getString(R.string.with_friends), activity.getString(R.string.with_the_whole_world)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    switch (position) {
                        case 0:
                            // The bitmap is read when the item is chosen, so the share uses the
                            // image as it is shown at that moment.
                            Bitmap bitmapOfPicture = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.user_image)).getDrawable()).getBitmap();

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/png");
                            // The picture goes into a new MediaStore entry, so the receiving app
                            // gets a content Uri in EXTRA_STREAM.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "PixelatedImage");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                            // insert can return null, and the null check in the catch covers that
                            // case.
                            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            try {
                                OutputStream outstream;
                                outstream = activity.getContentResolver().openOutputStream(uri);
                                try {
                                    bitmapOfPicture.compress(Bitmap.CompressFormat.PNG, 100, outstream);
                                } finally {
                                    if (outstream != null) {
                                        outstream.close();
                                    }
                                }
                            } catch (Exception e) {
                                // Nothing to send: the empty entry goes and no chooser opens.
                                e.printStackTrace();
                                if (uri != null) {
                                    activity.getContentResolver().delete(uri, null, null);
                                }
                                Toast.makeText(activity, activity.getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
                                break;
                            }
                            // Reached only when the write succeeded, because the break in the
                            // catch skips the chooser.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.send_to)));
                            break;
                        case 1:
                            Toast.makeText(activity, activity.getString(R.string.soon), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        });

        root.findViewById(R.id.fl_btn_select_image).bringToFront();
        root.findViewById(R.id.fl_btn_select_image).setOnClickListener(v -> activity.pickImageFromGallery());
    }

    /**
     * Wires the block-size panel: the back button, the seek bar with its label, and the button
     * that opens the size dialog.
     */
    public void SetupBlockSize(EditActivity activity) {
        root.findViewById(R.id.fl_btn_st_menu_from_block_size).bringToFront();
        root.findViewById(R.id.fl_btn_st_menu_from_block_size).setOnClickListener(v -> activity.onBackPressed());
        textViewBlockSize = root.findViewById(R.id.blockSize);
        resolutionBar = root.findViewById(R.id.resolution_value);
        resolutionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change stores the progress as sideLength and refreshes the label,
                // including one made by setProgress in the dialog's OK path. pixelate waits for
                // the drag to end, so dragging does not redraw at each step.
                MainActivity.sideLength = seekBar.getProgress();
                textViewBlockSize.setText(displayCanvasSize(activity));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                activity.pixelit.pixelate();
            }
        });
        // Progress 0..255 maps to 1..256 blocks, because every reader uses sideLength + 1 as the
        // count.
        resolutionBar.setMax(255);

        root.findViewById(R.id.fl_btn_enter_block_size).bringToFront();
        root.findViewById(R.id.fl_btn_enter_block_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAlertEnterBlockSize();
            }
        });
    }

    /**
     * Both fields start from the current state, and each watcher recomputes the other field while
     * the user types. The field typed last decides whether sideLength measures the longer or the
     * shorter side.
     */
    void displayAlertEnterBlockSize() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PhotoToPixels_AlertDialog);
        // Fallback if OK is pressed with no valid edit: the current count, so OK then leaves the
        // size unchanged.
        tempBlockSize = MainActivity.sideLength + 1;
        // Kept so CANCEL or Back can restore the flag after the watchers have flipped it.
        boolean sideLengthWasLargest = sideLengthIsLargest;

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_enter_canvas, null);

        TextInputLayout beforeEnterWidth = dialogView.findViewById(R.id.text_input_width_in_dialog);
        beforeEnterWidth.setHint(activity.getString(R.string.width));
        TextInputLayout beforeEnterHeight = dialogView.findViewById(R.id.text_input_height_in_dialog);
        beforeEnterHeight.setHint(activity.getString(R.string.height));
        // The prefill mirrors displayCanvasSize. For example, horizontal, flag false, sideLength
        // 99, minSideLength 600, maxSideLength 1000 gives height 100 and width 1000 / (600 / 100)
        // = 166. The prefill runs before the watchers are attached, so it fires neither of them.
        if (sideLengthIsLargest){
            if (MainActivity.isHorizontal){
                beforeEnterWidth.getEditText().setText(String.valueOf(MainActivity.sideLength + 1));
                beforeEnterHeight.getEditText().setText(String.valueOf(getMinSideResolution()));
            } else {
                beforeEnterWidth.getEditText().setText(String.valueOf(getMinSideResolution()));
                beforeEnterHeight.getEditText().setText(String.valueOf(MainActivity.sideLength + 1));
            }
        } else {
            if (MainActivity.isHorizontal){
                beforeEnterWidth.getEditText().setText(String.valueOf(getMaxSideResolution(MainActivity.sideLength + 1)));
                beforeEnterHeight.getEditText().setText(String.valueOf(MainActivity.sideLength + 1));
            } else {
                beforeEnterWidth.getEditText().setText(String.valueOf(MainActivity.sideLength + 1));
                beforeEnterHeight.getEditText().setText(String.valueOf(getMaxSideResolution(MainActivity.sideLength + 1)));
            }
        }

        beforeEnterWidth.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                beforeEnterWidth.setError(null);
                // The focus check stops the watchers from feeding each other. Text written into
                // the height field fires the height watcher, which does nothing because the height
                // field has no focus.
                if (beforeEnterWidth.hasFocus()){
                    String width = beforeEnterWidth.getEditText().getText().toString().trim();
                    // The width is the longer side when horizontal, so its bound is maxSideLength
                    // then and minSideLength otherwise. checkWidth uses the same bounds.
                    int maxVal = MainActivity.isHorizontal ? MainActivity.maxSideLength : MainActivity.minSideLength;
                    // On bad input the height field receives the error string, and tempBlockSize
                    // keeps its last valid value.
                    if (parseIntOrNull(width) == null || parseIntOrNull(width) < 1 || parseIntOrNull(width) > maxVal) {
                        beforeEnterHeight.getEditText().setText(activity.getString(R.string.error));
                    } else {
                        // Typing a width makes the width the measured side, which is the longer
                        // one when horizontal. For example, horizontal with maxSideLength 1000 and
                        // minSideLength 600: width 256 gives 1000 / 256 = 3, then 600 / 3 = 200
                        // for the height.
                        tempBlockSize = parseIntOrNull(width);
                        if (MainActivity.isHorizontal){
                            sideLengthIsLargest = true;
                            beforeEnterHeight.getEditText().setText(String.valueOf(getMinSideResolution(tempBlockSize)));
                        } else {
                            sideLengthIsLargest = false;
                            beforeEnterHeight.getEditText().setText(String.valueOf(getMaxSideResolution(tempBlockSize)));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        beforeEnterHeight.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                beforeEnterHeight.setError(null);
                if (beforeEnterHeight.hasFocus()){
                    String height = beforeEnterHeight.getEditText().getText().toString().trim();
                    // Mirror of the width watcher, since the height is the shorter side when
                    // horizontal.
                    int maxVal = MainActivity.isHorizontal ? MainActivity.minSideLength : MainActivity.maxSideLength;
                    if (parseIntOrNull(height) == null || parseIntOrNull(height) < 1 || parseIntOrNull(height) > maxVal) {
                        beforeEnterWidth.getEditText().setText(activity.getString(R.string.error));
                    } else {
                        // For example, horizontal with minSideLength 600 and maxSideLength 1000:
                        // height 100 gives 600 / 100 = 6, then 1000 / 6 = 166 for the width, and
                        // sideLengthIsLargest becomes false.
                        tempBlockSize = parseIntOrNull(height);
                        if (MainActivity.isHorizontal){
                            sideLengthIsLargest = false;
                            beforeEnterWidth.getEditText().setText(String.valueOf(getMaxSideResolution(tempBlockSize)));
                        } else {
                            sideLengthIsLargest = true;
                            beforeEnterWidth.getEditText().setText(String.valueOf(getMinSideResolution(tempBlockSize)));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // The positive button gets a null listener here and its own listener after show(). A click
        // with invalid input therefore leaves the dialog open instead of dismissing it.
        AlertDialog dialog = builder.setView(dialogView)
                .setTitle(activity.getString(R.string.enter_canvas_size))
                // Leaving without OK (CANCEL or Back) undoes what the watchers set while typing.
                .setNegativeButton(activity.getString(R.string.cancel), (dialog1, which) -> sideLengthIsLargest = sideLengthWasLargest)
                .setOnCancelListener(dialog1 -> sideLengthIsLargest = sideLengthWasLargest)
                .setPositiveButton(activity.getString(R.string.ok), null)
                .show();

        // getButton only returns the button once the dialog exists, which is why this comes after
        // show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String width = beforeEnterWidth.getEditText().getText().toString().trim();
            String height = beforeEnterHeight.getEditText().getText().toString().trim();
            // Both checks run before the test, so each field shows its own error at once.
            boolean widthValid = checkWidth(beforeEnterWidth, width);
            boolean heightValid = checkHeight(beforeEnterHeight, height);
            if ((widthValid && heightValid)) {
                ((SeekBar)root.findViewById(R.id.resolution_value)).setProgress(tempBlockSize - 1);
                MainActivity.sideLength = tempBlockSize - 1;
                textViewBlockSize.setText(displayCanvasSize(activity));
                // A programmatic setProgress fires no onStopTrackingTouch, so the redraw is called
                // here.
                activity.pixelit.pixelate();
                dialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds both sides from sideLength and the two static flags. For example, vertical with the
     * flag set and sideLength 255 gives height 256 and width getMinSideResolution().
     */
    public static String displayCanvasSize(Activity activity) {
        int width,
            height;
        if (sideLengthIsLargest){
            if (MainActivity.isHorizontal){
                width = MainActivity.sideLength + 1;
                height = getMinSideResolution();
            } else {
                width = getMinSideResolution();
                height = MainActivity.sideLength + 1;
            }
        } else {
            if (MainActivity.isHorizontal){
                width = getMaxSideResolution(MainActivity.sideLength + 1);
                height = MainActivity.sideLength + 1;
            } else {
                width = MainActivity.sideLength + 1;
                height = getMaxSideResolution(MainActivity.sideLength + 1);
            }
        }
        return activity.getString(R.string.block_size, width, height);
    }

    /**
     * Runs only on OK. It checks, in this order, for the error string, empty, non-numeric, below 1
     * and above the bound, and sets a matching error on the field. The error string means the
     * height watcher already rejected the typed height, so this field gets no extra message.
     */
    boolean checkWidth(TextInputLayout inputLayout, String width) {
        if (width.equals(activity.getString(R.string.error))) {
            inputLayout.setError(null);
            return false;
        }
        // Empty text is tested before parsing so it gets its own message, even though
        // parseIntOrNull would also return null for it.
        if (width.equals("")) {
            inputLayout.setError(activity.getString(R.string.error_empty_side));
            return false;
        }
        if(parseIntOrNull(width) == null) {
            inputLayout.setError(activity.getString(R.string.error_invalid_side_length));
            return false;
        }

        int widthValue = parseIntOrNull(width);

        if (widthValue < 1) {
            inputLayout.setError(activity.getString(R.string.width) + " " + activity.getString(R.string.error_too_small));
            return false;
        }
        if (MainActivity.isHorizontal) {
            if (widthValue > MainActivity.maxSideLength) {
                inputLayout.setError(activity.getString(R.string.width) + " " + activity.getString(R.string.error_too_large, MainActivity.maxSideLength));
                return false;
            }
        } else {
            if (widthValue > MainActivity.minSideLength) {
                inputLayout.setError(activity.getString(R.string.width) + " " + activity.getString(R.string.error_too_large, MainActivity.minSideLength));
                return false;
            }
        }
        return true;
    }

    /**
     * Same order and messages as checkWidth, with the bounds swapped: minSideLength when
     * horizontal, maxSideLength otherwise.
     */
    boolean checkHeight(TextInputLayout inputLayout, String height) {
        if (height.equals(activity.getString(R.string.error))) {
            inputLayout.setError(null);
            return false;
        }
        if (height.equals("")) {
            inputLayout.setError(activity.getString(R.string.error_empty_side));
            return false;
        }
        if(parseIntOrNull(height) == null) {
            inputLayout.setError(activity.getString(R.string.error_invalid_side_length));
            return false;
        }
        if (parseIntOrNull(height) < 1) {
            inputLayout.setError(activity.getString(R.string.height) + " " + activity.getString(R.string.error_too_small));
            return false;
        }
        if (MainActivity.isHorizontal) {
            if (parseIntOrNull(height) > MainActivity.minSideLength) {
                inputLayout.setError(activity.getString(R.string.height) + " " + activity.getString(R.string.error_too_large, MainActivity.minSideLength));
                return false;
            }
        } else {
            if (parseIntOrNull(height) > MainActivity.maxSideLength) {
                inputLayout.setError(activity.getString(R.string.height) + " " + activity.getString(R.string.error_too_large, MainActivity.maxSideLength));
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the current count, sideLength + 1.
     */
    public static int getMinSideResolution() {
        return getMinSideResolution(MainActivity.sideLength + 1);
    }

    /**
     * Derives the shorter side's count from a longer-side count through a per-block length, and
     * both divisions floor. For example, maxSideLength 1000, minSideLength 600 and sideLength 256
     * give 1000 / 256 = 3, then 600 / 3 = 200. A count above maxSideLength makes the first
     * quotient 0, so it returns 1 instead of dividing by zero. Every caller here passes at least
     * 1.
     */
    public static int getMinSideResolution(int sideLength) {
        int maxSize = MainActivity.maxSideLength / sideLength;
        if (maxSize == 0) {
            return 1;
        }
        int size = MainActivity.minSideLength / maxSize;
        // The result is floored at 1, so a side never shows 0 blocks.
        if (size == 0) {
            return 1;
        }
        return size;
    }

    /**
     * Mirror of getMinSideResolution, from a shorter-side count to the longer side. For example,
     * minSideLength 600, maxSideLength 1000 and sideLength 100 give 600 / 100 = 6, then 1000 / 6 =
     * 166. A count above minSideLength returns 1.
     */
    public static int getMaxSideResolution(int sideLength) {
        int maxSize = MainActivity.minSideLength / sideLength;
        if (maxSize == 0) {
            return 1;
        }
        int size = MainActivity.maxSideLength / maxSize;
        if (size == 0) {
            return 1;
        }
        return size;
    }

    /**
     * Null stands for any text Integer.parseInt rejects, including the error string and empty
     * text. A leading minus sign parses, and the < 1 checks then reject the value.
     */
    public Integer parseIntOrNull(String string) {
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Resets both static check ids to -1 each time the palette panel is set up.
     */
    public void SetupPalettes(EditActivity activity) {
        PalettesSavedRecyclerAdapter.idOfChecked = -1;
        PalettesSavedRecyclerAdapter.idOfCheckedTemp = -1;

        root.findViewById(R.id.fl_btn_st_menu_from_palettes).bringToFront();
        root.findViewById(R.id.fl_btn_st_menu_from_palettes).setOnClickListener(v -> activity.onBackPressed());

        root.findViewById(R.id.btn_choose_palette).setOnClickListener(v ->
                new DialogChoosePalette(activity).show(activity.getSupportFragmentManager(), "DialogChoosePalette"));

        root.findViewById(R.id.fl_btn_revert_palette).bringToFront();
        root.findViewById(R.id.fl_btn_revert_palette).setOnClickListener(v -> {
            // Storing -1 also blocks the RGB panel button, which then shows its toast instead of
            // opening.
            MainActivity.paletteNow = -1;
            PalettesSavedRecyclerAdapter.idOfChecked = -1;
            PalettesSavedRecyclerAdapter.idOfCheckedTemp = -1;
            activity.pixelit.pixelate();
        });
    }

    /**
     * One channel is edited at a time, chosen by the spinner. The up and down buttons step the
     * rate by 1, the seek bar sets any value, and revert sets 128.
     */
    public void SetupRGBCustomization(EditActivity activity) {
        root.findViewById(R.id.fl_btn_st_menu_from_rgb_customization).bringToFront();
        root.findViewById(R.id.fl_btn_st_menu_from_rgb_customization).setOnClickListener(v -> activity.onBackPressed());

        TextView textViewStatus = root.findViewById(R.id.text_view_rgb);
        textViewStatus.setText(activity.getString(R.string.rgb_customization_desc, Flower.getRedRateForText()));

        SeekBar seekBar = root.findViewById(R.id.seek_bar_rgb);
        // Set before the listener below is attached, so it fires no callback and writes nothing
        // back to Flower.
        seekBar.setProgress(Flower.redRate);

        root.findViewById(R.id.fl_btn_up_rgb).bringToFront();
        root.findViewById(R.id.fl_btn_up_rgb).setOnClickListener(v -> {
            // Stepping stops at 256 going up and at 0 going down. The step itself goes through
            // DisplayRGB.
            if (seekBar.getProgress() >= 256){
                return;
            }
            DisplayRGB(activity, seekBar, textViewStatus, 1);
            activity.pixelit.pixelate();
        });

        root.findViewById(R.id.fl_btn_down_rgb).bringToFront();
        root.findViewById(R.id.fl_btn_down_rgb).setOnClickListener(v -> {
            if (seekBar.getProgress() <= 0){
                return;
            }
            DisplayRGB(activity, seekBar, textViewStatus, -1);
            activity.pixelit.pixelate();
        });

        root.findViewById(R.id.fl_btn_revert_rgb_customization).bringToFront();
        root.findViewById(R.id.fl_btn_revert_rgb_customization).setOnClickListener(v -> {
            switch (colorCustomNow){
                case RED_COLOR:
                    // 128 is the midpoint that the seek-bar label shows as 0, since the label
                    // shows progress - 128.
                    Flower.redRate = 128;
                    break;
                case GREEN_COLOR:
                    Flower.greenRate = 128;
                    break;
                case BLUE_COLOR:
                    Flower.blueRate = 128;
                    break;
            }
            DisplayRGB(activity, seekBar, textViewStatus, 0);
            activity.pixelit.pixelate();
        });

        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        spinnerItems.add(new SpinnerItem(R.drawable.ripple_circle_red, R.string.r_letter));
        spinnerItems.add(new SpinnerItem(R.drawable.ripple_circle_green, R.string.g_letter));
        spinnerItems.add(new SpinnerItem(R.drawable.ripple_circle_blue, R.string.b_letter));
        Spinner spinnerRgb = root.findViewById(R.id.spinner_rgb);
        spinnerRgb.setAdapter(new SpinnerAdapter(activity, spinnerItems));

        spinnerRgb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);
                // The item is identified by its drawable id. colorCustomNow is set before
                // setProgress, so any onProgressChanged that fires writes the stored rate back to
                // the new channel, not the previous one.
                if (item.getImage() == R.drawable.ripple_circle_red){
                    colorCustomNow = RED_COLOR;
                    seekBar.setProgress(Flower.redRate);
                    textViewStatus.setText(activity.getString(R.string.rgb_customization_desc, Flower.getRedRateForText()));
                } else if (item.getImage() == R.drawable.ripple_circle_green){
                    colorCustomNow = GREEN_COLOR;
                    seekBar.setProgress(Flower.greenRate);
                    textViewStatus.setText(activity.getString(R.string.rgb_customization_desc, Flower.getGreenRateForText()));
                } else if (item.getImage() == R.drawable.ripple_circle_blue){
                    colorCustomNow = BLUE_COLOR;
                    seekBar.setProgress(Flower.blueRate);
                    textViewStatus.setText(activity.getString(R.string.rgb_customization_desc, Flower.getBlueRateForText()));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                int channelIndex = -1;
                // Shows the offset from 128; for example, progress 140 shows 12.
                textViewStatus.setText(activity.getString(R.string.rgb_customization_desc, progress - 128));
                // colorCustomNow is mapped to an index first. Any other value leaves -1, and no
                // rate changes.
                switch (colorCustomNow){
                    case RED_COLOR:
                        channelIndex = 0;
                        break;
                    case GREEN_COLOR:
                        channelIndex = 1;
                        break;
                    case BLUE_COLOR:
                        channelIndex = 2;
                        break;
                }
                switch (channelIndex){
                    case 0:
                        Flower.redRate = progress;
                        break;
                    case 1:
                        Flower.greenRate = progress;
                        break;
                    case 2:
                        Flower.blueRate = progress;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The redraw happens once per drag, when the thumb is released.
                activity.pixelit.pixelate();
            }
        });
    }

    /**
     * step is added to the current rate: 1 from the up button, -1 from the down button, 0
     * after a revert. The new value reaches Flower through onProgressChanged, which setProgress
     * fires only when the progress changes. The label is read afterwards, so it shows the stored
     * value.
     */
    void DisplayRGB(EditActivity activity, SeekBar seekBar, TextView textViewStatus, int step){
        switch (colorCustomNow){
            case RED_COLOR:
                seekBar.setProgress(Flower.redRate + step);
                textViewStatus.setText(activity.getString(R.string.rgb_customization_desc, Flower.getRedRateForText()));
                break;
            case GREEN_COLOR:
                seekBar.setProgress(Flower.greenRate + step);
                textViewStatus.setText(activity.getString(R.string.rgb_customization_desc, Flower.getGreenRateForText()));
                break;
            case BLUE_COLOR:
                seekBar.setProgress(Flower.blueRate + step);
                textViewStatus.setText(activity.getString(R.string.rgb_customization_desc, Flower.getBlueRateForText()));
                break;
        }
        // Redraws even when setProgress fired no callback, such as a revert of a channel that was
        // already at 128.
        activity.pixelit.pixelate();
    }
}
