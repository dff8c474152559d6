/*
 * Lists each color of the palette being edited as a card. On every count and bind it reads that
 * palette from PaletteManager at the index in EditPaletteActivity.selectedPaletteIndex. Clicks on
 * a card's foreground layer are reported by adapter position to an ExampleAdapterListener, which
 * is the Context passed to setListener. Each holder captures the listener when it is created, so
 * setListener has to run before the list creates its holders.
 */
package com.pritetia.phototopixels.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.phototopixels.EditPaletteActivity;
import com.pritetia.phototopixels.PaletteManager;
import com.pritetia.phototopixels.R;

public class ColorsRecyclerAdapter extends RecyclerView.Adapter<ColorsRecyclerAdapter.ExampleViewHolder> {

    private ExampleAdapterListener listener;

    public interface ExampleAdapterListener{
        void onColorClick(int position);
    }

    //Set interface as listener, it allows color click as callback.
    public void setListener(Context myContext) {
        // The cast fails unless the Context implements the interface, and the rethrown exception
        // names that Context.
        try {
            listener = (ExampleAdapterListener) myContext;
        } catch (ClassCastException e){
            throw new ClassCastException(myContext.toString() + "must implement ExampleAdapterListener");
        }
    }

    /**
     * This clears only the adapter's field; holders created earlier keep their own reference.
     */
    public void unsetListener(){
        listener = null;
    }

    static class ExampleViewHolder extends RecyclerView.ViewHolder {
        public final CardView element;
        public final LinearLayout foregroundLayout;
        public final LinearLayout paletteContainer;

        public ExampleViewHolder(View v, ExampleAdapterListener adapterListener) {
            super(v);
            element = v.findViewById(R.id.card_view_color);

            foregroundLayout = v.findViewById(R.id.foreground_layout);
            paletteContainer = v.findViewById(R.id.linear_layout_for_colors);

            foregroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time because items can move after
                    // binding; NO_POSITION means the item has no current place in the adapter.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        adapterListener.onColorClick(position);
                    }
                }
            });
        }
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_item, parent, false);
        return new ExampleViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, final int position) {
        FrameLayout.LayoutParams layoutParams = new
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Margins are in raw pixels: 30 on each side, 2 on top and 30 below.
        layoutParams.setMargins(30, 2,30,30);

        holder.element.setLayoutParams(layoutParams);

        LinearLayout linearLayout = holder.paletteContainer;
        // Removes child views left from an earlier bind; the container's background alone shows
        // the color.
        linearLayout.removeAllViewsInLayout();

        // Nothing here observes the selected index or the palette, so notifyDataSetChanged is
        // needed after either one changes.
        linearLayout.setBackgroundColor(PaletteManager.getPalette(EditPaletteActivity.selectedPaletteIndex).getColorAt(position).getInt());

        // Keeps the clickable foreground layer above the colored container.
        holder.foregroundLayout.bringToFront();

        // Replaces the WRAP_CONTENT width set above so the card spans the list, and requestLayout
        // applies the change.
        holder.element.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.element.requestLayout();
    }

    @Override
    public int getItemCount() {
        return PaletteManager.getPalette(EditPaletteActivity.selectedPaletteIndex).size();
    }
}
