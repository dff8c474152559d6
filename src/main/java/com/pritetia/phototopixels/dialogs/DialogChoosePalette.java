/*
 * Lets the user choose a saved palette to pixelate with, shown as a searchable list that reuses
 * HomeFragment's static RecyclerView, adapter and layout manager. The selection lives in
 * PalettesSavedRecyclerAdapter's static idOfChecked and idOfCheckedTemp, seeded from
 * MainActivity.paletteNow when a palette exists there. onResume rebuilds the adapter's palette
 * list from PaletteManager and reapplies the search text, and each text edit filters again.
 * Confirming makes the checked palette current through PaletteManager and tells the host through
 * DialogChoosePaletteListener; "more palettes" either switches to the palettes tab or offers to
 * open the main app.
 */
package com.pritetia.phototopixels.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.phototopixels.MainActivity;
import com.pritetia.phototopixels.PaletteItem;
import com.pritetia.phototopixels.PaletteManager;
import com.pritetia.phototopixels.R;
import com.pritetia.phototopixels.fragments.HomeFragment;
import com.pritetia.phototopixels.recyclerview.PalettesSavedRecyclerAdapter;

import java.util.ArrayList;

public class DialogChoosePalette extends AppCompatDialogFragment {

    EditText searchEditText;
    View view;

    /**
     * Used by "more palettes" to find the nav_palettes view and to launch the app; onAttach
     * replaces it with the current host.
     */
    Activity activity;

    private DialogChoosePaletteListener listener;
    public interface DialogChoosePaletteListener {
        void pixelitFromPaletteDialog();
    }

    public DialogChoosePalette(Activity activity) {
        this.activity = activity;
    }

