/*
 * Runs a paged walkthrough of the app by laying a FancyShowCaseView card over one view at a time,
 * each card with close, back and next buttons. showTooltip(n) is the entry point. Steps 0 and 7
 * build their card at once, and so do steps 1 to 6 when their button already lies inside the
 * horizontal bar's visible range. Otherwise a short-lived thread sleeps and posts message codes to
 * the handler, which scrolls the bar or builds the card on the handler's thread. Card buttons move
 * between steps by calling showTooltip again, or by clicking app views or opening the drawer
 * without changing step. Cards live in the static fscArray and are found there at click time; each
 * call also records its number in MainActivity.tooltipNow, and number 100 shows an offer to start
 * and saves a preference that it was shown.
 */
package com.pritetia.phototopixels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pritetia.phototopixels.fragments.HomeFragment;
import com.pritetia.phototopixels.recyclerview.PalettesSavedRecyclerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import me.toptas.fancyshowcase.FancyShowCaseView;

/**
 * Each instance is tied to one Activity, and every view, string and preference lookup goes through
 * it. Steps reach views on several screens: the main screen's scroll bar and toolbar, the drawer,
 * the saved-palettes list and the edit-palette toolbar and list. A step only works if its views
 * exist in that Activity's tree when its card is built; otherwise findViewById returns null and
 * the next call on the view throws NullPointerException.
 */
public class Tutorial {

    /**
     * Source of every findViewById, getString and getSharedPreferences call here. Step 13 also
     * casts it to EditPaletteActivity, so that step throws ClassCastException if the Tutorial was
     * built with any other Activity.
     */
    Activity activity;
    /**
     * Not set in the constructor; showTooltip assigns it on every call before anything else.
     * Handler messages 1 to 6 and isViewVisible read it, and those messages are sent only from
     * showTooltip, so it has been looked up before they run.
     */
    HorizontalScrollView scrollView;

    /**
     * Set true only by the Yes button of the step-100 offer card. The close buttons, the step-15
     * Ready button, the step-16 OK button and the offer's No button set it false. Nothing in this
     * class reads it; it is static, so all instances share one value.
     */
    public static boolean tutorialInProgress = false;

    /**
     * Slot i holds the card of step i. Each card's buttons call hide() on whatever sits in their
     * slot at click time, so rebuilding a step replaces the card that older listeners would hide.
     * Slot 16 is shared by the step-16 tab card and the card that offers the tutorial, so building
     * one replaces the other. The list is static, so it is shared by every Tutorial and holds on
     * to the last card built for each slot after the Activity that built it is gone; it never
     * holds more than those 17 slots.
     */
    public static ArrayList<FancyShowCaseView> fscArray = new ArrayList<>();

    /**
     * Only stores the Activity, so no view needs to exist yet. The handler field initializer runs
     * as part of construction and uses the no-argument Handler constructor, which binds to the
     * current thread's Looper. The Tutorial therefore has to be built on a thread that has one,
     * and because the card-building messages touch views, that thread must be the UI thread.
     */
    public Tutorial(Activity activity){
        this.activity = activity;
        // Appends nulls so that indices 0 to 16 exist before any set() call, because
        // ArrayList.set throws IndexOutOfBoundsException for an index that was never added. The
        // list is static, so only the first Tutorial appends them; later ones find them there.
        for (int i=fscArray.size(); i<=16; i++){
            fscArray.add(null);
        }
    }

