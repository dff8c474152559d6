/*
 * Shows the downloadable web palettes as cards, each with a name, a single row of color swatches
 * and a download button. The list is a static snapshot filled from PaletteManager's web palettes
 * in the constructor and again in myNotifyDataSetChanged. A download click may first show a
 * one-time explanation dialog. After that it either shows the rewarded ad held by MoreFrag or,
 * when the removeAds preference is set, downloads the palette at once. In both cases the chosen
 * palette's id is first stored in MoreFrag.downloadedPaletteId.
 */
package com.pritetia.phototopixels.recyclerview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.phototopixels.PaletteItem;
import com.pritetia.phototopixels.PaletteManager;
import com.pritetia.phototopixels.R;
import com.pritetia.phototopixels.fragments.MoreFrag;

import java.util.ArrayList;

public class PalettesMoreRecyclerAdapter extends RecyclerView.Adapter<PalettesMoreRecyclerAdapter.ExampleViewHolder> {

    static class ExampleViewHolder extends RecyclerView.ViewHolder {
        public final CardView element;
        public final LinearLayout foregroundLayout;
        public final View downloadLayout;
        public final LinearLayout btnDownload;
        public final LinearLayout paletteContainer;
        public final RadioButton radioButton;
        public final TextView paletteName;

        public ExampleViewHolder(View v) {
            super(v);
            element = v.findViewById(R.id.card_view_palette);

            foregroundLayout = v.findViewById(R.id.foreground_layout);
            downloadLayout = v.findViewById(R.id.download_container);
            btnDownload = v.findViewById(R.id.fl_btn_download);
            paletteContainer = v.findViewById(R.id.linear_layout_for_colors);
            radioButton = v.findViewById(R.id.radio_recycler_view);
            paletteName = v.findViewById(R.id.palette_name);
        }
    }

    /**
     * The list is static, so every instance shares it, and it is replaced whole whenever an
     * instance is built or refreshed.
     */
    static ArrayList<PaletteItem> paletteList;

    Context context;
    Activity activity;

    //Adapter's constructor
    public PalettesMoreRecyclerAdapter(Context myContext, Activity myActivity){
        this.context = myContext;
        this.activity = myActivity;

        paletteList = new ArrayList<>();

        // Fills the list in PaletteManager's index order; it is not read again until
        // myNotifyDataSetChanged.
        for(int i = 0; i < PaletteManager.getWebPalettesCount(); i++){
            paletteList.add(PaletteManager.getWebPalette(i));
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
        // Web palettes can't be selected, so the radio button stays hidden.
        buttonRecyclerViewItem.setVisibility(View.GONE);

        FrameLayout.LayoutParams layoutParams = new
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only the first card gets a 32 px top margin, and the others get 2 px; each card has 30
        // px below it.
        if(position == 0){
            layoutParams.setMargins(30, 32,30,30);
        }else {
            layoutParams.setMargins(30, 2,30,30);
        }

        holder.element.setLayoutParams(layoutParams);

        buttonRecyclerViewItem.setVisibility(View.GONE);

        // The listener is set again on every bind so that it uses this bind's position.
        holder.btnDownload.setOnClickListener(v -> {
            // The explanation dialog appears until the user accepts it once. OK stores the flag
            // and continues; Cancel does nothing, so the next click asks again.
            if(!context.getSharedPreferences("com.pritetia.phototopixels_preferences", Context.MODE_PRIVATE).getBoolean("isDownloadMessageShown", false)){
                new AlertDialog.Builder(context, R.style.PhotoToPixels_AlertDialog)
                        .setTitle(context.getString(R.string.download))
                        .setMessage(context.getString(R.string.download_message))
                        .setNegativeButton(context.getString(R.string.cancel), null)
                        .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                            context.getSharedPreferences("com.pritetia.phototopixels_preferences", Context.MODE_PRIVATE)
                                    .edit().putBoolean("isDownloadMessageShown",true).apply();

                            showVideoAndDownloadPalette(position);
                        })
                        .create()
                        .show();
            }else {
                showVideoAndDownloadPalette(position);
            }
        });

        LinearLayout linearLayout = holder.paletteContainer;
        linearLayout.removeAllViewsInLayout();

        PaletteItem paletteDesired = paletteList.get(position);

        // A new GridView is built on each bind with one column per color, so all swatches sit in
        // one row; a 5-color palette gives 5 columns.
        GridView gridview = new GridView(context);
        int numItems = paletteList.get(position).size();
        gridview.setNumColumns(numItems);
        gridview.setAdapter(new ColorAdapter(context, paletteDesired));

        linearLayout.addView(gridview,0);

        // The layout is shared with the saved-palettes list, so the selection layer is hidden here
        // and the download controls are shown instead.
        holder.foregroundLayout.setVisibility(View.GONE);
        holder.downloadLayout.setVisibility(View.VISIBLE);
        holder.btnDownload.setVisibility(View.VISIBLE);
        holder.btnDownload.bringToFront();

        holder.paletteName.setText(paletteList.get(position).getPaletteName());

        holder.element.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.element.requestLayout();
    }

    void showVideoAndDownloadPalette(int position) {
        // The index is counted from the end of the list: with 4 palettes, position 0 reads index 3
        // and position 3 reads index 0.
        MoreFrag.downloadedPaletteId = paletteList.get(paletteList.size() - (position+1)).getId();

        // Without removeAds the download depends on the rewarded ad. If the ad isn't loaded, the
        // current connection decides which of the two toasts appears.
        if(!context.getSharedPreferences("com.pritetia.phototopixels_preferences", Context.MODE_PRIVATE).getBoolean("removeAds", false)) {
            if(MoreFrag.mRewardedAd.isLoaded()){
                MoreFrag.mRewardedAd.show();
            } else if(isConnected()){
                Toast.makeText(context, context.getString(R.string.video_is_not_loaded), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.video_failed_to_load), Toast.LENGTH_SHORT).show();
            }
        }else {
            // With removeAds set, the palette is downloaded right away using the id stored above.
            PaletteManager.downloadWebPalette(context, MoreFrag.downloadedPaletteId);
            Toast.makeText(context, context.getString(R.string.downloaded), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The device counts as online only when the mobile or the Wi-Fi network reports CONNECTED;
     * other network types are not checked.
     */
    boolean isConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network type the device lacks has no info
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean is3g = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
        boolean isWifi = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;

        return is3g || isWifi;
    }

    /**
     * Rebuilds the static list from PaletteManager and redraws every card, so the list picks up
     * changes to the set of web palettes.
     */
    public void myNotifyDataSetChanged(){
        paletteList = new ArrayList<>();

        for(int i = 0; i < PaletteManager.getWebPalettesCount(); i++){
            paletteList.add(PaletteManager.getWebPalette(i));
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paletteList.size();
    }
}
