// Stand-in for the FancyShowCaseView library's inflate callback, used by Tutorial.
package me.toptas.fancyshowcase;

import android.view.View;

/** Receives the custom card view right after it has been inflated into the overlay. */
public interface OnViewInflateListener {
    void onViewInflated(View view);
}