    /**
     * Processes the message codes posted by showTooltip's worker threads on the Looper of the
     * thread that built the Tutorial. Codes 1 to 6 scroll the horizontal bar to a button. Codes
     * 111, 222, 333, 444, 555 and 666 build the cards for steps 1 to 6 once that scroll has had
     * time to run. Codes 8 to 16 build the later steps' cards. Any other code, 7 included, matches
     * no case and does nothing. Every case returns, so no case falls into the next.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Out-array shared by all cases: getLocationOnScreen and getLocationInWindow write x
            // into index 0 and y into index 1. A new array is made per message, so values never
            // leak between messages.
            int[] locationForScroll = new int[2];
            View view;
            switch (msg.what) {
                //Scroll to the block size button
                case 1:{
                    // Looked up again here because a message carries only its code, not the view.
                    // If the id is not in the current layout the lookup gives null and the
                    // following call throws.
                    view = activity.findViewById(R.id.scroll_btn_block_size);
                    view.getLocationOnScreen(locationForScroll);
                    // smoothScrollTo animates toward a target scroll offset in the bar's content
                    // coordinates. getX is the button's left edge inside its parent, so when that
                    // parent is the bar's content, a button at x = 640 makes the bar scroll until
                    // 640 px of content lie left of the visible edge. Near the end of the bar the
                    // offset is capped at the largest scroll, so the button may stop short of the
                    // left edge.
                    scrollView.smoothScrollTo((int) view.getX(), 0);
                    // Returning at once leaves the card for message 111, which showTooltip(1)
                    // sends about 300 ms after this one.
                    return;
                }
                //Scroll to the palettes button
                case 2:{
                    // Sent by showTooltip(2) when the palettes button is not fully inside the
                    // visible range; message 222 follows and builds the card.
                    view = activity.findViewById(R.id.scroll_btn_palettes);
                    view.getLocationOnScreen(locationForScroll);
                    scrollView.smoothScrollTo((int) view.getX(), 0);
                    return;
                }
                //Scroll to the RGB customization button
                case 3:{
                    // Sent by showTooltip(3); message 333 follows about 300 ms later and reads the
                    // button's position after this scroll.
                    view = activity.findViewById(R.id.scroll_btn_rgb_customization);
                    view.getLocationOnScreen(locationForScroll);
                    scrollView.smoothScrollTo((int) view.getX(), 0);
                    return;
                }
                //Scroll to the save button
                case 4:{
                    // Sent by showTooltip(4); the save button is brought toward the left edge
                    // before message 444 builds its card.
                    view = activity.findViewById(R.id.scroll_btn_save);
                    view.getLocationOnScreen(locationForScroll);
                    scrollView.smoothScrollTo((int) view.getX(), 0);
                    return;
                }
                //Scroll to the share button
                case 5:{
                    // Sent by showTooltip(5); message 555 then builds the share card from the
                    // scrolled position.
                    view = activity.findViewById(R.id.scroll_btn_share);
                    view.getLocationOnScreen(locationForScroll);
                    scrollView.smoothScrollTo((int) view.getX(), 0);
                    return;
                }
                //Scroll to the select image button
                case 6:{
                    // Sent by showTooltip(6); message 666 follows. Scrolling toward this button
                    // can move earlier buttons out of view, which is why going back re-checks
                    // visibility.
                    view = activity.findViewById(R.id.scroll_btn_select_image);
                    view.getLocationOnScreen(locationForScroll);
                    scrollView.smoothScrollTo((int) view.getX(), 0);
                    return;
                }
                //Block size
                case 111:{
                    // Reached about 400 ms after showTooltip(1): 100 ms before message 1 and 300
                    // ms more before this one. The card is built here rather than in showTooltip
                    // so the button's position is read after the smooth scroll has had time to
                    // move it. If the scroll is still running, the rect is taken from wherever the
                    // button is at that moment.
                    view = activity.findViewById(R.id.scroll_btn_block_size);
                    // Raw window coordinates are used without subtracting the content view's top,
                    // as steps 1 to 10 all do; steps 11, 12, 13, 14 and 16 do subtract it.
                    view.getLocationInWindow(locationForScroll);
                    int left = locationForScroll[0];
                    int top = locationForScroll[1];
                    // Build a regular FancyShowCaseView
                    fscArray.set(1,
                            new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_center, view1 -> {
                                // Close clears the flag and hides this card.
                                // MainActivity.tooltipNow is not reset, so it keeps the step last
                                // passed to showTooltip.
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(1).hide();
                                    }
                                });
                                // Back is only disabled, not hidden, so step 1 shows no way back
                                // to step 0. The card built by showTooltip(1) does the same.
                                Button btnBack = view1.findViewById(R.id.btn_tutorial_back);
                                btnBack.setEnabled(false);
                                // Hides before calling showTooltip(2) so the two cards are not on
                                // screen together. showTooltip(2) then shows step 2 at once or
                                // goes through messages 2 and 222.
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(1).hide();
                                        showTooltip(2);
                                    }
                                });
                                ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 2));
                                ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_1_title));
                                ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_1_desc));
                            })
                            .build());
                    // show() is called on the instance just stored, which is also what this card's
                    // own buttons reach through the slot, unless another build of step 1
                    // overwrites the slot first.
                    fscArray.get(1).show();
                    return;
                }
                //Palettes
                case 222: {
                    // Built for code 222, which showTooltip(2) posts about 300 ms after the scroll
                    // message 2.
                    view = activity.findViewById(R.id.scroll_btn_palettes);
                    view.getLocationInWindow(locationForScroll);
                    int left = locationForScroll[0];
                    int top = locationForScroll[1];
                    // Build a regular FancyShowCaseView
                    fscArray.set(2, new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_center, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(2).hide();
                                    }
                                });
                                // Back goes through showTooltip(1), which checks again whether the
                                // block size button is in view and may scroll the bar back left
                                // before building step 1.
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(2).hide();
                                        showTooltip(1);
                                    }
                                });
                                // Next moves to step 3 the same way; the step number passed is
                                // always this card's step plus one.
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(2).hide();
                                        showTooltip(3);
                                    }
                                });
                                ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 3));
                                ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_2_title));
                                ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_2_desc));
                            })
                            .build());
                    // Shown right after being stored, so slot 2 and the card on screen are the
                    // same object.
                    fscArray.get(2).show();
                    return;
                }
                //RGB Customization
                case 333: {
                    // Built for code 333 after message 3 has scrolled the bar toward the RGB
                    // customization button.
                    view = activity.findViewById(R.id.scroll_btn_rgb_customization);
                    view.getLocationInWindow(locationForScroll);
                    int left = locationForScroll[0];
                    int top = locationForScroll[1];
                    // Build a regular FancyShowCaseView
                    fscArray.set(3,
                            new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_center, view1 -> {
                                // Close behaves the same in every step: clear the flag, hide the
                                // card stored in this step's slot.
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(3).hide();
                                    }
                                });
                                // Back rebuilds step 2, which may itself scroll and delay by about
                                // 400 ms before its card appears.
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(3).hide();
                                        showTooltip(2);
                                    }
                                });
                                // Next hands over to showTooltip(4).
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(3).hide();
                                        showTooltip(4);
                                    }
                                });
                                ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 4));
                                ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_3_title));
                                ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_3_desc));
                            })
                            .build());
                    // The page label is the step plus one, because step 0 is page 1; this card,
                    // step 3, shows page 4.
                    fscArray.get(3).show();
                    return;
                }
                //Save
                case 444: {
                    // Built for code 444 once message 4 has moved the save button toward the left
                    // of the bar.
                    view = activity.findViewById(R.id.scroll_btn_save);
                    view.getLocationInWindow(locationForScroll);
                    int left = locationForScroll[0];
                    int top = locationForScroll[1];
                    // Build a regular FancyShowCaseView
                    fscArray.set(4, new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_center, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(4).hide();
                                    }
                                });
                                // Back goes to step 3 and Next to step 5, both through showTooltip
                                // so their own visibility check runs.
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(4).hide();
                                        showTooltip(3);
                                    }
                                });
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(4).hide();
                                        showTooltip(5);
                                    }
                                });
                                ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 5));
                                ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_4_title));
                                ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_4_desc));
                            })
                            .build());
                    // Same pattern as the other scroll-bar steps: store the card, then show it.
                    fscArray.get(4).show();
                    return;
                }
                //Share
                case 555: {
                    // Built for code 555 after message 5 has scrolled toward the share button.
                    view = activity.findViewById(R.id.scroll_btn_share);
                    view.getLocationInWindow(locationForScroll);
                    int left = locationForScroll[0];
                    int top = locationForScroll[1];
                    // Build a regular FancyShowCaseView
                    fscArray.set(5,
                            new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_center, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(5).hide();
                                    }
                                });
                                // Back rebuilds step 4; Next, below, goes to step 5's successor,
                                // step 6.
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(5).hide();
                                        showTooltip(4);
                                    }
                                });
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(5).hide();
                                        showTooltip(6);
                                    }
                                });
                                ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 6));
                                ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_5_title));
                                ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_5_desc));
                            })
                            .build());
                    // Shown at once; the delay before this message already covered the scroll.
                    fscArray.get(5).show();
                    return;
                }
                //Select another file
                case 666: {
                    // Built for code 666, the last of the scroll-bar steps.
                    view = activity.findViewById(R.id.scroll_btn_select_image);
                    view.getLocationInWindow(locationForScroll);
                    int left = locationForScroll[0];
                    int top = locationForScroll[1];
                    // Build a regular FancyShowCaseView
                    fscArray.set(6,
                            new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_center, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(6).hide();
                                    }
                                });
                                // Back returns to step 5 through showTooltip(5).
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(6).hide();
                                        showTooltip(5);
                                    }
                                });
                                // Next calls showTooltip(7), which targets the main toolbar and
                                // builds its card at once without any visibility check or
                                // scrolling.
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(6).hide();
                                        showTooltip(7);
                                    }
                                });
                                ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 7));
                                ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_6_title));
                                ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_6_desc));
                            })
                            .build());
                    // After this, the remaining steps are built from codes 8 to 16.
                    fscArray.get(6).show();
                    return;
                }
                //NavDrawer - Palettes
                case 8:{
                    // Posted by showTooltip(8) from a thread that does not sleep, so the drawer
                    // item must already be laid out when this runs; a null lookup throws at
                    // getLocationInWindow.
                    view = activity.findViewById(R.id.nav_palettes);
                    view.getLocationInWindow(locationForScroll);
                    int left = locationForScroll[0];
                    int top = locationForScroll[1];
                    // Build a regular FancyShowCaseView
                    fscArray.set(8, new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_bottom, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(8).hide();
                                    }
                                });
                                // Back clicks the home drawer item and then rebuilds step 7 on
                                // whatever screen that click leaves. It does not close the drawer
                                // itself.
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(8).hide();
                                        activity.findViewById(R.id.nav_home).performClick();
                                        showTooltip(7);
                                    }
                                });
                                // Next only hides the card and clicks the palettes drawer item. It
                                // does not call showTooltip(9), so MainActivity.tooltipNow stays 8
                                // after this click.
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(8).hide();
                                        activity.findViewById(R.id.nav_palettes).performClick();
                                    }
                                });
                                ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 9));
                                ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_8_title));
                                ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_8_desc));
                            })
                            .build());
                    // Shown directly; a second message 8 before a close would replace slot 8 and
                    // leave the first card without a slot entry.
                    fscArray.get(8).show();

                    return;
                }
                //Clicked on PalettesSaved
                case 9: {
                    // btn_add_palette is looked up in the Activity's own tree about 200 ms after
                    // showTooltip(9) was called, so that screen's views must exist by then.
                    view = activity.findViewById(R.id.btn_add_palette);
                    view.getLocationInWindow(locationForScroll);
                    int left = locationForScroll[0];
                    int top = locationForScroll[1];
                    // Build a regular FancyShowCaseView
                    fscArray.set(9, new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(left + view.getWidth() / 2, top + view.getHeight() / 2, view.getWidth(), view.getHeight())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_center, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(9).hide();
                                    }
                                });
                                // Back reopens the drawer instead of calling showTooltip(8), so
                                // the step-8 card is not rebuilt from here and tooltipNow stays 9.
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(9).hide();
                                        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).open();

                                    }
                                });
                                // Next calls showTooltip(10), which sleeps 200 ms and then reaches
                                // message 10.
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(9).hide();
                                        showTooltip(10);

                                    }
                                });
                                ((TextView) view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 10));
                                ((TextView) view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_9_title));
                                ((TextView) view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_9_desc));
                            })
                            .build());
                    // Shown right away; this card uses the centre layout while its neighbours,
                    // steps 8 and 10, use the bottom one.
                    fscArray.get(9).show();

                    return;
                }
                //Clicked Add Palette
                case 10: {

                    // Stores the saved-palettes list in HomeFragment's static field, which the
                    // Next button below reads again when clicked. getChildAt(0) is the first row
                    // currently attached, which need not be adapter position 0. With no row laid
                    // out, the handler returns without a card, as step 13 does.
                    HomeFragment.mRecyclerView = activity.findViewById(R.id.recycler_view_in_palettes_saved);

                    // getChildAt(0) returns null when no row is attached, for example when no
                    // palette is saved; that case returns before anything is built.
                    view = HomeFragment.mRecyclerView.getChildAt(0);
                    if (view == null) {
                        return;
                    }
                    view.getLocationInWindow(locationForScroll);
                    int left = locationForScroll[0];
                    int top = locationForScroll[1];

                    // The first row's raw window position gives the rect. For a row at (0, 420)
                    // sized 1080 by 180 the centre is (540, 510).
                    fscArray.set(10, new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(left + view.getWidth() / 2, top + view.getHeight() / 2, view.getWidth(), view.getHeight())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_bottom, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(10).hide();
                                    }
                                });
                                // Back rebuilds step 9 through showTooltip(9), with its 200 ms
                                // delay.
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(10).hide();
                                        showTooltip(9);
                                    }
                                });
                                // Next reads getChildAt(0) again at click time rather than reusing
                                // the focused view, so it clicks whichever row is first attached
                                // then. The cast requires that row's holder to be an
                                // ExampleViewHolder. It does not call showTooltip(11), so the step
                                // number does not change here.
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(10).hide();
                                        ((PalettesSavedRecyclerAdapter.ExampleViewHolder) HomeFragment.mRecyclerView.getChildViewHolder(HomeFragment.mRecyclerView.getChildAt(0))).foregroundLayout.performClick();
                                    }
                                });
                                ((TextView) view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 11));
                                ((TextView) view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_10_title));
                                ((TextView) view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_10_desc));
                            })
                            .build());
                    // Slot 10 is written only when a row exists, so after an early return the slot
                    // keeps whatever card it held before.
                    fscArray.get(10).show();

                    return;
                }
                //Clicked on name
                case 11: {
                    // getViewRect subtracts the content view's top from the window position, so
                    // the rect is relative to the content area. With the field at window y = 500
                    // and the content view at y = 66, the rect's top is 434.
                    view = activity.findViewById(R.id.text_input_layout_palette_name_for_tutorial);
                    Rect rect = getViewRect(view);
                    // Build a regular FancyShowCaseView
                    fscArray.set(11, new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(rect.left + rect.width() / 2,
                                    rect.top + rect.height() / 2, rect.width(), rect.height())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_bottom, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(11).hide();
                                    }
                                });
                                // Back clicks the edit-palette toolbar's child at index 1, chosen
                                // by position, instead of calling showTooltip(10). A toolbar with
                                // fewer than two children gives null and the click throws.
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(11).hide();
                                        ((Toolbar) activity.findViewById(R.id.edit_palette_toolbar)).getChildAt(1).performClick();
                                    }
                                });
                                // Next calls showTooltip(12), which sleeps 200 ms before message
                                // 12 builds the next card.
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(11).hide();
                                        showTooltip(12);

                                    }
                                });
                                ((TextView) view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 12));
                                ((TextView) view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_11_title));
                                ((TextView) view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_11_desc));
                            })
                            .build());
                    // Shown immediately after being stored in slot 11.
                    fscArray.get(11).show();


                    return;
                }
                //Clicked on "Add Color"
                case 12: {
                    // The add-color button is looked up by id in the Activity, so this step needs
                    // the screen that holds it to be current.
                    view = activity.findViewById(R.id.btn_add_color);
                    view.getLocationInWindow(locationForScroll);
                    // Same arithmetic as getViewRect, written out. A button at window (900, 1700)
                    // sized 120 by 120 gives the rect (900, 1700, 1020, 1820).
                    Rect rect = new Rect(locationForScroll[0],
                            locationForScroll[1],
                            locationForScroll[0] + view.getWidth(),
                            locationForScroll[1] + view.getHeight());
                    // locationForScroll is reused for the content view's window position. Only its
                    // y is applied, so x stays in window coordinates. With the content view at y =
                    // 66, the example rect becomes (900, 1634, 1020, 1754).
                    view.getRootView().findViewById(android.R.id.content).getLocationInWindow(locationForScroll);
                    rect.offset(0, -locationForScroll[1]);

                    // Build a regular FancyShowCaseView
                    fscArray.set(12, new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(rect.left + rect.width() / 2,
                                    rect.top + rect.height() / 2, rect.width(), rect.height())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_bottom, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(12).hide();
                                    }
                                });
                                // Back rebuilds step 11 through showTooltip(11), so it waits 200
                                // ms and looks the name field up again.
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(12).hide();
                                        showTooltip(11);
                                    }
                                });
                                // Next moves to step 13, which needs at least one attached row in
                                // EditPaletteActivity's list.
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(12).hide();
                                        showTooltip(13);

                                    }
                                });
                                ((TextView) view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 13));
                                ((TextView) view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_12_title));
                                ((TextView) view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_12_desc));
                            })
                            .build());
                    // Shown directly once stored.
                    fscArray.get(12).show();

                    return;
                }
                //Click on elem in RV
                case 13: {
                    // The cast to EditPaletteActivity gives access to its list; any other Activity
                    // throws ClassCastException here. With no attached row, the handler returns
                    // without storing or showing a card, so slot 13 keeps its previous value and
                    // tooltipNow already reads 13.
                    if(((EditPaletteActivity)activity).mRecyclerView.getChildAt(0) == null){
                        return;
                    }
                    // The first attached row, which need not be adapter position 0 when the list
                    // is scrolled.
                    view = ((EditPaletteActivity)activity).mRecyclerView.getChildAt(0);
                    view.getLocationInWindow(locationForScroll);
                    Rect rect = new Rect(locationForScroll[0],
                            locationForScroll[1],
                            locationForScroll[0] + view.getWidth(),
                            locationForScroll[1] + view.getHeight());
                    // Subtracts the content view's top as in step 12, so a row at window y = 400
                    // with content at y = 66 is drawn from y = 334.
                    view.getRootView().findViewById(android.R.id.content).getLocationInWindow(locationForScroll);
                    rect.offset(0, -locationForScroll[1]);

                    // Build a regular FancyShowCaseView
                    fscArray.set(13, new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(rect.left + rect.width() / 2,
                                    rect.top + rect.height() / 2, rect.width(), rect.height())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_bottom, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(13).hide();
                                    }
                                });
                                // Back rebuilds step 12; Next, below, moves to step 14.
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(13).hide();
                                        showTooltip(12);
                                    }
                                });
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(13).hide();
                                        showTooltip(14);

                                    }
                                });
                                ((TextView) view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 14));
                                ((TextView) view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_13_title));
                                ((TextView) view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_13_desc));
                            })
                            .build());
                    // Shown right after being stored in slot 13.
                    fscArray.get(13).show();

                    return;
                }
                //Toolbar delete btn
                case 14: {
                    // Reaches the delete item through the toolbar's child at index 2 and then by
                    // id inside it. A toolbar with fewer than three children, or no nav_delete
                    // inside the third, ends in a NullPointerException.
                    view = ((Toolbar) activity.findViewById(R.id.edit_palette_toolbar)).getChildAt(2).findViewById(R.id.nav_delete);
                    view.getLocationInWindow(locationForScroll);
                    Rect rect = new Rect(locationForScroll[0],
                            locationForScroll[1],
                            locationForScroll[0] + view.getWidth(),
                            locationForScroll[1] + view.getHeight());
                    // Same content-view offset as steps 12 and 13: only the y of the rect moves.
                    view.getRootView().findViewById(android.R.id.content).getLocationInWindow(locationForScroll);
                    rect.offset(0, -locationForScroll[1]);

                    // Build a regular FancyShowCaseView
                    fscArray.set(14, new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(rect.left + rect.width() / 2,
                                    rect.top + rect.height() / 2, rect.width(), rect.height())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_center, view1 -> {
                                // This card returns to the centre layout although its neighbours
                                // use the bottom one.
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(14).hide();
                                    }
                                });
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(14).hide();
                                        showTooltip(13);
                                    }
                                });
                                // Next calls showTooltip(15), whose card has no focused view.
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(14).hide();
                                        showTooltip(15);

                                    }
                                });
                                ((TextView) view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 15));
                                ((TextView) view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_14_title));
                                ((TextView) view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_14_desc));
                            })
                            .build());
                    // Shown immediately; the step number was set when showTooltip(14) ran, 200 ms
                    // earlier.
                    fscArray.get(14).show();

                    return;
                }
                //Last page, without a focused view
                case 15: {
                    // Build a regular FancyShowCaseView
                    fscArray.set(15, new FancyShowCaseView.Builder(activity)
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_center, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(15).hide();
                                    }
                                });
                                // Back rebuilds step 14, which looks the toolbar up again.
                                view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(15).hide();
                                        showTooltip(14);
                                    }
                                });
                                // Next is relabelled and ends the tutorial the same way the close
                                // button does. Nothing here reaches step 16, which has to be
                                // started by its own showTooltip(16) call.
                                Button btnNext = view1.findViewById(R.id.btn_tutorial_next);
                                btnNext.setText(R.string.ready);
                                btnNext.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(15).hide();
                                    }
                                });
                                ((TextView) view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 16));
                                ((TextView) view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_15_title));
                                ((TextView) view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_15_desc));
                            })
                            .build());
                    // Last numbered page: the label reads page 16.
                    fscArray.get(15).show();

                    return;
                }
                //TabLayout - second tab
                case 16: {
                    // getTabAt(1) is the second tab. TabLayout returns null for an index out of
                    // range, so with fewer than two tabs the .view access throws
                    // NullPointerException.
                    TabLayout tabLayout = activity.findViewById(R.id.tabs);
                    view = tabLayout.getTabAt(1).view;
                    // The tab's rect relative to the content view, computed the same way as for
                    // step 11.
                    Rect rect = getViewRect(view);
                    // Build a regular FancyShowCaseView
                    fscArray.set(16, new FancyShowCaseView.Builder(activity)
                            .focusOn(tabLayout)
                            .focusRectAtPosition(rect.left + rect.width() / 2,
                                    rect.top + rect.height() / 2, rect.width(), rect.height())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_center, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(16).hide();
                                    }
                                });
                                // Back is removed with GONE, unlike step 1 where it is only
                                // disabled, and the page label is hidden below. This card
                                // therefore stands outside the numbered sequence.
                                view1.findViewById(R.id.btn_tutorial_back).setVisibility(View.GONE);
                                Button btnNext = view1.findViewById(R.id.btn_tutorial_next);
                                btnNext.setText(R.string.ok);
                                // OK ends the tutorial exactly as close does; neither moves to
                                // another step.
                                btnNext.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(16).hide();
                                    }
                                });
                                view1.findViewById(R.id.text_tutorial_page).setVisibility(View.GONE);
                                ((TextView) view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_16_title));
                                ((TextView) view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_16_desc));
                            })
                            .build());
                    // Stored in slot 16 just before being shown, so a later offer card replaces it
                    // there.
                    fscArray.get(16).show();

                    return;
                }

            }
        }
    };

    //Functions
    public void showTooltip(int tooltipNumber){
        //Get current position of the scroll view(left part)
        scrollView = activity.findViewById(R.id.scroll_view_in_st_main);
        // Separate from the handler's array. Each branch below reads positions into it with
        // getLocationInWindow.
        int[] locationForScroll = new int[2];

        // 100 selects the offer card, and every other number goes to the switch. A number with no
        // case, such as 17 or -1, builds nothing but still reaches the tooltipNow assignment at
        // the end.
        if(tooltipNumber != 100){
            // Steps 0 and 7 build their cards directly. Steps 1 to 6 build directly only when
            // their button is fully in view, and otherwise scroll first. Steps 8 to 16 each go
            // through a worker thread and the handler.
            switch(tooltipNumber){
                //First entrance to the app
                case 0:{
                    // The first target is the select-image button. This card is the only one built
                    // without exitAnimation(null), so it keeps whatever exit animation the builder
                    // uses by default.
                    View view = activity.findViewById(R.id.btn_select_image_base);
                    view.getLocationInWindow(locationForScroll);
                    int left = locationForScroll[0];
                    int top = locationForScroll[1];
                    // Build a regular FancyShowCaseView
                    fscArray.set(0, new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .customView(R.layout.tutorial_card_bottom, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        // The listeners in this method capture tooltipNumber. In each
                                        // case it equals the case label, so get(tooltipNumber) reads
                                        // the slot set just above.
                                        fscArray.get(tooltipNumber).hide();
                                    }
                                });
                                // Back is disabled on page 1 because there is no earlier step.
                                Button btnBack = view1.findViewById(R.id.btn_tutorial_back);
                                btnBack.setEnabled(false);
                                // Next clicks the select-image button before hiding the card.
                                // Nothing in this card calls showTooltip(1), so tooltipNow stays 0
                                // after the click.
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        activity.findViewById(R.id.btn_select_image_base).performClick();
                                        fscArray.get(tooltipNumber).hide();
                                    }
                                });
                                ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 1));
                                ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_0_title));
                                ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_0_desc));
                            })
                            .build());
                    // The slot is read back with a literal 0, which equals tooltipNumber in this
                    // case.
                    fscArray.get(0).show();
                    break;
                }
                //Start tutorial
                case 1:{
                    //If scrollBtn is visible
                    if (isViewVisible(activity.findViewById(R.id.scroll_btn_block_size))) {
                        // Reached only when isViewVisible found the button strictly inside the
                        // bar's visible range, so the window position read now needs no scroll.
                        View view = activity.findViewById(R.id.scroll_btn_block_size);
                        view.getLocationInWindow(locationForScroll);
                        int left = locationForScroll[0];
                        int top = locationForScroll[1];
                        // Build a regular FancyShowCaseView
                        fscArray.set(tooltipNumber, new FancyShowCaseView.Builder(activity)
                                .focusOn(view)
                                .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                                .roundRectRadius(6)
                                .fitSystemWindows(true)
                                .closeOnTouch(false)
                                .exitAnimation(null)
                                .customView(R.layout.tutorial_card_center, view1 -> {
                                    view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            tutorialInProgress = false;
                                            fscArray.get(tooltipNumber).hide();
                                        }
                                    });
                                    // Disabled as on the message-111 card, so the two ways of
                                    // building step 1 look alike.
                                    Button btnBack = view1.findViewById(R.id.btn_tutorial_back);
                                    btnBack.setEnabled(false);
                                    // tooltipNumber + 1 is 2, so Next continues to the palettes
                                    // step.
                                    view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            showTooltip(tooltipNumber+1);
                                        }
                                    });
                                    ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 2));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_1_title));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_1_desc));
                                })
                                .build());
                        fscArray.get(tooltipNumber).show();
                    } else {
                        //Scroll to the button first, then show the tooltip
                        Thread myThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The worker thread only sleeps and posts, and the views are
                                // touched on the handler's thread. Timeline: message 1 at about
                                // 100 ms starts the scroll, and message 111 at about 400 ms builds
                                // the card after 300 ms of scrolling.
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    // An interrupt only cuts the sleep short; the message below is
                                    // still sent.
                                    e.printStackTrace();
                                }
                                // tooltipNumber is 1, which the handler treats as the scroll code
                                // for the block size button.
                                handler.sendEmptyMessage(tooltipNumber);
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // 111 is the handler code that builds step 1's card.
                                handler.sendEmptyMessage(111);
                            }
                        });
                        // showTooltip returns right after start(), so MainActivity.tooltipNow is
                        // set to 1 before this card exists.
                        myThread.start();
                    }
                    break;
                }
                //Palettes
                case 2:{
                    //If scrollBtn is visible
                    if(isViewVisible(activity.findViewById(R.id.scroll_btn_palettes))) {
                        // Same test for the palettes button. A button at x = 900 and 200 wide ends
                        // at 1100, which is outside a 1080-wide view scrolled to 0, so that case
                        // takes the scroll path.
                        View view = activity.findViewById(R.id.scroll_btn_palettes);
                        view.getLocationInWindow(locationForScroll);
                        int left = locationForScroll[0];
                        int top = locationForScroll[1];
                        // Build a regular FancyShowCaseView
                        fscArray.set(tooltipNumber, new FancyShowCaseView.Builder(activity)
                                .focusOn(view)
                                .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                                .roundRectRadius(6)
                                .fitSystemWindows(true)
                                .closeOnTouch(false)
                                .exitAnimation(null)
                                .customView(R.layout.tutorial_card_center, view1 -> {
                                    view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            tutorialInProgress = false;
                                            fscArray.get(tooltipNumber).hide();
                                        }
                                    });
                                    // Back rebuilds step 1 with tooltipNumber - 1, which is 1
                                    // here.
                                    view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            showTooltip(tooltipNumber-1);
                                        }
                                    });
                                    // Next goes to step 3 with tooltipNumber + 1.
                                    view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            showTooltip(tooltipNumber+1);
                                        }
                                    });
                                    ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 3));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_2_title));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_2_desc));
                                })
                                .build());
                        fscArray.get(tooltipNumber).show();
                    } else {
                        // Posts 2 to scroll and then 222 to build, with the same 100 ms and 300 ms
                        // sleeps as step 1.
                        Thread myThread2 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // tooltipNumber doubles as the scroll code, so for steps 1 to 6
                                // the step and the scroll message share a number.
                                handler.sendEmptyMessage(tooltipNumber);
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(222);
                            }
                        });
                        myThread2.start();
                    }
                    break;
                }
                //RGB Customization
                case 3:{
                    //If scrollBtn is visible
                    if(isViewVisible(activity.findViewById(R.id.scroll_btn_rgb_customization))) {
                        // The RGB customization button is built directly only when it is fully in
                        // view.
                        View view = activity.findViewById(R.id.scroll_btn_rgb_customization);
                        view.getLocationInWindow(locationForScroll);
                        int left = locationForScroll[0];
                        int top = locationForScroll[1];
                        // Build a regular FancyShowCaseView
                        fscArray.set(tooltipNumber, new FancyShowCaseView.Builder(activity)
                                .focusOn(view)
                                .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                                .roundRectRadius(6)
                                .fitSystemWindows(true)
                                .closeOnTouch(false)
                                .exitAnimation(null)
                                .customView(R.layout.tutorial_card_center, view1 -> {
                                    view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            tutorialInProgress = false;
                                            fscArray.get(tooltipNumber).hide();
                                        }
                                    });
                                    view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            // Back rebuilds step 2, which does its own visibility
                                            // check.
                                            showTooltip(tooltipNumber-1);
                                        }
                                    });
                                    view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            showTooltip(tooltipNumber+1);
                                        }
                                    });
                                    ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 4));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_3_title));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_3_desc));
                                })
                                .build());
                        fscArray.get(tooltipNumber).show();
                    } else {
                        // Posts 3 and then 333 with the same timing as the earlier scroll-bar
                        // steps.
                        Thread myThread3 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(tooltipNumber);
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // 333 is the build code for step 3.
                                handler.sendEmptyMessage(333);
                            }
                        });
                        myThread3.start();
                    }
                    break;
                }
                //Save
                case 4: {
                    //If scrollBtn is visible
                    if(isViewVisible(activity.findViewById(R.id.scroll_btn_save))) {
                        // The save button is built directly only when it is fully in view.
                        View view = activity.findViewById(R.id.scroll_btn_save);
                        view.getLocationInWindow(locationForScroll);
                        int left = locationForScroll[0];
                        int top = locationForScroll[1];
                        // Build a regular FancyShowCaseView
                        fscArray.set(tooltipNumber, new FancyShowCaseView.Builder(activity)
                                .focusOn(view)
                                .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                                .roundRectRadius(6)
                                .fitSystemWindows(true)
                                .closeOnTouch(false)
                                .exitAnimation(null)
                                .customView(R.layout.tutorial_card_center, view1 -> {
                                    view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            tutorialInProgress = false;
                                            fscArray.get(tooltipNumber).hide();
                                        }
                                    });
                                    view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            // Back goes to step 3; Next, below, goes to step 5.
                                            showTooltip(tooltipNumber-1);
                                        }
                                    });
                                    view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            showTooltip(tooltipNumber+1);
                                        }
                                    });
                                    ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 5));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_4_title));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_4_desc));
                                })
                                .build());
                        fscArray.get(tooltipNumber).show();
                    } else {
                        // Posts 4 and then 444.
                        Thread myThread4 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(tooltipNumber);
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(444);
                            }
                        });
                        myThread4.start();
                    }
                    break;
                }
                //Share
                case 5: {
                    //If scrollBtn is visible
                    if(isViewVisible(activity.findViewById(R.id.scroll_btn_share))) {
                        // The share button is built directly only when it is fully in view.
                        View view = activity.findViewById(R.id.scroll_btn_share);
                        view.getLocationInWindow(locationForScroll);
                        int left = locationForScroll[0];
                        int top = locationForScroll[1];
                        // Build a regular FancyShowCaseView
                        fscArray.set(tooltipNumber, new FancyShowCaseView.Builder(activity)
                                .focusOn(view)
                                .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                                .roundRectRadius(6)
                                .fitSystemWindows(true)
                                .closeOnTouch(false)
                                .exitAnimation(null)
                                .customView(R.layout.tutorial_card_center, view1 -> {
                                    view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            tutorialInProgress = false;
                                            fscArray.get(tooltipNumber).hide();
                                        }
                                    });
                                    view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            // Back goes to step 4; Next, below, goes to step 6.
                                            showTooltip(tooltipNumber-1);
                                        }
                                    });
                                    view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            showTooltip(tooltipNumber+1);
                                        }
                                    });
                                    ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 6));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_5_title));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_5_desc));
                                })
                                .build());
                        fscArray.get(tooltipNumber).show();
                    } else {
                        // Posts 5 and then 555.
                        Thread myThread5 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(tooltipNumber);
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(555);
                            }
                        });
                        myThread5.start();
                    }
                    break;
                }
                //Select
                case 6: {
                    //If scrollBtn is visible
                    if(isViewVisible(activity.findViewById(R.id.scroll_btn_select_image))) {
                        // The select-image button in the bar is built directly only when it is
                        // fully in view.
                        View view = activity.findViewById(R.id.scroll_btn_select_image);
                        view.getLocationInWindow(locationForScroll);
                        int left = locationForScroll[0];
                        int top = locationForScroll[1];
                        // Build a regular FancyShowCaseView
                        fscArray.set(tooltipNumber, new FancyShowCaseView.Builder(activity)
                                .focusOn(view)
                                .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                                .roundRectRadius(6)
                                .fitSystemWindows(true)
                                .closeOnTouch(false)
                                .exitAnimation(null)
                                .customView(R.layout.tutorial_card_center, view1 -> {
                                    view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            tutorialInProgress = false;
                                            fscArray.get(tooltipNumber).hide();
                                        }
                                    });
                                    view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            showTooltip(tooltipNumber-1);
                                        }
                                    });
                                    view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            // Next reaches step 7, which needs no scroll.
                                            showTooltip(tooltipNumber+1);
                                        }
                                    });
                                    ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 7));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_6_title));
                                    ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_6_desc));
                                })
                                .build());
                        fscArray.get(tooltipNumber).show();
                    } else {
                        // Posts 6 and then 666, the last scroll and build pair.
                        Thread myThread6 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(tooltipNumber);
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(666);
                            }
                        });
                        myThread6.start();
                    }
                    break;
                }
                //Menu
                case 7:{
                    // The target is the main toolbar's child at index 1, chosen by position rather
                    // than id. It is built without any delay because it does not sit in the scroll
                    // bar.
                    View view = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getChildAt(1);
                    view.getLocationInWindow(locationForScroll);
                    int left = locationForScroll[0];
                    int top = locationForScroll[1];
                    // Build a regular FancyShowCaseView
                    fscArray.set(tooltipNumber, new FancyShowCaseView.Builder(activity)
                            .focusOn(view)
                            .focusRectAtPosition(left +view.getWidth() / 2, top +view.getHeight() / 2, view.getWidth(), view.getHeight())
                            .roundRectRadius(6)
                            .fitSystemWindows(true)
                            .closeOnTouch(false)
                            .exitAnimation(null)
                            .customView(R.layout.tutorial_card_center, view1 -> {
                                view1.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        tutorialInProgress = false;
                                        fscArray.get(tooltipNumber).hide();
                                    }
                                });
                                // While btn_select_image_base is visible, Back is disabled and
                                // offers no way back to step 6. Otherwise Back rebuilds step 6
                                // with tooltipNumber - 1.
                                if(activity.findViewById(R.id.btn_select_image_base).getVisibility() == View.VISIBLE){
                                    Button btnBack = view1.findViewById(R.id.btn_tutorial_back);
                                    btnBack.setEnabled(false);
                                } else {
                                    view1.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            fscArray.get(tooltipNumber).hide();
                                            showTooltip(tooltipNumber-1);
                                        }
                                    });
                                }
                                // Next hides the card and opens the drawer but does not call
                                // showTooltip(8), so tooltipNow stays 7 until step 8 is started by
                                // another call.
                                view1.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        fscArray.get(tooltipNumber).hide();
                                        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
                                        drawer.open();
                                    }
                                });
                                ((TextView)view1.findViewById(R.id.text_tutorial_page)).setText(activity.getString(R.string.tutorial_page, 8));
                                ((TextView)view1.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_7_title));
                                ((TextView)view1.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_7_desc));
                            })
                            .build());
                    // Shown directly; the slot index is tooltipNumber, which is 7.
                    fscArray.get(tooltipNumber).show();

                    break;
                }
                //NavigationDrawer btn - Saved Palettes
                case 8: {
                    // No sleep here: the thread posts message 8 at once, so the handler builds the
                    // card on its next turn with the views as they are then.
                    Thread myThreadSavedPalettesTutorial = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(tooltipNumber);
                        }
                    });
                    myThreadSavedPalettesTutorial.start();

                    break;
                }
                //Saved Palettes
                case 9: {
                    // Sleeps 200 ms before posting, so the handler looks up btn_add_palette about
                    // 200 ms after this call. Cases 10 to 16 use the same delay.
                    Thread myThreadSavedPalettesTutorial = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(tooltipNumber);
                        }
                    });
                    myThreadSavedPalettesTutorial.start();

                    break;
                }
                //Saved Palettes
                case 10: {
                    // Message 10 looks for the first saved-palettes row; if none is attached by
                    // then, no card is shown.
                    Thread myThreadSavedPalettesTutorial = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(tooltipNumber);
                        }
                    });
                    myThreadSavedPalettesTutorial.start();

                    break;
                }
                //Edit palette
                case 11: {
                    // Message 11 reads the palette-name field's rect relative to the content view.
                    Thread myThreadSavedPalettesTutorial = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(tooltipNumber);
                        }
                    });
                    myThreadSavedPalettesTutorial.start();

                    break;
                }
                case 12: {
                    // Message 12 highlights the add-color button after the 200 ms wait.
                    Thread myThreadSavedPalettesTutorial = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(tooltipNumber);
                        }
                    });
                    myThreadSavedPalettesTutorial.start();

                    break;
                }
                case 13: {
                    // Message 13 casts the Activity to EditPaletteActivity and returns without a
                    // card if its list has no attached row.
                    Thread myThreadSavedPalettesTutorial = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(tooltipNumber);
                        }
                    });
                    myThreadSavedPalettesTutorial.start();

                    break;
                }
                case 14: {
                    // Message 14 finds the delete item inside the edit-palette toolbar.
                    Thread myThreadSavedPalettesTutorial = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(tooltipNumber);
                        }
                    });
                    myThreadSavedPalettesTutorial.start();

                    break;
                }
                case 15: {
                    // Message 15 builds the final page, which has no focused view.
                    Thread myThreadSavedPalettesTutorial = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(tooltipNumber);
                        }
                    });
                    myThreadSavedPalettesTutorial.start();

                    break;
                }
                case 16: {
                    // Message 16 highlights the second tab of the TabLayout; it is reached only by
                    // calling showTooltip(16).
                    Thread myThreadSavedPalettesTutorial = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(tooltipNumber);
                        }
                    });
                    myThreadSavedPalettesTutorial.start();

                    break;
                }
            }
        }
        //Offer to start the tutorial
        else {
            // Build a regular FancyShowCaseView
            fscArray.set(16, new FancyShowCaseView.Builder(activity)
                    .roundRectRadius(6)
                    .exitAnimation(null)
                    .fitSystemWindows(true)
                    .closeOnTouch(false)
                    .customView(R.layout.tutorial_card_center, view -> {
                        // Close on the offer leaves the flag false and starts nothing.
                        view.findViewById(R.id.fl_btn_tutorial_close).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                tutorialInProgress = false;
                                fscArray.get(16).hide();
                            }
                        });
                        // Back is relabelled No. It declines the same way close does, clearing the
                        // flag and hiding the card.
                        Button btnBack = view.findViewById(R.id.btn_tutorial_back);
                        btnBack.setText(activity.getString(R.string.no));
                        view.findViewById(R.id.btn_tutorial_back).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                tutorialInProgress = false;
                                fscArray.get(16).hide();
                            }
                        });
                        // Next is relabelled Yes. Its listener is the only place that sets
                        // tutorialInProgress true, then it hides the offer and starts at step 0.
                        Button btnNext = view.findViewById(R.id.btn_tutorial_next);
                        btnNext.setText(activity.getString(R.string.yes));
                        view.findViewById(R.id.btn_tutorial_next).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                tutorialInProgress = true;
                                fscArray.get(16).hide();
                                showTooltip(0);
                            }
                        });
                        // The offer is not a numbered page, so its label is hidden.
                        view.findViewById(R.id.text_tutorial_page).setVisibility(View.GONE);
                        ((TextView)view.findViewById(R.id.text_tutorial_title)).setText(activity.getString(R.string.tooltip_100_title));
                        ((TextView)view.findViewById(R.id.text_tutorial_desc)).setText(activity.getString(R.string.tooltip_100_desc));
                    })
                    .build());
            // The offer is stored in slot 16, so showing it replaces any step-16 card in that
            // slot.
            fscArray.get(16).show();

            // Saved right after show(), before any answer, so the offer counts as shown even if
            // the user closes it. apply() writes the preference asynchronously.
            activity.getSharedPreferences(MainActivity.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(MainActivity.TINT_100_SHOWED, true).apply();
        }

        // Runs for every call, including 100 and numbers with no case. For steps that go through a
        // worker thread it is set before their card appears, and when step 10 or 13 finds no row
        // it still holds that step.
        MainActivity.tooltipNow = tooltipNumber;
        // Prints the step to standard output, which Android routes to the log.
        System.out.println(tooltipNumber);
    }

    /**
     * Tells whether a button lies fully inside the part of the bar now on screen. For example,
     * with the bar scrolled to 300 and 1080 wide, the visible range is 300 to 1380. A button at x
     * = 400 and 200 wide, spanning 400 to 600, is visible; one at x = 1300, spanning 1300 to 1500,
     * is not.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        // getDrawingRect gives the visible area in the bar's content coordinates, so its left
        // equals the current scroll offset and its right equals that offset plus the bar's width.
        scrollView.getDrawingRect(scrollBounds);

        // getX is relative to the button's parent, so the comparison matches the scroll range when
        // that parent is the bar's content laid out from its left edge.
        float right = view.getX() + view.getWidth();
        float left = view.getX();

        // Both comparisons are strict, so a button whose left edge sits exactly at the visible
        // left edge counts as not visible and goes through the scroll path.
        return scrollBounds.left < left && scrollBounds.right > right;
    }
    /**
     * Returns the view's bounds with y measured from the top of the content view and x in window
     * coordinates. A view at window (100, 500) sized 300 by 80, with the content view at y = 66,
     * gives (100, 434, 400, 514).
     */
    private Rect getViewRect(View v) {
        int[] pos = new int[2];
        // Fills pos with the view's window position, index 0 for x and index 1 for y.
        v.getLocationInWindow(pos);
        final Rect result = new Rect(pos[0], pos[1], pos[0]+v.getWidth(), pos[1]+v.getHeight());
        // Reuses pos for the content view's window position. Only its y is used below, so a
        // content view offset horizontally would not shift the result.
        v.getRootView().findViewById(android.R.id.content).getLocationInWindow(pos);
        // Moves the rect up by the content view's top, so focus rects for steps 11 and 16 are
        // measured from the content area rather than from the window's top.
        result.offset(0, -pos[1]);
        return result;
    }
}
