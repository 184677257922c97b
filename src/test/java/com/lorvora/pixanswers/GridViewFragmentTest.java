/*
 * Each test copies the data files of stubs/server into a temporary folder, serves them with
 * ApiServer on a free port and points api.url at it, so a test can rewrite answers or settings
 * while the app runs. start seeds the "locale" preferences and builds MainActivity the way the
 * launcher does. waitUntil alternates idling the main looper with real sleeps, because HTTP
 * responses arrive from other threads. The helpers read the grid's PixItem titles, find open
 * dialogs by a view they contain, drive the filter's NumberPicker, tap cells and drag the
 * pull-to-refresh layout.
 */
package com.lorvora.pixanswers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lorvora.pixanswers.models.PixItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import lt.studentai.pixanswers.R;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import server.ApiServer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * The app's jobs, each opened as the launcher does, against the API stand-in in stubs/ serving a
 * copy of its data files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridViewFragmentTest {
    /**
     * The titles each language's grid is expected to show, in the order the server sends them; LT
     * is also what the first run loads when no language is saved.
     */
    private static final List<String> EN = Arrays.asList("cat", "house", "apple", "tree", "elephant");
    private static final List<String> LT = Arrays.asList("katė", "šuo", "namas", "medis", "obuolys");
    private static final List<String> DE = Arrays.asList("Hund", "Apfel", "Birne", "Schmetterling");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The temporary copy the server reads on every request, so writing a file here changes the
     * next response.
     */
    private Path data;
    private ApiServer server;
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        data = folder.getRoot().toPath();
        // The path is relative to the working directory, the project root; ApiServer.java sits
        // among the data files and is left out.
        for (File file : new File("stubs/server").listFiles()) {
            if (!file.getName().endsWith(".java")) {
                Files.copy(file.toPath(), data.resolve(file.getName()));
            }
        }
        // Port 0 lets the system pick a free port, so tests never clash over one.
        server = new ApiServer(data, 0);
        // Set before the activity starts, since WebServiceClient reads the property on each
        // request.
        System.setProperty("api.url", server.url());
        // SwipeRefreshLayout calls its listener when its spinner's animation ends; frames follow the clock
        ShadowView.setUseRealViewAnimations(true);
        // Without real animations and draw traversals the spinner's animation would never finish,
        // and a pull would never reach the refresh listener.
        ShadowView.setUseRealDrawTraversals(true);
        ShadowChoreographer.setPaused(true);
        // Tests write language and localeImageId here before start, and read clicksCount and the
        // ad settings that the app stores after it runs.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("locale", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startShowsSavedLanguageWithFlagAndBanner() {
        start("en", R.drawable.en);
        // The answers load asynchronously, so the grid is polled rather than checked once.
        waitUntil(() -> titles().equals(EN));
        assertEquals(R.drawable.en, shadowOf(flag().getDrawable()).getCreatedFromResId());
        // With a saved language no language dialog should be open.
        assertNull(dialogWith(R.id.gridView));
        // The banner is expected as the first child of ads_layout.
        assertTrue(((FrameLayout) activity.findViewById(R.id.ads_layout)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void firstRunAndFlagOpenLanguageDialogWhoseChoiceIsSavedAndLoaded() {
        // Nothing is saved, so the grid loads LT and the language dialog opens; position 2 of the
        // picker is de and position 5 is en.
        start(null, 0);
        waitUntil(() -> titles().equals(LT));
        chooseLanguage(2);
        assertEquals("de", prefs.getString("language", null));
        assertEquals(R.drawable.de, prefs.getInt("localeImageId", 0));
        assertEquals(R.drawable.de, shadowOf(flag().getDrawable()).getCreatedFromResId());
        waitUntil(() -> titles().equals(DE));

        // A filter set before changing language must be dropped: the bar hides and the full EN
        // list loads.
        filter(5);
        flag().performClick();
        chooseLanguage(5);
        assertEquals(View.GONE, activity.findViewById(R.id.filter_layout).getVisibility());
        waitUntil(() -> titles().equals(EN));
    }

    @Test
    public void filterKeepsTitlesOfThatLengthUntilCleared() {
        start("en", R.drawable.en);
        waitUntil(() -> titles().equals(EN));
        // Of cat, house, apple, tree and elephant, only house and apple have 5 letters.
        filter(5);
        assertEquals("5 letters", ((TextView) activity.findViewById(R.id.textView_amount)).getText().toString());
        assertEquals(Arrays.asList("house", "apple"), titles());
        assertFalse(message().isShown());

        // No EN title has 7 letters, so the grid empties and the empty-list message shows.
        filter(7);
        assertEquals(0, grid().getCount());
        assertEquals(activity.getString(R.string.empty_list), message().getText().toString());
        activity.findViewById(R.id.imageButton_close).performClick();
        assertEquals(EN, titles());
        assertEquals(View.GONE, activity.findViewById(R.id.filter_layout).getVisibility());

        // Tapping the filter bar itself clears the filter as the close button does.
        filter(4);
        activity.findViewById(R.id.filter_layout).performClick();
        assertEquals(EN, titles());
    }

    @Test
    public void detailShowsTappedAnswerAndOpensBanner() {
        start("en", R.drawable.en);
        waitUntil(() -> titles().equals(EN));
        // Position 1 of the unfiltered list is house, and each detail opened adds one to
        // clicksCount.
        Dialog detail = tap(1);
        // The count of Picasso dispatcher threads after the first detail is the baseline for the
        // end of the test.
        long loaders = picassoThreads();
        assertEquals("house", ((TextView) detail.findViewById(R.id.textView_answer)).getText().toString());
        assertEquals(1, prefs.getInt("clicksCount", 0));
        detail.findViewById(R.id.banner_icon).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("http://banner.example/"));
        detail.findViewById(R.id.button).performClick();
        assertFalse(detail.isShowing());

        // Positions now refer to the filtered list, so position 1 is apple.
        filter(5);
        assertEquals("apple", ((TextView) tap(1).findViewById(R.id.textView_answer)).getText().toString());
        assertEquals(2, prefs.getInt("clicksCount", 0));
        // The filter's adapter and the second detail share the loaders already running
        assertEquals(loaders, picassoThreads());
    }

    @Test
    public void pullToRefreshReplacesChangedListWithoutDialog() throws Exception {
        start("en", R.drawable.en);
        waitUntil(() -> titles().equals(EN));
        // The dialog shown during the first load; a pull must not open another, so the latest
        // stays this same object.
        Dialog progress = ShadowDialog.getLatestDialog();
        Files.write(data.resolve("answers-en.txt"), Arrays.asList("sun", "moon"), StandardCharsets.UTF_8);
        pull();
        waitUntil(() -> titles().equals(Arrays.asList("sun", "moon")));
        assertSame(progress, ShadowDialog.getLatestDialog());
        // Same count, new answers
        Files.write(data.resolve("answers-en.txt"), Arrays.asList("sun", "star"), StandardCharsets.UTF_8);
        pull();
        waitUntil(() -> titles().equals(Arrays.asList("sun", "star")));
        assertFalse(((PullToRefreshLayout) activity.findViewById(R.id.ptr_layout)).isRefreshing());
    }

    @Test
    public void resumeTakesServerSettings() throws Exception {
        start("en", R.drawable.en);
        // Waiting for the first settings to be stored ensures the later value of 5 can only come
        // from the fetch on resume.
        waitUntil(() -> titles().equals(EN) && prefs.contains("showInterstitialAds"));
        Files.write(data.resolve("settings.json"), "{\"showInterstitialAds\": false, \"interstitialAdsFrequency\": 5}".getBytes());
        controller.pause().resume();
        waitUntil(() -> prefs.getInt("interstitialAdsFrequency", 0) == 5);
        assertFalse(prefs.getBoolean("showInterstitialAds", true));
        // With interstitials switched off, the test expects a tap to leave clicksCount at 0.
        tap(0);
        assertEquals(0, prefs.getInt("clicksCount", 0));
    }

    @Test
    public void errorsShowTheirMessages() {
        // The server sends no answers for fr, which the test expects to show the empty-list
        // message.
        start("fr", R.drawable.fr);
        waitUntil(() -> activity.getString(R.string.empty_list).equals(message().getText().toString()) && message().isShown());

        // With the server down the pull's request fails, and the indicator must still stop.
        server.stop();
        pull();
        waitUntil(() -> activity.getString(R.string.connection_error).equals(message().getText().toString()));
        assertTrue(message().isShown());
        assertFalse(((PullToRefreshLayout) activity.findViewById(R.id.ptr_layout)).isRefreshing());
    }

    private void start(String language, int flag) {
        if (language != null) {
            // commit writes synchronously, so the values are in place before the activity reads
            // them.
            prefs.edit().putString("language", language).putInt("localeImageId", flag).commit();
        }
        // setup drives the activity through create, start, resume and visible, as a launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void waitUntil(BooleanSupplier condition) {
        // Ten seconds of wall-clock time; the assertion fails the test once they pass.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper's clock by 10 ms, running due callbacks and, with the
            // choreographer paused, the frames in between.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // Real time for the HTTP threads to finish and post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridView);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid().getCount(); i++) {
            // Reads the adapter's items, so titles reflect the current list, filtered or not.
            titles.add(((PixItem) grid().getItemAtPosition(i)).title);
        }
        return titles;
    }

    private TextView message() {
        return (TextView) activity.findViewById(R.id.textView_no_internet);
    }

    private ImageView flag() {
        return (ImageView) activity.getSupportActionBar().getCustomView().findViewById(R.id.imageView_language);
    }

    private Dialog dialogWith(int viewId) {
        // Shown dialogs include dismissed ones, hence the isShowing check; each dialog is told
        // apart by a view only it has: gridView for languages, button_ok for the filter and
        // textView_answer for a detail.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    private void chooseLanguage(int position) {
        GridView languages = (GridView) dialogWith(R.id.gridView).findViewById(R.id.gridView);
        // The picker offers 17 languages.
        assertEquals(17, languages.getCount());
        shadowOf(languages).performItemClick(position);
        // Runs the work the click posted, such as saving the choice and starting the load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void filter(int length) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.button_filter).performClick();
        Dialog dialog = dialogWith(R.id.button_ok);
        // The NumberPicker is the layout's second child.
        NumberPicker picker = (NumberPicker) ((LinearLayout) dialog.findViewById(R.id.layout)).getChildAt(1);
        picker.setValue(length);
        dialog.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.filter_layout).isShown());
    }

    private Dialog tap(int position) {
        shadowOf(grid()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = dialogWith(R.id.textView_answer);
        assertNotNull(dialog);
        return dialog;
    }

    private static long picassoThreads() {
        // A count above the baseline would mean a new Picasso instance was built.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    private void pull() {
        View layout = activity.findViewById(R.id.ptr_layout);
        long now = SystemClock.uptimeMillis();
        // Down at y 10, moves to 60 and 400, up at 900: a drag of 890 pixels at x 100, one
        // millisecond per event.
        int[] ys = {10, 60, 400, 900};
        for (int i = 0; i < ys.length; i++) {
            // The first event is the down, the last the up, and those between are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, 100, ys[i], 0));
        }
    }
}
