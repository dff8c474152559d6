/*
 * Lists the saved palettes through the shared HomeFragment.mAdapter, narrowed by a search box,
 * with a floating button that creates a palette. The list binds to the static
 * HomeFragment.mRecyclerView and mLayoutManager, and onResume calls mAdapter, so HomeFragment must
 * have created it first. Creating a palette checks the name in a dialog, inserts the palette at
 * the head of PaletteManager.palettesAll, saves and reloads, then opens EditPaletteActivity on
 * index 0. Each resume refreshes the adapter, reapplies the search text and scrolls back to the
 * top.
 */
package com.pritetia.phototopixels.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.phototopixels.Color;
import com.pritetia.phototopixels.EditPaletteActivity;
import com.pritetia.phototopixels.MainActivity;
import com.pritetia.phototopixels.PaletteItem;
import com.pritetia.phototopixels.PaletteManager;
import com.pritetia.phototopixels.R;
import com.pritetia.phototopixels.recyclerview.PalettesSavedRecyclerAdapter;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class SavedFrag extends Fragment {
    ExtendedFloatingActionButton floatingActionButton;
    /**
     * Running sum of vertical scroll deltas, so it is the offset from the top of the list.
     * Example: scrolling down 40 and then up 40 brings it back to 0, and the button extends.
     */
    int scrollPosY=0;

    View root;
    EditText searchEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_saved, container, false);
        searchEditText = root.findViewById(R.id.my_search_view_in_palettes);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters again on every edit; an empty text matches every palette.
                filter(root, editable.toString());
            }
        });

        floatingActionButton = root.findViewById(R.id.btn_add_palette);
        // Starts extended because the list opens at the top.
        floatingActionButton.extend();

        HomeFragment.mRecyclerView = root.findViewById(R.id.recycler_view_in_palettes_saved);
        HomeFragment.mRecyclerView.setAdapter(HomeFragment.mAdapter);
        HomeFragment.mRecyclerView.setHasFixedSize(true);

        HomeFragment.mLayoutManager = new LinearLayoutManager(getContext());
        HomeFragment.mRecyclerView.setLayoutManager(HomeFragment.mLayoutManager);
        HomeFragment.mLayoutManager.scrollToPosition(0);

        HomeFragment.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollPosY+=dy;
                // Any nonzero offset shrinks the button; it is shrunk only if still extended, to
                // avoid repeating the animation.
                if(scrollPosY==0){
                    floatingActionButton.extend();
                }
                else {
                    if (floatingActionButton.isExtended()) {
                        floatingActionButton.shrink();
                    }
                }
            }
        });

        floatingActionButton.setOnClickListener(e->{
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity(), R.style.PhotoToPixels_AlertDialog);
            View dialogView=getActivity().getLayoutInflater().inflate(R.layout.dialog_with_text_input, null);
            TextInputLayout textInput = dialogView.findViewById(R.id.text_input_in_dialog);
            textInput.setHint(getString(R.string.new_palette_name));
            // Clears the error once the name is non-blank; errors are only set by the OK handler.
            textInput.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String name = textInput.getEditText().getText().toString().trim();
                    if(!name.equals("")){
                        //no error
                        textInput.setError(null);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            AlertDialog dialog=builder
                    .setView(dialogView)
                    .setTitle(getString(R.string.create_palette))
                    .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                    })
                    .setPositiveButton(getString(R.string.ok), null)
                    .show();

            // OK got a null listener above, and its real one is set here because getButton returns
            // the button only after show(). A listener set this way does not dismiss the dialog,
            // so invalid names keep it open.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener((innerE)->{
                String name = textInput.getEditText().getText().toString().trim();
                if (name.equals("")) {
                    //name empty - error
                    textInput.setError(getString(R.string.error_empty_palette_name));
                }
                else if(name.contains(":") || name.contains(",") || name.contains(".")){
                    textInput.setError(getString(R.string.error_invalid_palette_name));
                }
                else {
                    //all good, create new palette

                    ArrayList<Color> colors=new ArrayList<>();

                    // The id is the list size before insertion: with 3 palettes, the new one gets
                    // id 3. It is added at index 0, which is why the editor is opened on index 0.
                    PaletteItem addItem = new PaletteItem(PaletteManager.palettesAll.size(), name, colors);
                    PaletteManager.palettesAll.add(0, addItem);
                    // Saves, then reloads from storage before the editor opens on index 0.
                    PaletteManager.savePalettes(getContext());
                    PaletteManager.loadPalettes(getContext());

                    Intent editPaletteActivityIntent = new Intent(getContext(), EditPaletteActivity.class);
                    editPaletteActivityIntent.putExtra(MainActivity.EXTRA_PALETTE_INDEX, 0);
                    startActivity(editPaletteActivityIntent);
                    // Dismissed by hand because this OK listener replaces the one that would close
                    // the dialog.
                    dialog.dismiss();
                }
            });

        });
        return root;

    }

    @Override
    public void onResume() {
        // Takes the shared adapter back from HomeFragment's context, which that screen also sets.
        HomeFragment.mAdapter.setContext(getContext());
        MainActivity.fragmentNow = MainActivity.FragmentNow.PalettesSavedFragment;
        HomeFragment.mAdapter.myNotifyDataSetChanged();
        // Reapplies the current search text so the list matches the box after palettes changed
        // elsewhere.
        filter(root, searchEditText.getText().toString());

        super.onResume();
        Animation anim= AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        HomeFragment.mRecyclerView.startAnimation(anim);
        // Back at the top, so the add button extends again.
        scrollPosY = 0;
        HomeFragment.mLayoutManager.scrollToPosition(0);
    }


    /**
     * Case-insensitive substring match over every palette. newPosition is the index, in the
     * filtered list, of the palette whose id equals idOfCheckedTemp, or -1 if that palette is
     * filtered out. Example: searching "sea" over Sunset, Seaside and Forest with Seaside checked
     * gives [Seaside] and 0.
     */
    private void filter(View root, String text) {
        ArrayList<PaletteItem> filteredPalettes = new ArrayList<>();
        int newPosition=-1;
        for(int i=0; i< PaletteManager.palettesAll.size();i++) {
            PaletteItem item = PaletteManager.getPalette(i);
            if (item.getPaletteName().toLowerCase().contains(text.toLowerCase())) {
                filteredPalettes.add(item);
                if(item.getId()== PalettesSavedRecyclerAdapter.idOfCheckedTemp)
                    newPosition=filteredPalettes.size()-1;
            }
        }
        // With no match, the list is hidden and the empty text shown; filterList is not called, so
        // the adapter keeps its previous list.
        if (filteredPalettes.size() == 0) {
            root.findViewById(R.id.recycler_view_in_palettes_saved).setVisibility(View.GONE);
            root.findViewById(R.id.text_view_nothing_to_display_in_palettes).setVisibility(View.VISIBLE);
        }
        else{
            root.findViewById(R.id.text_view_nothing_to_display_in_palettes).setVisibility(View.GONE);
            root.findViewById(R.id.recycler_view_in_palettes_saved).setVisibility(View.VISIBLE);
            HomeFragment.mAdapter.filterList(filteredPalettes, newPosition);
        }
    }
}
