/*
 * Drives MainActivity in Robolectric and checks the stopwatch, record list, menu and web pages.
 * Each test begins in start(), which waits until the drawing thread has posted a frame with the
 * stopped title over a blue band. Tests then tap the stopwatch view at two heights and read state
 * back in two ways: the thread's title and time fields, and pixels of the last frame captured by
 * ShadowDeviceSurfaceView. The drawing runs on its own thread, so checks poll through await until
 * they hold or time out. recordList and rows switch to the list screen, whose first child is the
 * button row.
 */
package jp.eldeza.apli.pocketstopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each of the app's features, through MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    // The display is 1920 px high, so the band starts at 1470; the view ends at 1776, below the
    // action bar.
    private static final float BAND_Y = 1700;
    /**
     * Taps at this height start or stop the watch.
     */
    private static final float ABOVE_Y = 600;
    /**
     * The time text after a reset; it matches TIME.
     */
    private static final String ZERO = "00時間00分00秒0";
    /**
     * Groups are hours, minutes, seconds and tenths, which tenths() folds into one count.
     */
    private static final Pattern TIME = Pattern.compile("(\\d\\d)時間(\\d\\d)分(\\d\\d)秒(\\d)");

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() creates, starts and resumes the activity, so the drawing thread is already
        // running.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        awaitScreen("《停止中》", Color.BLUE);
    }

    @After
    public void end() {
        // Stopping ends the drawing thread, as the keep-screen-on test checks, so no thread
        // outlives a test.
        controller.pause().stop().destroy();
    }

    @Test
    public void launchShowsStoppedStopwatch() {
        assertEquals(android.R.style.Theme_Holo, (int) shadowOf(activity).callGetThemeResId());
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        // start() has awaited the first frame: 《停止中》 over a blue band.
        assertEquals(ZERO, stopwatch().thread.time);
        // start() has already awaited a frame, so 0 from pixel() cannot occur here and the colour
        // is real.
        assertEquals(Color.BLACK, pixel(ABOVE_Y));
    }

    @Test
    public void tapAboveBandStartsAndStops() throws Exception {
        tap(ABOVE_Y);
        awaitScreen("《計測中》", Color.YELLOW);
        // Waits for at least half a second of counting.
        await(() -> shown() >= 5);
        tap(ABOVE_Y);
        awaitScreen("《停止中》", Color.BLUE);
        long held = shown();
        Thread.sleep(500);
        // Once stopped, the time stays frozen for 500 ms.
        assertEquals(held, shown());
    }

    @Test
    public void bandTapWhileRunningRecordsTimeAndKeepsRunning() {
        tap(ABOVE_Y);
        await(() -> shown() >= 5);
        long before = shown();
        tap(BAND_Y);
        // The thread may tick between the tap and this read, so the recorded time can lie between
        // before and after plus one tenth.
        long after = shown();
        awaitScreen("《計測中》", Color.YELLOW);
        // A further tick shows the watch kept running after the band tap.
        await(() -> shown() > after + 1);
        long recorded = tenths(recordList().get(0));
        assertTrue(recorded >= before && recorded <= after + 1);
    }

    @Test
    public void bandTapWhileStoppedResetsAndRecordsNothing() {
        tap(ABOVE_Y);
        await(() -> shown() >= 5);
        tap(ABOVE_Y);
        awaitScreen("《停止中》", Color.BLUE);
        tap(BAND_Y);
        // A band tap while stopped brings the time back to ZERO.
        await(() -> ZERO.equals(stopwatch().thread.time));
        assertEquals("《停止中》", stopwatch().thread.title);
        assertEquals(List.of(), recordList());
    }

    @Test
    public void recordListShowsButtonRowThenTimesOldestFirst() {
        List<String> times = recordTwo();
        assertEquals(2, times.size());
        assertTrue(tenths(times.get(0)) < tenths(times.get(1)));
        View buttons = list().getChildAt(0);
        assertEquals("並べ替え", ((Button) buttons.findViewById(R.id.btnSort)).getText().toString());
        assertEquals("全削除", ((Button) buttons.findViewById(R.id.btnAllDel)).getText().toString());
        // Later rows have a sort button too, but it is hidden.
        assertEquals(View.INVISIBLE, list().getChildAt(1).findViewById(R.id.btnSort).getVisibility());
    }

    @Test
    public void sortReversesTimesAndTwiceRestoresThem() {
        List<String> times = recordTwo();
        click(R.id.btnSort);
        assertEquals(List.of(times.get(1), times.get(0)), rows());
        click(R.id.btnSort);
        assertEquals(times, rows());
    }

    @Test
    public void deleteAllEmptiesListAndKeepsButtonRow() {
        recordTwo();
        click(R.id.btnAllDel);
        assertEquals(List.of(), rows());
        // Sorting an empty list leaves it empty.
        click(R.id.btnSort);
        assertEquals(List.of(), rows());
        assertEquals("全削除", ((Button) list().getChildAt(0).findViewById(R.id.btnAllDel)).getText().toString());
    }

    @Test
    public void menuFollowsScreenAndBackBringsNewStopwatch() {
        MainView first = stopwatch();
        assertEquals(List.of("タイム記録一覧", "プライバシーポリシー", "Developer Home Page"), menuTitles());
        recordList();
        assertEquals(List.of("ストップウォッチ", "プライバシーポリシー", "Developer Home Page"), menuTitles());
        // Choosing the first item from the list screen goes back to a new stopwatch view.
        select(Menu.FIRST);
        assertNotSame(first, stopwatch());
        assertEquals(activity.layout_2, content());
        awaitScreen("《停止中》", Color.BLUE);
        assertEquals("タイム記録一覧", menuTitles().get(0));
    }

    @Test
    public void privacyPolicyLoadsPolicyAddress() {
        select(Menu.FIRST + 1);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(web, content());
        assertEquals("https://apps.developer.example/android_appli/ex/privacy_policy.html",
                shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void homePageLoadsWithJavaScript() {
        select(Menu.FIRST + 2);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(web, content());
        assertEquals("https://apps.developer.example/home/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void screenStaysOnWhileResumedAndThreadFollowsStartAndStop() {
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        controller.pause();
        // Pausing clears the keep-screen-on flag; resuming sets it again.
        assertFalse(hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        MainThread old = stopwatch().thread;
        controller.stop();
        assertEquals(Thread.State.TERMINATED, old.getState());
        // A restarted activity gets a fresh, running drawing thread instead of the terminated one.
        controller.restart().resume();
        assertNotSame(old, stopwatch().thread);
        assertTrue(stopwatch().thread.isAlive());
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    /** Starts the watch and records two different times; returns them as shown in the list. */
    private List<String> recordTwo() {
        tap(ABOVE_Y);
        await(() -> shown() >= 2);
        tap(BAND_Y);
        long first = shown();
        // Waiting for two ticks past the first reading makes the second record differ from the
        // first, even if the first reading lagged by a tick.
        await(() -> shown() > first + 1);
        tap(BAND_Y);
        return recordList();
    }

    /** Opens the list through the menu and returns its times, checking their format. */
    private List<String> recordList() {
        select(Menu.FIRST);
        List<String> rows = rows();
        // tenths() asserts the format of each row; its result is discarded.
        rows.forEach(MainActivityTest::tenths);
        return rows;
    }

    private List<String> rows() {
        ListView list = list();
        // A visible sort button confirms that child 0 is the button row.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btnSort).getVisibility());
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the button row.
        for (int i = 1; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.TextView01)).getText().toString());
        }
        return rows;
    }

    private ListView list() {
        // Running pending main-looper work lets the ListView lay out its children; getChildAt sees
        // only those.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) ((ViewGroup) content()).getChildAt(0);
    }

    private void click(int button) {
        // performClick returns true only when a click listener handled it.
        assertTrue(list().getChildAt(0).findViewById(button).performClick());
    }

    /** The option menu as the activity prepares it. */
    private RoboMenu menu() {
        RoboMenu menu = new RoboMenu(activity);
        // A fresh menu for each call, filled for whatever screen is current.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private List<String> menuTitles() {
        RoboMenu menu = menu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private void select(int id) {
        // findItem looks up by id, so ids start at Menu.FIRST.
        activity.onOptionsItemSelected(menu().findItem(id));
    }

    private View content() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private MainView stopwatch() {
        // Read again on each call, because returning from the list replaces this view.
        return (MainView) activity.layout_2.getChildAt(0);
    }

    private void tap(float y) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, y, 0);
        // Only a down event is sent; the view must report that it consumed it.
        assertTrue(stopwatch().dispatchTouchEvent(down));
        down.recycle();
    }

    /** The time drawn last, in tenths of a second. */
    private long shown() {
        // The thread's time text as last drawn.
        return tenths(stopwatch().thread.time);
    }

    private static long tenths(String time) {
        // String.valueOf turns a null time into "null", so the assertion below fails with a
        // message rather than throwing.
        Matcher m = TIME.matcher(String.valueOf(time));
        assertTrue(time, m.matches());
        // For "01時間02分03秒4": ((1 × 60 + 2) × 60 + 3) × 10 + 4 = 37234 tenths.
        return ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                + Long.parseLong(m.group(3))) * 10 + Long.parseLong(m.group(4));
    }

    private void awaitScreen(String title, int band) {
        // Running posted main-looper tasks first lets the activity's pending work happen before
        // polling.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> title.equals(stopwatch().thread.title) && pixel(BAND_Y) == band);
    }

    /** The colour of the last posted frame at height y, right of the centred text; 0 before a frame. */
    private int pixel(float y) {
        Bitmap frame = ((ShadowDeviceSurfaceView) Shadow.extract(stopwatch())).frame();
        // The x offset of 200 past the centre samples the background beside the centred text
        // rather than a glyph.
        return frame == null ? 0 : frame.getPixel(frame.getWidth() / 2 + 200, (int) y);
    }

    private boolean hasFlag(int flag) {
        // True if any bit of flag is set in the window's flags.
        return (activity.getWindow().getAttributes().flags & flag) != 0;
    }

    /** Polls the drawing loop with a generous time-out. */
    private static void await(BooleanSupplier condition) {
        // The deadline is 20 seconds from now; the condition is polled every 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure, since BooleanSupplier callers
                // cannot throw a checked exception.
                throw new AssertionError(e);
            }
        }
    }
}
