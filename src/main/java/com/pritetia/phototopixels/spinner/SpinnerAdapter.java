/*
 * Binds SpinnerItem rows to one custom layout for both the closed spinner and its open list.
 */
package com.pritetia.phototopixels.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritetia.phototopixels.R;

import java.util.ArrayList;

/**
 * Shows each SpinnerItem as its image and letter, closed and in the drop-down alike.
 */
public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    public SpinnerAdapter(Context context, ArrayList<SpinnerItem> items) {
        // The layout resource 0 is never used, since getView inflates spinner_item itself.
        super(context, 0, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is refilled rather than inflated again; false keeps the parent from
        // attaching it, which the list does itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
        SpinnerItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.spinner_item_image)).setImageResource(item.getImage());
        ((TextView) row.findViewById(R.id.spinner_item_text)).setText(item.getText());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reusing getView makes the open list's rows match the closed one.
        return getView(position, convertView, parent);
    }
}
