/*
 * Lists the user's saved palettes as cards, in one of two modes chosen by MainActivity.fragmentNow
 * at bind time. In the palette-choose dialog, tapping a card stores its id in the static
 * idOfChecked and idOfCheckedTemp and moves the checked radio button to that card. In the
 * saved-palettes screen, tapping a card opens EditPaletteActivity for that palette's id. The
 * static paletteList is first filled from PaletteManager, can be swapped for a filtered list with
 * filterList, and is reloaded by myNotifyDataSetChanged.
 */
package com.pritetia.phototopixels.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.phototopixels.EditPaletteActivity;
import com.pritetia.phototopixels.MainActivity;
import com.pritetia.phototopixels.PaletteItem;
import com.pritetia.phototopixels.PaletteManager;
import com.pritetia.phototopixels.R;
import com.pritetia.phototopixels.fragments.HomeFragment;

import java.util.ArrayList;

public class PalettesSavedRecyclerAdapter extends RecyclerView.Adapter<PalettesSavedRecyclerAdapter.ExampleViewHolder> {

    /**
     * These static ids hold the chosen palette, with -1 meaning none. A tap in the dialog sets
     * both, and idOfCheckedTemp decides which card shows as checked when it is bound.
     */
    public static int idOfChecked = -1;
    public static int idOfCheckedTemp = -1;

    /**
     * The button that is currently checked, kept so it can be unchecked on the next tap.
     */
    private RadioButton selectedRadioButton;

    public static class ExampleViewHolder extends RecyclerView.ViewHolder {
        public final CardView element;
        public final LinearLayout foregroundLayout;
        public final View downloadLayout;
        public final LinearLayout paletteContainer;
        public final RadioButton radioButton;
        public final TextView paletteName;

        public ExampleViewHolder(View v) {
            super(v);
            element = v.findViewById(R.id.card_view_palette);

            foregroundLayout = v.findViewById(R.id.foreground_layout);
            downloadLayout = v.findViewById(R.id.download_container);
            paletteContainer = v.findViewById(R.id.linear_layout_for_colors);
            radioButton = v.findViewById(R.id.radio_recycler_view);
            paletteName = v.findViewById(R.id.palette_name);
        }
    }

    public static ArrayList<PaletteItem> paletteList;

    Context context;

    /**
     * Replaces the Context that later binds and clicks use to build views and to start
     * EditPaletteActivity.
     */
    public void setContext(Context context){
        this.context = context;
    }


    //Adapter's constructor
    public PalettesSavedRecyclerAdapter(Context myContext){
        this.context = myContext;

        paletteList = new ArrayList<>();

        for(int i = 0; i < PaletteManager.getPaletteCount(); i++){
            paletteList.add(PaletteManager.getPalette(i));
        }
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.example_item, parent, false);
        return new ExampleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, final int position) {
        RadioButton buttonRecyclerViewItem = holder.radioButton;
        // Holders are recycled, so the button is cleared first and checked again below only if its
        // palette matches idOfCheckedTemp.
        buttonRecyclerViewItem.setChecked(false);

        FrameLayout.LayoutParams layoutParams = new
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Dialog mode uses tight 2 px margins with 28 px below, and a tap selects the card instead
        // of opening it.
        if(MainActivity.fragmentNow == MainActivity.FragmentNow.PaletteChooseDialog){
            layoutParams.setMargins(2, 2,2,28);

            holder.element.setLayoutParams(layoutParams);

            holder.foregroundLayout.setOnClickListener(v -> {
                idOfChecked = paletteList.get(position).getId();
                idOfCheckedTemp = paletteList.get(position).getId();

                // The previous button is unchecked before this one is checked, so only one stays
                // checked on screen.
                if(selectedRadioButton != null && !v.equals(selectedRadioButton)){
                    selectedRadioButton.setChecked(false);
                }

                selectedRadioButton = holder.radioButton;
                selectedRadioButton.setChecked(true);
            });

        }else if(MainActivity.fragmentNow == MainActivity.FragmentNow.PalettesSavedFragment){
            // Saved-palettes mode uses list margins and no radio button; a tap sends the palette's
            // id, not its position, under EXTRA_PALETTE_INDEX.
            layoutParams.setMargins(30, 2,30,30);
            holder.element.setLayoutParams(layoutParams);

            buttonRecyclerViewItem.setVisibility(View.GONE);

            holder.foregroundLayout.setOnClickListener(v -> {
                int idOfPalette = paletteList.get(position).getId();

                Intent intent = new Intent (context, EditPaletteActivity.class);
                intent.putExtra(MainActivity.EXTRA_PALETTE_INDEX, idOfPalette);

                context.startActivity(intent);
            });
        }

        // Matching by id keeps the checked state right after recycling or filtering, when
        // positions change.
        if(paletteList.get(position).getId() == idOfCheckedTemp){
            selectedRadioButton = buttonRecyclerViewItem;
            buttonRecyclerViewItem.setChecked(true);
        }


        LinearLayout linearLayout = holder.paletteContainer;
        linearLayout.removeAllViewsInLayout();

        PaletteItem paletteDesired = paletteList.get(position);

        // One GridView column per color puts every swatch of the palette in a single row.
        GridView gridview = new GridView(context);
        int numItems = paletteList.get(position).size();
        gridview.setNumColumns(numItems);
        gridview.setAdapter(new ColorAdapter(context, paletteDesired));

        linearLayout.addView(gridview,0);

        // The layout is shared with the web-palette list, so the tappable layer is shown and the
        // download controls are hidden.
        holder.foregroundLayout.setVisibility(View.VISIBLE);
        holder.foregroundLayout.bringToFront();
        holder.downloadLayout.setVisibility(View.GONE);

        holder.paletteName.setText(paletteList.get(position).getPaletteName());

        holder.element.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.element.requestLayout();
    }

    /**
     * Shows the given list and scrolls HomeFragment's layout manager, which must already exist. A
     * scrollPosition of -1 or 0 goes to the top; any other position puts that card's top 28 px
     * above the list's edge.
     */
    public void filterList(ArrayList<PaletteItem> myPaletteList, int scrollPosition){
        this.paletteList = myPaletteList;

        notifyDataSetChanged();

        if(scrollPosition == -1){
            HomeFragment.mLayoutManager.scrollToPositionWithOffset(0,0);
        } else if (scrollPosition == 0){
            HomeFragment.mLayoutManager.scrollToPositionWithOffset(scrollPosition,0);
        }else {
            HomeFragment.mLayoutManager.scrollToPositionWithOffset(scrollPosition, -28);
        }

    }

    /**
     * Reloads the full saved list from PaletteManager, which drops any filter, and then redraws
     * it.
     */
    public void myNotifyDataSetChanged(){
        paletteList = new ArrayList<>();

        for(int i = 0; i < PaletteManager.getPaletteCount(); i++){
            paletteList.add(PaletteManager.getPalette(i));
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paletteList.size();
    }
}
