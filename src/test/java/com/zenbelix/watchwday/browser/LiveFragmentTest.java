/*
 * Drives the live screen against a local HTTP host serving a chosen live feed: it checks the
 * schedule list's order and text, which stream the web player loads, what a tapped row plays, the
 * missing-key and dead-feed paths, the loading dialog, and fullscreen video with the back key.
 * Each test launches the activity while a MediaHost is open, waits for the feed fetch and the UI
 * work it posts, and only then inspects views, so the host stays up for the whole fetch.
 */
package com.zenbelix.watchwday.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelix.watchwday.R;

import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mediahost.MediaHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

    /**
     * Path of the live feed on the host; launch maps the given body to it, and every other request
     * gets a 404.
     */
    private static final String LIVE_PATH = "/videoapp/1/live.php";

    private TimeZone zone;
    private Locale locale;

    /**
     * Time zone and locale are JVM-wide defaults, and the expected times and dates are written for
     * UTC and US English, so they are fixed here and tearDown puts the old ones back for later
     * tests.
     */
    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /** Waits for the screen's background fetch, then runs what it posted to the UI thread. */
    static void awaitFetch() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Tasks on AsyncTask's serial executor run one at a time in order, so this one counts down
        // only after the screen's fetch queued before it has ended; 20 seconds bounds a hung
        // fetch.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Running the main looper then delivers what the fetch posted back, such as the list
        // adapter and the player URL.
        ShadowLooper.idleMainLooper();
    }

    static String json(String singleQuoted) {
        // Lets feeds be written with single quotes inside Java strings; every single quote becomes
        // a double one, so no value can hold an apostrophe.
        return singleQuoted.replace('\'', '"');
    }

    private static LiveFragment launch(String feed) throws Exception {
        // A null feed maps nothing, so the live feed request gets a 404, which is the dead-feed
        // case.
        try (MediaHost host = new MediaHost(feed == null
                ? Collections.<String, String>emptyMap() : Collections.singletonMap(LIVE_PATH, feed))) {
            LiveFragment activity = Robolectric.buildActivity(LiveFragment.class).setup().get();
            awaitFetch();
            return activity;
        }
    }

    /**
     * date_time is written as a bare JSON number and every other field as a string.
     */
    private static String item(String title, long time, String id, String type, String status) {
        return json("{'title':'" + title + "','date_time':" + time + ",'ustream_id':'" + id
                + "','type':'" + type + "','status':'" + status + "'}");
    }

    /**
     * The list shows the buckets in this parameter order (today, unscheduled, tomorrow, day
     * after), even though unscheduled sits last in the JSON.
     */
    private static String feed(String today, String unscheduled, String tomorrow, String next) {
        return json("{'scheduled':{'today':[" + today + "],'tomorrow':[" + tomorrow
                + "],'day_after_tomorrow':[" + next + "]},'unscheduled':[" + unscheduled + "]}");
    }

    /**
     * One item per bucket; Open Mic has time 0, status off and an id with a space, which the tap
     * test uses to check URL encoding.
     */
    private static final String SCHEDULE = feed(
            item("Morning Show", 1709651100L, "111", "live_show", "live"),
            item("Open Mic", 0L, "a b", "live_show", "off"),
            item("Tomorrow Talk", 1709717400L, "222", "live_show", "scheduled"),
            item("Late Night", 1709841600L, "333", "live_show", "scheduled"));

    private static String lastUrl(LiveFragment activity) {
        return shadowOf((WebView) activity.findViewById(R.id.liveWebview)).getLastLoadedUrl();
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startsWithHomeAsUpAndHomeCloses() throws Exception {
        // Uses a dead feed so that only the starting state is checked.
        LiveFragment activity = launch(null);
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(activity.getString(R.string.liveStartTitle),
                ((TextView) activity.findViewById(R.id.theTitle)).getText().toString());

        // Home in the action bar finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingWhileLoadingDismissesTheDialog() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Blocking the serial executor with this task holds the screen's fetch back, so the
        // loading dialog is still up when the activity is torn down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try (MediaHost host = new MediaHost(Collections.singletonMap(LIVE_PATH, SCHEDULE))) {
            try {
                ActivityController<LiveFragment> controller = Robolectric.buildActivity(LiveFragment.class).setup();
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                // Destroying the activity while the fetch is still waiting must dismiss the
                // dialog.
                controller.pause().stop().destroy();
                assertFalse(dialog.isShowing());
            } finally {
                // Released in finally so the executor is freed even if an assertion fails;
                // otherwise later fetches would never run.
                release.countDown();
            }
            // The held fetch then runs and is drained while the host is still up.
            awaitFetch();
        }
    }

    @Test
    public void listsScheduleInOrderAndPlaysLiveShow() throws Exception {
        LiveFragment activity = launch(SCHEDULE);
        ListView list = (ListView) activity.findViewById(R.id.liveList);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());
        // Items under today read "Today", later ones show the full weekday date, the unscheduled
        // item has a blank time and date, and minutes are not zero-padded, so eight o'clock shows
        // as "8:0 PM".
        String[][] rows = {
                {"Morning Show", "3:5 PM", "Today"},
                {"Open Mic", "", ""},
                {"Tomorrow Talk", "9:30 AM", "Wednesday, Mar 06, 2024"},
                {"Late Night", "8:0 PM", "Thursday, Mar 07, 2024"}};
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(rows[i][0], cell(row, R.id.liveTitle));
            assertEquals(rows[i][1], cell(row, R.id.liveTime));
            assertEquals(rows[i][2], cell(row, R.id.liveDate));
        }
        // With a live show and no breaking item, the title and player start on it, embedding its
        // ustream_id.
        assertEquals("Morning Show", ((TextView) activity.findViewById(R.id.theTitle)).getText().toString());
        assertEquals("https://www.ustream.tv/embed/111?wmode=direct", lastUrl(activity));
    }

    @Test
    public void breakingItemBeatsLaterLiveShow() throws Exception {
        // The breaking item takes the title and player over the live show listed after it, with a
        // red title bar and white text.
        LiveFragment activity = launch(feed(
                item("Breaking", 1709651100L, "999", "breaking_live_video", "live"),
                item("Morning Show", 0L, "111", "live_show", "live"), "", ""));
        TextView title = (TextView) activity.findViewById(R.id.theTitle);
        assertEquals("Breaking", title.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals("https://www.ustream.tv/embed/999?wmode=direct", lastUrl(activity));
    }

    @Test
    public void tappingRowPlaysItsEncodedStream() throws Exception {
        LiveFragment activity = launch(SCHEDULE);
        ListView list = (ListView) activity.findViewById(R.id.liveList);
        // Row 1 is the unscheduled Open Mic: its off status gives grey #555555 title text, and the
        // space in its id is percent-encoded as %20 in the embed URL.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        TextView title = (TextView) activity.findViewById(R.id.theTitle);
        assertEquals("Open Mic", title.getText().toString());
        assertEquals(Color.parseColor("#555555"), title.getCurrentTextColor());
        assertEquals("https://www.ustream.tv/embed/a%20b?wmode=direct", lastUrl(activity));
    }

    @Test
    public void feedMissingKeyOrDeadLeavesListEmptyAndStartingStream() throws Exception {
        // A feed without the unscheduled key and a dead feed end the same way: no adapter is set
        // and the player keeps the streamingURL resource it loaded at start.
        String missingUnscheduled = json("{'scheduled':{'today':[],'tomorrow':[],'day_after_tomorrow':[]}}");
        for (String feed : new String[] {missingUnscheduled, null}) {
            LiveFragment activity = launch(feed);
            assertNull(((ListView) activity.findViewById(R.id.liveList)).getAdapter());
            assertEquals(activity.getString(R.string.streamingURL), lastUrl(activity));
        }
    }

    @Test
    public void fullscreenSwapsInAndBackLeavesItBeforeClosing() throws Exception {
        LiveFragment activity = launch(null);
        WebView player = (WebView) activity.findViewById(R.id.liveWebview);
        FrameLayout target = (FrameLayout) activity.findViewById(R.id.target_view);
        View content = activity.findViewById(R.id.main_content);
        View video = new View(activity);
        // An array so the lambda can record that the hide callback ran.
        boolean[] hidden = {false};

        // Simulates the web player entering fullscreen: the video view goes into target_view and
        // the normal content is hidden.
        shadowOf(player).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, target.getVisibility());
        assertSame(video, target.getChildAt(0));
        assertEquals(View.GONE, content.getVisibility());

        // The first back press leaves fullscreen instead of closing: the target is emptied and
        // hidden, the content is shown again, and the player's hide callback runs.
        activity.onBackPressed();
        assertEquals(View.GONE, target.getVisibility());
        assertEquals(0, target.getChildCount());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(hidden[0]);
        assertFalse(activity.isFinishing());

        // With no custom view left, back closes the screen as usual.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
