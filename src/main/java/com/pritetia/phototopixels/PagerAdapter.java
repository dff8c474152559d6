/*
 * Supplies the palettes screen's pager with a new fragment for each tab and a localised title for
 * each.
 */
package com.pritetia.phototopixels;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pritetia.phototopixels.fragments.MoreFrag;
import com.pritetia.phototopixels.fragments.SavedFrag;

/**
 * The two tabs of the palettes screen: the saved palettes first, the daily web palettes second.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    public PagerAdapter(Context context, FragmentManager fm) {
        // With this behaviour only the visible tab's fragment is resumed; the other stops at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the web tab; the pager asks only for 0 and 1, as
        // getCount is 2.
        return position == 0 ? new SavedFrag() : new MoreFrag();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.tab_saved : R.string.tab_more);
    }
}
