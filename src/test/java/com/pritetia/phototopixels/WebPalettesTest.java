/*
 * Robolectric tests for the palettes screen's second tab and for PaletteManager's web loading, run
 * against a local HttpServer that PaletteServer starts over a data folder. serve points
 * PaletteManager at that server through a system property, and stopServer clears the property and
 * stops the server after each test. startOn fixes PaletteManager.calendar to a chosen day, which
 * fixes both the month that is loaded and its cut-off day. The tests cover loading, failure with
 * retry, downloading with its explanation dialog and rewarded ad, and the parser, which they call
 * through loadWebPalettes with a Handler.
 */
package com.pritetia.phototopixels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pritetia.phototopixels.fragments.MoreFrag;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import paletteserver.PaletteServer;

/** Issue 6: the daily web palettes tab against the palette server stand-in, downloading, the parser. */
@RunWith(RobolectricTestRunner.class)
public class WebPalettesTest {

    /**
     * This relative path is resolved against the working directory of the test run.
     */
    private static final File DATA = new File("stubs/paletteserver/data");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Holds the most recently started server; serve replaces it, and only that one is stopped
     * after the test.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
        // Clearing the property stops a later test from reaching the port of a server that has
        // already stopped.
        System.clearProperty(PaletteManager.PATH_URL_PROPERTY);
    }

    @Test
    public void dailyTabLoadsMonthUpToTodayNewestFirstFailsOfflineAndRetries() throws IOException {
        serve(DATA);
        MainActivity activity = startOn(14, Calendar.FEBRUARY);
        RecyclerView list = openDailyTab(activity);
        TestApp.idleUntil(list::isShown);
        // Three rows are loaded for the month up to the set day, and the first two are in
        // newest-first order.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("14/2", "7/2"), PalettesScreenTest.names(list).subList(0, 2));

        // No answer from the server: failed text and retry; retry once it answers loads another month.
        server.stop(0);
        activity = startOn(8, Calendar.DECEMBER);
        RecyclerView list2 = openDailyTab(activity);
        View progress = activity.findViewById(R.id.progress_circle_in_more_frag);
        View failed = activity.findViewById(R.id.tv_failed_to_load_palettes_more);
        View retry = activity.findViewById(R.id.btn_retry);
        TestApp.idleUntil(retry::isShown);
        assertTrue(failed.isShown());
        assertFalse(progress.isShown() || list2.isShown());
        // The new server gets a new port, and serve updates the property before retry is tapped.
        serve(DATA);
        retry.performClick();
        // Retry switches the views straight away, so these checks run before any idling.
        assertTrue(progress.isShown());
        assertFalse(failed.isShown() || retry.isShown());
        TestApp.idleUntil(list2::isShown);
        assertFalse(progress.isShown());
        assertEquals(Arrays.asList("8/12", "3/12"), PalettesScreenTest.names(list2));

        // Offline: failed at once, and retry says there is no connection.
        PalettesScreenTest.goOffline();
        // Offline, no request is made: the failure text shows at once, and retry only raises the
        // no-connection toast and stays visible.
        activity = startOn(8, Calendar.DECEMBER);
        openDailyTab(activity);
        assertFalse(activity.findViewById(R.id.progress_circle_in_more_frag).isShown());
        assertTrue(activity.findViewById(R.id.tv_failed_to_load_palettes_more).isShown());
        activity.findViewById(R.id.btn_retry).performClick();
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_retry).isShown());
    }

    @Test
    public void downloadExplainsOnceThenShowsAdAndSavesPaletteFirstOrAtOnceWithoutAds() throws IOException {
        serve(DATA);
        MainActivity activity = startOn(14, Calendar.FEBRUARY);
        RecyclerView list = openDailyTab(activity);
        TestApp.idleUntil(list::isShown);
        download(list, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_message), shadowOf(dialog).getMessage().toString());
        // The first download explains itself in a dialog. Cancelling it leaves the count at the 8
        // palettes present at start.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertEquals(8, PaletteManager.getPaletteCount());

        // Cancelled, it explains again; OK shows the ad, whose reward downloads the palette.
        download(list, 1);
        // Cancelling does not count as having been told, so a fresh dialog appears.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK shows the rewarded ad. Here its reward arrives while idling, adding the palette at
        // index 0 and raising the count to 9.
        TestApp.idle();
        assertEquals(activity.getString(R.string.downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(9, PaletteManager.getPaletteCount());
        assertEquals("7/2", PaletteManager.getPalette(0).getPaletteName());
        assertEquals(0xFF22223B, PaletteManager.getPalette(0).getColorAt(0).getInt());
        // The saved preference string begins with the new palette's name, so it is stored first.
        assertTrue(TestApp.prefs().getString(MainActivity.ALL_PALETTES, "").startsWith("7/2.-14540229,"));

        // Asked once only; the dismissed ad is loaded again, so a second download on the tab works.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        download(list, 0);
        TestApp.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals("14/2", PaletteManager.getPalette(0).getPaletteName());
        assertTrue(MoreFrag.mRewardedAd.isLoaded());

        // Where ads are removed the palette comes at once.
        TestApp.prefs().edit().putBoolean(MainActivity.REMOVE_ADS, true).commit();
        // With ads removed and no ad object, the palette must be added straight away, without
        // idling. Row 2 is scrolled into view first so that download finds its view holder.
        MoreFrag.mRewardedAd = null;
        list.scrollToPosition(2);
        TestApp.idle();
        download(list, 2);
        assertEquals("1/2", PaletteManager.getPalette(0).getPaletteName());
        assertEquals(11, PaletteManager.getPaletteCount());
    }

    @Test
    public void parserStopsAfterTodayDropsOnlyBadLinesAndNumbersNewestFirst() throws Exception {
        File data = temp.newFolder();
        // With the day set to 5, the 1/5 line is kept, the 2/5 line is dropped for its bad colour
        // and the 3/5 line is kept. Parsing stops at 6/5, so 4/5 is never read. Kept lines get ids
        // 0 and 1 in file order, and the list is ordered newest first.
        Files.write(new File(data, "05.txt").toPath(), ("1/5.#000000,#FFFFFF,\n2/5.#GGGGGG,#FFFFFF,\n"
                + "3/5.#112233,\n6/5.#445566,\n4/5.#778899,\n").getBytes());
        serve(data);
        // A new process and a fresh list clear any palettes left by app start.
        TestApp.newProcess();
        PaletteManager.palettesWebAll = new ArrayList<>();
        load(Calendar.MAY);
        assertEquals(2, PaletteManager.getWebPalettesCount());
        PaletteItem newest = PaletteManager.getWebPalette(0);
        PaletteItem oldest = PaletteManager.getWebPalette(1);
        assertEquals("3/5 1 " + 0xFF112233, newest.getPaletteName() + " " + newest.getId() + " " + newest.getColorAt(0).getInt());
        assertEquals("1/5 0 " + 0xFFFFFFFF, oldest.getPaletteName() + " " + oldest.getId() + " " + oldest.getColorAt(1).getInt());

        // A month with no file leaves the list empty, not the last month's.
        load(Calendar.JUNE);
        assertEquals(0, PaletteManager.getWebPalettesCount());
    }

    private void serve(File data) throws IOException {
        server = PaletteServer.start(0, data);
        // Port 0 lets the system choose a free port, and the URL is built from the port actually
        // bound.
        System.setProperty(PaletteManager.PATH_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** The app's start on the given day of 2026: the app's cached date is set before the tab loads. */
    private static MainActivity startOn(int day, int month) {
        MainActivity activity = TestApp.start().get();
        // Only the year, month and day are set, so the time of day stays current.
        PaletteManager.calendar = Calendar.getInstance();
        PaletteManager.calendar.set(2026, month, day);
        return activity;
    }

    private static RecyclerView openDailyTab(MainActivity activity) {
        PalettesScreenTest.openPalettes(activity);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        TestApp.idle();
        return activity.findViewById(R.id.recycler_view_in_palettes_more);
    }

    private static void download(RecyclerView list, int position) {
        // The row must be laid out, or findViewHolderForAdapterPosition returns null.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fl_btn_download).performClick();
        TestApp.idle();
    }

    private static void load(int month) {
        PaletteManager.calendar = Calendar.getInstance();
        PaletteManager.calendar.set(2026, month, 5);
        boolean[] done = {false};
        // loadWebPalettes signals completion with a message to this handler. Because the handler
        // is on the main looper, idleUntil runs it and sets done.
        PaletteManager.loadWebPalettes(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = true;
            }
        });
        TestApp.idleUntil(() -> done[0]);
    }
}
