package com.pritetia.phototopixels;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;

/**
 * Base of the two screens that edit a picture, MainActivity and QuickEditActivity: the pixelator,
 * the gallery pick, and the second toolbar's panels.
 */
public class EditActivity extends AppCompatActivity {

    /** Last pixelated picture as "cols*rows:RRGGBB...", written by Pixelit. */
    public static String strUserImage;
    /** The second-toolbar panel that is open, null while its main row shows. */
    public static ToolbarNames toolbarSelected;

    /** Built with the activity on the main thread, so Pixelit's handlers post to the UI. */
    public Pixelit pixelit = new Pixelit(this);

    public enum ToolbarNames {
        BlockSizeToolbar, PalettesToolbar, RGBToolbar
    }

    /**
     * Asks for the storage permission first (answered in onRequestPermissionsResult with
     * REQUEST_CODE_OPEN_IMAGE), else opens the gallery (answered in onActivityResult with
     * REQUEST_CODE_PICK_IMAGE).
     */
    public void pickImageFromGallery() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MainActivity.REQUEST_CODE_OPEN_IMAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, MainActivity.REQUEST_CODE_PICK_IMAGE);
        }
    }

    /** Tells the media scanner about a saved file so the gallery shows it. */
    public void addPicToGallery(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * While a panel is open, back slides the second toolbar out, swaps the panel for the main row
     * and slides it in again, the reverse of how SecondToolbarManager opened it.
     */
    @Override
    public void onBackPressed() {
        View secondToolbar = findViewById(R.id.second_toolbar);
        if (toolbarSelected == null || secondToolbar == null) {
            super.onBackPressed();
            return;
        }
        View panel;
        int slide = 600;
        switch (toolbarSelected) {
            case BlockSizeToolbar:
                panel = findViewById(R.id.st_block_size);
                slide = 200;
                break;
            case PalettesToolbar:
                panel = findViewById(R.id.st_palettes);
                break;
            default:
                panel = findViewById(R.id.st_rgb_customization);
                break;
        }
        toolbarSelected = null;
        secondToolbar.animate().withEndAction(() -> {
            panel.setVisibility(View.GONE);
            findViewById(R.id.st_main).setVisibility(View.VISIBLE);
            secondToolbar.animate().translationY(0);
        });
        secondToolbar.animate().setDuration(150);
        secondToolbar.animate().translationY(slide);
    }
}
