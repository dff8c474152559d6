/*
 * Lets the user rename, recolour or delete one palette of PaletteManager.palettesAll, found by the
 * index passed in the intent and kept in a static field. Colour taps and the add button open
 * DialogChooseColor, whose callbacks change the palette's list in place and go through
 * colorsChanged. The name is checked and written only when the screen is left by back or the up
 * arrow. Deletion removes the entry and finishes without that step.
 */
package com.pritetia.phototopixels;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.phototopixels.dialogs.DialogChooseColor;
import com.pritetia.phototopixels.recyclerview.ColorsRecyclerAdapter;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Edits one saved palette, chosen by its index in PaletteManager: its name, its colours, or its
 * removal. Every change is stored at once with PaletteManager.savePalettes.
 */
public class EditPaletteActivity extends AppCompatActivity implements
        DialogChooseColor.DialogChooseColorListener, ColorsRecyclerAdapter.ExampleAdapterListener {

    /** Read by DialogChooseColor and ColorsRecyclerAdapter. */
    public static int selectedPaletteIndex;
    /**
     * Set in onColorClick just before a changeColor dialog opens, so it holds the position of the
     * tapped row.
     */
    public static int selectedColorIndex;
    public RecyclerView mRecyclerView;
    ColorsRecyclerAdapter mAdapter;
    TextInputLayout paletteNameInput;
    Tutorial tutorial = new Tutorial(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_palette);
        // Title first, then the up button and later the menu: Tutorial reads the toolbar's child 1
        // as the up button and child 2 as the menu.
        Toolbar toolbar = findViewById(R.id.edit_palette_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without the extra the index falls back to 0, the first palette; the field is static, so
        // each new editor overwrites it for every reader.
        selectedPaletteIndex = getIntent().getIntExtra(MainActivity.EXTRA_PALETTE_INDEX, 0);
        paletteNameInput = findViewById(R.id.text_input_layout_palette_name_for_tutorial);
        paletteNameInput.getEditText().setText(getPalette().getPaletteName());

        mRecyclerView = findViewById(R.id.recycler_view_colors);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ColorsRecyclerAdapter();
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.btn_add_color).setOnClickListener(v ->
                new DialogChooseColor(this, DialogChooseColor.Mode.addColor)
                        .show(getSupportFragmentManager(), "DialogChooseColor"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.fragmentNow = MainActivity.FragmentNow.EditPaletteActivity;
        // The tutorial continues here only when it has reached step 10, moving on to step 11.
        if (Tutorial.tutorialInProgress && MainActivity.tooltipNow == 10) {
            tutorial.showTooltip(11);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from the adapter before it is destroyed, so row clicks no longer
        // reach it.
        mAdapter.unsetListener();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_palette_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_delete) {
            // Removal shifts later palettes down one index; finish() is used instead of
            // onBackPressed so no name is written back to the removed index.
            PaletteManager.palettesAll.remove(selectedPaletteIndex);
            PaletteManager.savePalettes(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the up arrow through the same name check and save as the back button.
        onBackPressed();
        return true;
    }

    /**
     * Leaving stores the name; a name the stored text can't hold is refused, as when creating a
     * palette, and the editor stays open.
     */
    @Override
    public void onBackPressed() {
        // Leading and trailing spaces are dropped, so "  Sunset " is stored as "Sunset" and a name
        // of only spaces counts as empty.
        String name = paletteNameInput.getEditText().getText().toString().trim();
        if (name.equals("")) {
            paletteNameInput.setError(getString(R.string.error_empty_palette_name));
        } else if (name.contains(":") || name.contains(",") || name.contains(".")) {
            paletteNameInput.setError(getString(R.string.error_invalid_palette_name));
        } else {
            // PaletteItem fields are final, so a new item replaces the old one, keeping its id and
            // its colour list and taking only the new name.
            PaletteManager.palettesAll.set(selectedPaletteIndex,
                    new PaletteItem(getPalette().getId(), name, getPalette().getColors()));
            PaletteManager.savePalettes(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onColorClick(int position) {
        selectedColorIndex = position;
        new DialogChooseColor(this, DialogChooseColor.Mode.changeColor)
                .show(getSupportFragmentManager(), "DialogChooseColor");
    }

    @Override
    public void addColorFromDialog(int newColor) {
        getPalette().getColors().add(new Color(newColor));
        colorsChanged();
    }

    @Override
    public void changeColorFromDialog(int id, int newColor) {
        // id is the position the dialog was opened for; set replaces that colour in place, so the
        // list keeps its size.
        getPalette().getColors().set(id, new Color(newColor));
        colorsChanged();
    }

    @Override
    public void deleteColorFromDialog(int id) {
        getPalette().getColors().remove(id);
        colorsChanged();
    }

    private PaletteItem getPalette() {
        return PaletteManager.getPalette(selectedPaletteIndex);
    }

    private void colorsChanged() {
        // Redraws every row, since an add or a removal shifts positions, then saves the palettes.
        mAdapter.notifyDataSetChanged();
        PaletteManager.savePalettes(this);
    }
}
