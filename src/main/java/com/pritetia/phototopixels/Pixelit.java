/*
 * Turns the image at the current activity's editableImagePath into a grid of solid colour blocks
 * on a background thread and reports to the UI through userImageSetHandler. pixelate() interrupts
 * any earlier run, then decodes and resizes the image and derives HomeFragment.resolution from the
 * MainActivity side lengths and the chosen canvas size. It then calls pixelate(Bitmap, int), which
 * draws the blocks, posts progress percentages and stores the block colours in
 * EditActivity.strUserImage. Messages 0 and 1 show the progress bar and then the result, and -2
 * resets the screen after a failure. pixelatedImage, pixelNow and progress are static, so every
 * instance shares them.
 */
package com.pritetia.phototopixels;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pritetia.phototopixels.fragments.HomeFragment;

public class Pixelit {
    /**
     * Created with no looper argument, so it posts to the thread that constructs this object; the
     * progress bar updates rely on that being the UI thread.
     */
    Handler progressHandler = new Handler();
    /**
     * Static, so the latest result is shared by all instances; message 1 carries it to the UI
     * thread.
     */
    static Bitmap pixelatedImage;
    /**
     * Supplies the content resolver and every view this class touches; its exact class decides
     * which editableImagePath is read.
     */
    Activity activity;
    /**
     * Running sum of resolution, added once per block; divided by progressMax it gives the current
     * percentage.
     */
    static long pixelNow;
    /**
     * Last percentage posted to the progress bar, from 0 to about 100; the posted runnables read
     * it when they run, not when they were posted.
     */
    public static int progress;

    /**
     * The current worker, which pixelate() interrupts before replacing it.
     */
    Thread myThread;

    public Pixelit(Activity activity) {
        this.activity = activity;
        // A placeholder that is never started, so the first pixelate() call has a thread to
        // interrupt; interrupting a thread that is not alive has no effect.
        myThread = new Thread();
        myThread.setDaemon(true);
    }

