package com.pritetia.phototopixels.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritetia.phototopixels.MainActivity;
import com.pritetia.phototopixels.R;

public class AboutFragment extends Fragment {
    /**
     * Starts true so the auto-scroll below runs; the first touch on the ScrollView sets it false,
     * which stops the loop for the rest of this view's life.
     */
    boolean scrolling=true;
    /** Runs the auto-scroll; its posts go when the view is destroyed. */
    final Handler timerHandler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        try {
            // The version name is appended to the app_version string. If the package lookup fails,
            // the version line is hidden instead of showing a partial label.
            PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            ((TextView) view.findViewById(R.id.text_view_app_version)).setText(getString(R.string.app_version)+pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            view.findViewById(R.id.text_view_app_version).setVisibility(View.GONE);
            e.printStackTrace();
        }

        view.findViewById(R.id.fl_btn_open_pritetia_site).setOnClickListener(e->{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example")));
        });
        view.findViewById(R.id.fl_btn_open_phototopixels_site).setOnClickListener(e->{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/p/phototopixels")));
        });
        view.findViewById(R.id.fl_btn_open_privacy_policy).setOnClickListener(e->{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/p/phototopixels/privacy-policy")));
        });


        ScrollView scrollView = view.findViewById(R.id.scroll_view_in_about);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN is consumed. Every other event returns false and goes on to the
                // ScrollView's normal handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrolling = false;
                    return true;
                }
                return false;
            }

        });
        // Scrolls 2 px and reposts itself 5 ms later while scrolling is true. At the nominal rate
        // that is 2 px per 5 ms, about 400 px a second. Once the flag is cleared, the step already
        // running finishes and the loop stops; leaving the screen stops it too.
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollBy(0, 2);
                if (scrolling) {
                    timerHandler.postDelayed(this, 5);
                }
            }
        };
        timerHandler.post(timerRunnable);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the auto-scroll with the view it scrolls.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.fragmentNow=MainActivity.FragmentNow.AboutFragment;
        getActivity().invalidateOptionsMenu();

    }
}
