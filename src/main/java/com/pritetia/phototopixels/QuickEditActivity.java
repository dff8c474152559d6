/*
 * Lets the user pick an image and stores a resized copy of it as a file. It then sets the default
 * canvas size, pixelates the image through a Pixelit bound to this activity and hands the
 * resulting grid string to another package's activity. The image path runs through
 * onRequestPermissionsResult, pickImageFromGallery, onActivityResult and setUserImage. There, a
 * background thread writes the file with getBitmap, and a step posted back to the UI thread reads
 * it, resets the MainActivity side lengths and palette and starts pixelit.pixelate(). Pixelit
 * leaves its output in EditActivity.strUserImage, which startInPixels sends as the postImg extra.
 */
package com.pritetia.phototopixels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetia.phototopixels.dialogs.DialogChoosePalette;
import com.pritetia.phototopixels.fragments.HomeFragment;
import com.pritetia.phototopixels.recyclerview.PalettesSavedRecyclerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuickEditActivity extends EditActivity implements DialogChoosePalette.DialogChoosePaletteListener {
    /** Image path for saving in temp folder. */
    public static Uri editableImagePath;
    /**
     * Bound to the UI thread's looper, since the activity is created there; setUserImage posts its
     * UI step through it.
     */
    Handler handler = new Handler();

    /**
     * Built during instance initialisation, so its handlers also belong to the UI thread; because
     * it is given this activity, Pixelit decodes from QuickEditActivity.editableImagePath.
     */
    public Pixelit pixelit = new Pixelit(this);

    /**
     * Activity class names that startInPixels appends to the target package name, e.g. packageName
     * + ".PublishActivity".
     */
    static String EDIT_PROFILE_ACTIVITY = "EditProfileActivity";
    static String PUBLISH_ACTIVITY = "PublishActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_edit);

        findViewById(R.id.btn_back_to_inpixels).bringToFront();
        findViewById(R.id.btn_back_to_inpixels)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        findViewById(R.id.btn_next_to_inpixels)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The forProfileImg extra, false when absent, chooses the profile editing
                        // screen over the publishing screen.
                        boolean isReturnForProfileImg = getIntent().getExtras().getBoolean("forProfileImg", false);
                        if (isReturnForProfileImg) {
                            startInPixels(getBaseContext(), MainActivity.PACKAGE_NAME_IN_PIXELS, EDIT_PROFILE_ACTIVITY);
                        } else {
                            startInPixels(getBaseContext(), MainActivity.PACKAGE_NAME_IN_PIXELS, PUBLISH_ACTIVITY);
                        }
                    }
                });

        // Second toolbar settings
        SecondToolbarManager toolbarManager = new SecondToolbarManager(this,
                findViewById(R.id.quick_edit_root));
        toolbarManager.SetupSTQuick();
        // Block size settings
        toolbarManager.SetupBlockSize(this);
        // Palette settings
        toolbarManager.SetupPalettes(this);
        // RGB palette creation settings
        toolbarManager.SetupRGBCustomization(this);
        // Initializes mAdapter
        HomeFragment.mAdapter = new PalettesSavedRecyclerAdapter(this);
    }

    /**
     * When the target package has no launch intent, its store page is opened instead; otherwise
     * the current strUserImage is sent to the named activity. In both cases this activity and
     * those under it in the task are finished.
     */
    public void startInPixels(Context context, String packageName, String activityName) {
        Intent intent;
        /** QUESTION:
         * If the user already has the app? */
        intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        // getLaunchIntentForPackage returns null when the package has no launchable activity,
        // which includes the case where it is not installed.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        } /** Answer: Yes */else {
            // if image drawable not null
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) findViewById(R.id.user_image)).getDrawable();
            // With no image shown there is nothing to send, so a toast is shown and nothing is
            // launched.
            if (bitmapDrawable == null) {
                Toast.makeText(this, "Выберите изображение!",  Toast.LENGTH_LONG).show();
                return;
            }

            // A negative sideLength stops the launch with a toast.
            if (MainActivity.sideLength < 0) {
                Toast.makeText(this, "Максимальный размер холста для публикации: 256\u0445256. Измените размер холста и попробуйте снова.",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Shows the length of the encoded string; a 128*96 grid gives a 7-character header
            // plus 12288 * 6 = 73728 digits, 73735 in all.
            Toast.makeText(getBaseContext(), EditActivity.strUserImage.length() + "",
                    Toast.LENGTH_SHORT).show();
            intent.putExtra("postImg",
                    EditActivity.strUserImage);
            // Replaces the launcher component with packageName + "." + activityName while keeping
            // the rest of the launch intent.
            intent.setClassName(packageName,
                    packageName + "." + activityName);
        }

        // Needed because the context passed in is the base context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Closes this activity and those below it in the task that share its affinity, once the
        // other app has been started.
        finishAffinity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // REQUEST_CODE_OPEN_IMAGE is the permission request; any other code opens the gallery
        // without checking grants.
        if (requestCode == MainActivity.REQUEST_CODE_OPEN_IMAGE) {
            // An empty grantResults, as when the request is cancelled, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery();
            } else {
                // The toast is guarded, so a failure to show it is only logged.
                try {
                    Toast.makeText(this, getString(R.string.access_denied), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            pickImageFromGallery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Open gallery and get data of image
        if (resultCode == Activity.RESULT_OK && requestCode == MainActivity.REQUEST_CODE_PICK_IMAGE) {
            try {
                // Set before setUserImage, so it stays true even if opening the image then fails.
                MainActivity.fromActivityResult = true;
                // data.getData() is the picked image's Uri; exceptions thrown before setUserImage
                // starts its thread are caught here.
                setUserImage(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.failed_to_open_image),
                        Toast.LENGTH_SHORT).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Sets the image been chosen and pixelates it. */
    void setUserImage(Uri uri) {
        // Make the button for choosing image invisible
        if (findViewById(R.id.btn_select_image_base).getVisibility() == View.VISIBLE) {
            // The picker button is swapped for the image and toolbar only on the first pick; later
            // picks keep the current layout.
            findViewById(R.id.btn_select_image_base).setVisibility(View.GONE);
            findViewById(R.id.user_image).setVisibility(View.VISIBLE);
            findViewById(R.id.second_toolbar).setVisibility(View.VISIBLE);
        }

        // The indeterminate bar covers reading and decoding the file; Pixelit's message 0 later
        // replaces it with the determinate bar.
        ProgressBar progressBar = findViewById(R.id.progress_bar_indeterminate);
        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.progress_bar_mask).setVisibility(View.VISIBLE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(0, true);
        } else {
            progressBar.setProgress(0);
        }

        // File work runs off the UI thread, while view and MainActivity updates are posted back
        // through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes the resized copy and sets editableImagePath, which the posted step
                    // reads.
                    getBitmap(uri);

                    // Get path of image selected
                    MainActivity.imageUri = uri;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reads back the file that getBitmap wrote, not the original Uri.
                                Bitmap bmpImage = MediaStore.Images.Media.getBitmap(getContentResolver(),
                                        editableImagePath);
                                // Set before resizeIfTooLarge, which picks the capped side from
                                // this flag; a square image counts as vertical.
                                if (bmpImage.getWidth() > bmpImage.getHeight()) {
                                    MainActivity.isHorizontal = true;
                                }
                                else {
                                    MainActivity.isHorizontal = false;
                                }

                                bmpImage = Pixelit.resizeIfTooLarge(bmpImage);

                                int width = bmpImage.getWidth();
                                int height = bmpImage.getHeight();
                                // These are the side lengths of the resized image, which Pixelit
                                // divides by sideLength + 1 to get the block size.
                                MainActivity.maxSideLength = Math.max(width, height);
                                MainActivity.minSideLength = Math.min(width, height);
                                // By default the longer side is split into 128 cells, so a
                                // 1920x1440 image gets blocks of 1920 / 128 = 15 pixels.
                                SecondToolbarManager.sideLengthIsLargest = true;
                                MainActivity.sideLength = 127;
                                ((SeekBar) findViewById(R.id.resolution_value)).setProgress(MainActivity.sideLength);
                                ((TextView)
                                        findViewById(R.id.blockSize))
                                        .setText(SecondToolbarManager.displayCanvasSize(QuickEditActivity.this));

                                // The palette choice is reset to -1 for each new image.
                                MainActivity.paletteNow = -1;
                                ((ImageView)
                                        findViewById(R.id.user_image))
                                        .setImageBitmap(bmpImage);
                                // The unpixelated image is shown and the indeterminate progress
                                // hidden before the pixelation run starts.
                                findViewById(R.id.progress_bar_mask).setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                pixelit.pixelate();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                // -2 returns the screen to the image picker with a failure toast.
                                pixelit.userImageSetHandler.sendEmptyMessage(-2);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // pixelit's handler reports it on the UI thread, as the posted step does.
                    pixelit.userImageSetHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    /**
     * Decodes the image at uri in two passes, caps its size with Pixelit.resizeIfTooLarge and
     * writes it to a new file from HomeFragment.createFileName, storing that Uri in
     * editableImagePath. Every failure is logged and rethrown to the caller.
     */
    public void getBitmap(Uri uri) throws IOException {
        try {
            InputStream in = getContentResolver().openInputStream(uri); // create a InputStream

            /*
              First decode with inJustDecodeBounds=true to check dimensions for resize
             */
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode allocates no pixels and fills in only outWidth and outHeight.
            options.inJustDecodeBounds = true;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            // Undecodable input writes no file; the caller is told, as for every failure here.
            if (imageHeight == -1 || imageWidth == -1) {
                throw new IOException("Cannot decode " + uri);
            }

            // These are fresh options without inJustDecodeBounds for the full decode; the first
            // stream has been consumed, so the uri is opened again.
            options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            /*
              Reopen the stream and decode
             */
            in = getContentResolver().openInputStream(uri);
            // The decoded bitmap is capped at 1920 on the side that MainActivity.isHorizontal
            // names at the time of this call.
            Bitmap selectedImage = Pixelit.resizeIfTooLarge(BitmapFactory.decodeStream(in, null, options));
            in.close();

            try {
                // The MIME type, e.g. image/png, gives the subtype png, which is used for the file
                // name and the format.
                String type = getContentResolver().getType(uri);
                String subtype = type.substring(type.lastIndexOf("/") + 1);
                // create a file to write resized image in my folder
                QuickEditActivity.editableImagePath = HomeFragment.createFileName(subtype, getBaseContext());
                File file = new File(QuickEditActivity.editableImagePath.getPath());
                // The file is written as PNG only for png input and as JPEG at quality 90 for
                // every other subtype; the PNG encoder ignores the quality value.
                OutputStream output = new FileOutputStream(file);

                // compress and save in format of input uri
                if (subtype.equals("png"))
                    selectedImage.compress(Bitmap.CompressFormat.PNG, 90, output);
                else
                    selectedImage.compress(Bitmap.CompressFormat.JPEG, 90, output);


                // flush the file
                output.flush();
                output.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so that setUserImage's thread reports message -2.
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    protected void onResume() {
        // Palettes are reloaded before the activity resumes, so PaletteManager lookups in later
        // runs see the saved ones.
        PaletteManager.loadPalettes(this);
        super.onResume();
    }

    /**
     * Restarts pixelation for the palette dialog listener. The anonymous Runnable runs directly on
     * the calling thread, and its Handler queues one message on that thread's looper. As a result,
     * pixelate() starts and the progress views are hidden on a later turn of that loop, and the
     * run's message 0 shows the determinate bar and mask again.
     */
    @Override
    public void pixelitFromPaletteDialog() {
        final LinearLayout progressBarMask = findViewById(R.id.progress_bar_mask);
        final ProgressBar progressBar = findViewById(R.id.progress_bar);

        new Runnable() {
            Handler myHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    pixelit.pixelate();
                    progressBar.setVisibility(View.GONE);
                    progressBarMask.setVisibility(View.GONE);
                }
            };

            @Override
            public void run() {
                try {
                    // Errors while sending are only logged.
                    myHandler.sendMessage(myHandler.obtainMessage());
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }.run();
    }
}