    /** Start pixelator thread */
    public void pixelate() {

        // This looks weird but we needed to call .interrupt()
        // outside of a thread to stop the pixelator thread.
        // If not done this way you will have a few pixelator threads
        // running at one time and it'll slow down the app.
        new Thread(() -> {
            // One starter at a time, so each interrupts the run the one before it started.
            synchronized (this) {
                // Sets the interrupt flag of the previous worker; its block loop sees it through
                // Thread.interrupted() and returns null, so that run ends without sending message
                // 1.
                myThread.interrupt();
                try {
                    // Waits 10 ms before the replacement is created; an interrupt of this launcher
                    // during the wait is only logged.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                myThread = new Thread(() -> {
                    try {
                        Bitmap bmpImage = null;

                        // The image is read from the Uri held by the owning activity's class; for
                        // any other activity class bmpImage stays null.
                        if (activity.getClass().equals(MainActivity.class)) {
                            System.out.println("MainActivity.editableImagePath: " + MainActivity.editableImagePath);
                            bmpImage = resizeIfTooLarge(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), MainActivity.editableImagePath));
                        } else if (activity.getClass().equals(QuickEditActivity.class)) {
                            System.out.println("QuickEditActivity.editableImagePath: " + QuickEditActivity.editableImagePath);
                            bmpImage = resizeIfTooLarge(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), QuickEditActivity.editableImagePath));
                        }

                        // Block size in pixels is the chosen side divided by sideLength + 1 cells,
                        // with integer division: maxSideLength 1920 and sideLength 127 give 1920 /
                        // 128 = 15, and minSideLength 1440 would give 1440 / 128 = 11.
                        if (SecondToolbarManager.sideLengthIsLargest) {
                            HomeFragment.resolution = MainActivity.maxSideLength / (MainActivity.sideLength + 1);
                        } else {
                            HomeFragment.resolution = MainActivity.minSideLength / (MainActivity.sideLength + 1);
                        }

                        // Set Bitmap
                        pixelatedImage = Bitmap.createBitmap(bmpImage);
                        // Message 0 shows the determinate progress bar and its mask on the UI
                        // thread while the blocks are drawn.
                        userImageSetHandler.sendEmptyMessage(0);
                        // Pixelate image
                        Bitmap pixelatedImageBitmap = pixelate(bmpImage, HomeFragment.resolution);
                        // null means a newer pixelate() call interrupted this run; returning here
                        // leaves the UI to that newer run.
                        if (pixelatedImageBitmap == null)
                            return;

                        // Update pixelatedImage
                        pixelatedImage = pixelatedImageBitmap.copy(Bitmap.Config.ARGB_8888, true);

                        // Back on the UI Thread
                        userImageSetHandler.obtainMessage(1, pixelatedImage).sendToTarget();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in decoding, resizing or pixelating ends in message -2.
                        userImageSetHandler.sendEmptyMessage(-2);
                    }
                });

                myThread.start();
            }
        }).start();
    }

    /**
     * Caps the side named by MainActivity.isHorizontal at 1920 pixels and scales the other side by
     * the same ratio, truncating. A horizontal 4000x3000 image becomes 1920 x (int)(1920 * 0.75) =
     * 1920x1440. Only the flagged side is compared with the limit, and an image within it is
     * returned as the same object. Scaling is done without filtering.
     */
    public static Bitmap resizeIfTooLarge(Bitmap bitmap) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        int newWidth;
        int newHeight;

        if (MainActivity.isHorizontal) {
            if (width <= 1920) {
                // No resizing needed.
                return bitmap;
            }
            newWidth = 1920;
            float aspectRatio = height / width;
            newHeight = (int)(newWidth * aspectRatio);
        } else {
            if (height <= 1920) {
                // No resizing needed.
                return bitmap;
            }
            newHeight = 1920;
            float aspectRatio = width / height;
            newWidth = (int)(newHeight * aspectRatio);
        }


        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }


    /**
     * Runs on the thread that constructed this object and turns the worker's codes into view
     * changes: -2 means failure, -1 too small, 0 pixelation started and 1 result ready.
     */
    Handler userImageSetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    Toast.makeText(activity, activity.getString(R.string.failed_to_open_image), Toast.LENGTH_LONG).show();
                    activity.findViewById(R.id.user_image).setVisibility(View.GONE);
                    activity.findViewById(R.id.second_toolbar).setVisibility(View.GONE);
                    activity.findViewById(R.id.btn_select_image_base).setVisibility(View.VISIBLE);
                    // Whichever progress view the open or the run put up goes with it.
                    activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    activity.findViewById(R.id.progress_bar_mask).setVisibility(View.GONE);
                    activity.findViewById(R.id.progress_bar_indeterminate).setVisibility(View.GONE);
                    break;

                // Returns to the image picker like -2, but leaves the progress views as they are.
                case -1:
                    Toast.makeText(activity, activity.getString(R.string.too_small_image),
                            Toast.LENGTH_LONG).show();
                    activity.findViewById(R.id.user_image).setVisibility(View.GONE);
                    activity.findViewById(R.id.second_toolbar).setVisibility(View.GONE);
                    activity.findViewById(R.id.btn_select_image_base).setVisibility(View.VISIBLE);
                    break;

                case 0: {
                    // The mask and the determinate bar are brought to the front so they sit over
                    // the image, and the indeterminate bar used while the file was opened is
                    // hidden.
                    activity.findViewById(R.id.progress_bar_mask).bringToFront();
                    activity.findViewById(R.id.progress_bar_mask).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.progress_bar).bringToFront();
                    if (activity.findViewById(R.id.progress_bar_indeterminate).getVisibility() == View.VISIBLE)
                        activity.findViewById(R.id.progress_bar_indeterminate).setVisibility(View.GONE);
                    activity.findViewById(R.id.progress_bar).bringToFront();
                    activity.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    break;
                }

                // msg.obj is the static pixelatedImage; the view is given its own mutable copy of
                // it.
                case 1: {
                    ((ImageView) (activity.findViewById(R.id.user_image))).setImageDrawable(
                            new BitmapDrawable(
                                    activity.getResources(),
                                    ((Bitmap) msg.obj).copy(Bitmap.Config.ARGB_8888, true)
                            )
                    );


                    // setProgress with animation needs API level 24 (N); older devices reset the
                    // bar without animation.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ((ProgressBar)
                                activity.findViewById(R.id.progress_bar)).setProgress(0, true);
                    } else {
                        ((ProgressBar)
                                activity.findViewById(R.id.progress_bar)).setProgress(0);
                    }

                    activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    activity.findViewById(R.id.progress_bar_mask).setVisibility(View.GONE);
                    activity.findViewById(R.id.progress_bar_indeterminate).setVisibility(View.GONE);

                    // During the tutorial, the first result moves it on to tooltip 1 while tooltip
                    // 0 is current; the cast to MainActivity is reached only on this path.
                    if (Tutorial.tutorialInProgress) {
                        if (MainActivity.tooltipNow == 0) {
                            ((MainActivity) activity).tutorial.showTooltip(1);
                        }
                    }

                    break;
                }
            }
        }
    };

    /** Pixelates the input bitmap according to the resolution provided. */
    Bitmap pixelate(Bitmap inBitmap, int resolution) {
        // Copies inBitmap into a ARGB_8888 type
        Bitmap copyBitmap = inBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Collects six hex digits for each whole block, row by row from the top left; partial
        // blocks add nothing to it.
        StringBuilder hexArray = new StringBuilder();
        Paint paint = new Paint();

        // create bitmap
        Bitmap bitmap = Bitmap.createBitmap(copyBitmap.getWidth(),
                copyBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        // set up drawing environment
        Canvas canvas = new Canvas(bitmap);

        // Chosen so the percentage ends near 100, because each block adds resolution to pixelNow,
        // about w*h/resolution in all. For 1920x1440 at 15, progressMax is 2764800 / 100 / 15 =
        // 1843. The 128*96 blocks bring pixelNow to 184320, and 184320 / 1843 = 100.
        long progressMax = inBitmap.getWidth() * inBitmap.getHeight() / 100 / resolution;
        ProgressBar progressBar = activity.findViewById(R.id.progress_bar);


        // Resets the bar to 0 on the UI thread before drawing starts, since this method runs on
        // the worker thread.
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressBar.setProgress(0, true);
                    } else {
                        progressBar.setProgress(0);
                    }
                }
            }
        });

        // Both static counters restart for each run.
        pixelNow = 0;
        progress = 0;
        int pixelColor;

        // A palette is applied only when PaletteManager has one for MainActivity.paletteNow;
        // otherwise sampled colours are drawn as they are, alpha included.
        boolean similarColor =
                PaletteManager.getPalette(MainActivity.paletteNow) != null;


        // Record where the partial right column and bottom row begin; they become the crop size.
        // A side whose first block is already partial is kept whole.
        int lastSquareLeft = copyBitmap.getWidth();
        int lastSquareTop = copyBitmap.getHeight();
        // y coordinate = top
        for (int y = 0; y < copyBitmap.getHeight(); y += resolution) {
            // x coordinate = left
            for (int x = 0; x < copyBitmap.getWidth(); x += resolution) {
                // Checked once per block, before sampling, and Thread.interrupted() also clears
                // the flag. A whole block is sampled at its centre pixel, e.g. (x+7, y+7) at
                // resolution 15, and a partial block at its top-left pixel, which lies inside the
                // bitmap.
                if (Thread.interrupted())
                    return null;

                // Fetches pixel color
                if ((copyBitmap.getWidth() >= x + resolution) && (copyBitmap.getHeight() >= y + resolution))
                    pixelColor = copyBitmap.getPixel(x + (resolution / 2), y + (resolution / 2));
                else
                    pixelColor = copyBitmap.getPixel(x, y);

                if (similarColor) {
                    // Non-opaque pixels become transparent; the palette lookup uses the same
                    // sampled pixel.
                    if (Color.alpha(pixelColor) < 255) pixelColor = Color.TRANSPARENT;
                    else {
                        pixelColor = Flower.findSimilarColor(pixelColor);
                    }
                }

                // Paints palette color onto a square in canvas with coordinates (x,y)
                // to (x + resolution, y + resolution)
                paint.setColor(pixelColor);
                // Only whole blocks go into hexArray; a block ending exactly on an edge is whole,
                // e.g. width 1920 at 15: x = 1905. Partial blocks are drawn clipped and later
                // cropped.
                if (x + resolution <= copyBitmap.getWidth() && y + resolution <= copyBitmap.getHeight()) {
                    // The alpha is masked off, so each entry is RRGGBB: an opaque red block adds
                    // FF0000 and a transparent one adds 000000.
                    hexArray.append(String.format("%06X", (0xFFFFFF & paint.getColor())));

                    canvas.drawRect(
                            new Rect(
                                    x,
                                    y,
                                    x + resolution,
                                    y + resolution),
                            paint
                    );
                }
                else {
                    // A block that is partial only at the bottom keeps x + resolution within the
                    // width, so it sets lastSquareTop alone.
                    if (x + resolution > copyBitmap.getWidth()) {
                        lastSquareLeft = x;
                    }
                    if (y + resolution > copyBitmap.getHeight()) {
                        lastSquareTop = y;
                    }
                    // Partial blocks are still painted, clipped to the bitmap, so the whole canvas
                    // is filled before the crop.
                    canvas.drawRect(
                            new Rect(
                                    x,
                                    y,
                                    Math.min(x + resolution, copyBitmap.getWidth()),
                                    Math.min(y + resolution, copyBitmap.getHeight())),
                            paint
                    );
                }

                // A runnable is posted only when the whole percentage rises, which gives about 100
                // posts per run rather than one per block.
                if (progress < pixelNow / progressMax) {
                    progress = (int) (pixelNow / progressMax);
                    progressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                progressBar.setProgress(progress, true);
                            } else {
                                progressBar.setProgress(progress);
                            }
                        }
                    });
                }

                pixelNow += resolution;
            }
        }

        int cropWidth, cropHeight;
        // A value of 0 means the first block on that side was already partial, so the bitmap is
        // smaller than one block there; that side keeps its full size and its block count below is
        // 0. For width 1000 at 15, the partial column starts at 990, giving cropWidth 990 and 66
        // columns.
        if (lastSquareTop == 0) {
            cropHeight = bitmap.getHeight();
        } else {
            cropHeight = lastSquareTop;
        }
        if (lastSquareLeft == 0) {
            cropWidth = bitmap.getWidth();
        } else {
            cropWidth = lastSquareLeft;
        }
        // Format "cols*rows:RRGGBB..."; for 1920x1440 at 15 this is 128*96, matching the number of
        // hex entries.
        EditActivity.strUserImage = (cropWidth/resolution) + "*" + (cropHeight/resolution) +
                ":" + hexArray.toString();

        // Cropping drops the partial blocks, so the bitmap matches the recorded grid.
        return Bitmap.createBitmap(bitmap, 0, 0, cropWidth, cropHeight);
    }

}