    /** Used by the fragment manager when it restores the dialog, e.g. after a rotation. */
    public DialogChoosePalette() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        //SETTING DIALOG
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.PhotoToPixels_AlertDialog);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_choose_palette, null);
        builder.setView(view)
               .setTitle(getString(R.string.select_palette))
               .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {})
               .setPositiveButton(getString(R.string.ok), (dialog, which) -> {});

        //SEARCHVIEW
        searchEditText = view.findViewById(R.id.my_search_view_in_dialog);
        // Each edit refilters the list from scratch; only afterTextChanged does any work.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                filter(view, s.toString());
            }
        });

        //SETTING UP RECYCLERVIEW
        displayPalettes(view.findViewById(R.id.recycler_view_in_dialog));

        //CREATING DIALOG
        AlertDialog dialog = builder.create();
        dialog.show();

        // Set after show() so that invalid choices keep the dialog open. -1 means nothing is
        // checked, and a palette with no colors is refused; otherwise idOfChecked is passed to
        // setPaletteNow and the host is told to pixelate.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (PalettesSavedRecyclerAdapter.idOfChecked == -1) {
                Toast.makeText(getContext(), getString(R.string.no_palette_selected), Toast.LENGTH_SHORT).show();
            } else if (PaletteManager.getPalette(PalettesSavedRecyclerAdapter.idOfChecked).size() == 0) {
                Toast.makeText(getContext(), getString(R.string.palette_cannot_be_empty), Toast.LENGTH_SHORT).show();
            } else {
                PaletteManager.setPaletteNow(PalettesSavedRecyclerAdapter.idOfChecked);
                listener.pixelitFromPaletteDialog();
                dialog.dismiss();
            }
        });

        //"MORE PALETTES" BUTTON
        View btnMorePalettes = view.findViewById(R.id.btn_more_palettes);
        btnMorePalettes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host's layout has the nav_palettes view, clicking it switches there.
                // Otherwise a second dialog offers to launch MainActivity.PACKAGE_NAME with
                // IS_FROM_QUICK_EDIT set, then finishes the host.
                if (activity.findViewById(R.id.nav_palettes) != null) {
                    activity.findViewById(R.id.nav_palettes).performClick();
                } else {
                    new AlertDialog.Builder(getContext(), R.style.PhotoToPixels_AlertDialog)
                            .setTitle("Больше палитр")
                            .setMessage("Чтобы изменять палитры, нужно перейти в приложение PhotoToPixels.")
                            .setNegativeButton(getString(R.string.later), null)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent startIntent = activity.getPackageManager()
                                            .getLaunchIntentForPackage(MainActivity.PACKAGE_NAME);
                                    startIntent.putExtra(MainActivity.IS_FROM_QUICK_EDIT, true);
                                    activity.startActivity(startIntent);
                                    activity.finish();
                                }
                            })
                            .create().show();
                }
                // The chooser closes in both branches; the follow-up dialog is shown on its own.
                dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity; after a restore the one given to the constructor is gone.
        activity = (Activity) context;
        try {
            listener = (DialogChoosePaletteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement ExampleDialogListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared adapter is pointed at this dialog's context, and MainActivity.fragmentNow
        // records that the palette chooser is in front.
        HomeFragment.mAdapter.setContext(getContext());
        MainActivity.fragmentNow = MainActivity.FragmentNow.PaletteChooseDialog;

        // A fresh list on each resume picks up palettes changed elsewhere while the dialog was in
        // the background.
        PalettesSavedRecyclerAdapter.paletteList = new ArrayList<>();
        for (int i = 0; i < PaletteManager.getPaletteCount(); i++) {
            PalettesSavedRecyclerAdapter.paletteList.add(PaletteManager.getPalette(i));
        }

        // Reapplies the typed search so the list matches the field after resuming.
        filter(view, searchEditText.getText().toString());

        if (PaletteManager.getPalette(MainActivity.paletteNow) != null) {
            HomeFragment.mLayoutManager.scrollToPositionWithOffset(MainActivity.paletteNow, 0);
        }
    }

    /**
     * idOfCheckedTemp holds the checked palette's id so filter can find that palette's row in a
     * filtered list.
     */
    void displayPalettes(View view) {
        if (PaletteManager.getPalette(MainActivity.paletteNow) != null) {
            PalettesSavedRecyclerAdapter.idOfChecked = PaletteManager.getPalette(MainActivity.paletteNow).getId();
            PalettesSavedRecyclerAdapter.idOfCheckedTemp = PaletteManager.getPalette(MainActivity.paletteNow).getId();
        }

        HomeFragment.mRecyclerView = (RecyclerView) view;
        HomeFragment.mRecyclerView.setAdapter(HomeFragment.mAdapter);
        HomeFragment.mRecyclerView.setHasFixedSize(true);
        HomeFragment.mLayoutManager = new LinearLayoutManager(getContext());
        HomeFragment.mRecyclerView.setLayoutManager(HomeFragment.mLayoutManager);
        // Starts at the top; onResume then scrolls to the current palette.
        HomeFragment.mLayoutManager.scrollToPosition(0);
    }

    /** Поиск!!! */
    private void filter(View view, String text) {
        // Case-insensitive substring match over every palette, in PaletteManager order; an empty
        // text matches all. newPosition is the checked palette's row in the result, or -1 if it
        // was filtered out. For example, "sea" over Sea, Forest, Seaside gives [Sea, Seaside], and
        // if Seaside is checked, newPosition is 1.
        ArrayList<PaletteItem> filteredList = new ArrayList<PaletteItem>();
        int newPosition = -1;

        for (int i = 0; i < PaletteManager.palettesAll.size(); i++) {
            PaletteItem palette = PaletteManager.getPalette(i);
            if (palette.getPaletteName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(palette);
                if (palette.getId() == PalettesSavedRecyclerAdapter.idOfCheckedTemp) {
                    newPosition = filteredList.size() - 1;
                }
            }
        }

        // With no matches, the list is hidden and the placeholder text is shown; the adapter is
        // not updated in this case, so it keeps its last list.
        if (filteredList.size() == 0) {
            view.findViewById(R.id.recycler_view_in_dialog).setVisibility(View.GONE);
            view.findViewById(R.id.text_view_nothing_to_display_in_dialog).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.text_view_nothing_to_display_in_dialog).setVisibility(View.GONE);
            view.findViewById(R.id.recycler_view_in_dialog).setVisibility(View.VISIBLE);
            HomeFragment.mAdapter.filterList(filteredList, newPosition);
        }
    }
}
