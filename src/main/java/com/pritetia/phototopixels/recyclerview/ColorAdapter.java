package com.pritetia.phototopixels.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritetia.phototopixels.PaletteItem;

/**
 * Grid adapter with one TextView cell per palette color, each filled with that color. Item ids are
 * the positions.
 */
public class ColorAdapter extends BaseAdapter {

    private final Context context;
    private final PaletteItem palette;

    public ColorAdapter(Context context, PaletteItem palette){
        this.context = context;
        this.palette = palette;
    }

    @Override
    public int getCount() {
        return palette.size();
    }

    @Override
    public Object getItem(int position) {
        return palette.getColorAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v;
        if (convertView == null) {
            v = new TextView(context);

            // The cell has no text, so this large text size is what gives it its height.
            v.setTextSize(51);

        } else {
            v = (TextView) convertView;
        }

        //Fill the view with the palette color at this position, a recycled cell too
        v.setBackgroundColor(palette.getColorAt(position).getInt());

        //Set id to position, this used in GridView to get position of the selected color.
        v.setId(position);

        return v;
    }

}
