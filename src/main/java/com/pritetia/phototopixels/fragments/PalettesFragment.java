/*
 * Shows the palette pages in a ViewPager tied to tabs, with pages supplied by PagerAdapter. On
 * each resume it rebuilds the options menu and drives the tutorial. While the tutorial runs, the
 * tooltip shown depends on MainActivity.tooltipNow; otherwise a pending showPalettesMore request
 * shows tooltip 16 once.
 */
package com.pritetia.phototopixels.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pritetia.phototopixels.MainActivity;
import com.pritetia.phototopixels.PagerAdapter;
import com.pritetia.phototopixels.R;
import com.pritetia.phototopixels.Tutorial;
import com.google.android.material.tabs.TabLayout;

public class PalettesFragment extends Fragment {
    /**
     * One-shot request: onResume clears it as it shows tooltip 16, so a later resume shows nothing
     * for it.
     */
    public static boolean showPalettesMore;
    View root;

    @Override
    public void onResume() {
        super.onResume();
        getActivity().invalidateOptionsMenu();
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && Tutorial.tutorialInProgress) {
            // Only steps 8 and 11 trigger a tooltip here; any other step leaves the tutorial as it
            // is.
            if (MainActivity.tooltipNow == 8) {
                mainActivity.tutorial.showTooltip(9);
            } else if (MainActivity.tooltipNow == 11) {
                mainActivity.tutorial.showTooltip(10);
            }
        } else if (mainActivity != null) {
            //tutorial is not in progress
            if (showPalettesMore) {
                showPalettesMore = false;
                mainActivity.tutorial.showTooltip(16);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_palettes, container, false);

        // The pages belong to this fragment's child manager, so a new visit builds them anew.
        PagerAdapter adapter = new PagerAdapter(getContext(), getChildFragmentManager());
        ViewPager viewPager = root.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = root.findViewById(R.id.tabs);
        // Makes one tab per adapter page, taking titles from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        return root;
    }
}
