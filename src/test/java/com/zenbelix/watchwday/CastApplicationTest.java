/*
 * Checks what the application sets up when it starts and the shared objects it hands out: the
 * volume step and Parse push settings written at start, one analytics tracker per name, and a
 * single cast manager whose context and stop-on-disconnect flag follow each call.
 */
package com.zenbelix.watchwday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenbelix.watchwday.browser.LiveFragment;
import com.google.android.gms.analytics.Tracker;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.parse.Parse;
import com.parse.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastApplicationTest {

    private CastApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Robolectric has already created the application and run its start-up, so the tests only
        // read what that left behind.
        app = (CastApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void startSavesVolumeIncrementAndRegistersPush() {
        // The 0.05 step is read back from the default SharedPreferences, with 0 as the fallback if
        // nothing was saved.
        assertEquals(0.05f, prefs.getFloat("volume-increment", 0f), 0f);
        assertSame(app, CastApplication.getContext());
        assertEquals(app.getString(R.string.parseID), Parse.applicationId);
        assertEquals(app.getString(R.string.parseClient), Parse.clientKey);
        assertEquals(LiveFragment.class, PushService.defaultPushCallback);
        assertEquals(R.drawable.ic_stat_notification, PushService.defaultPushIcon);
    }

    @Test
    public void getTrackerKeepsOneTrackerPerName() {
        Tracker appTracker = app.getTracker(CastApplication.TrackerName.APP_TRACKER);
        // A second request for the same name gives back the same tracker, while another name gets
        // its own.
        assertSame(appTracker, app.getTracker(CastApplication.TrackerName.APP_TRACKER));
        assertNotSame(appTracker, app.getTracker(CastApplication.TrackerName.GLOBAL_TRACKER));
    }

    @Test
    public void getCastManagerIsSharedAndStopsOnDisconnectOnlyForPolicyOne() {
        VideoCastManager manager = CastApplication.getCastManager(app);
        assertEquals(app.getString(R.string.app_id), manager.applicationId);
        // With no termination_policy saved yet, the manager does not stop on disconnect.
        assertFalse(manager.stopOnDisconnect);

        // commit() writes synchronously, so the next getCastManager call already sees policy "1".
        prefs.edit().putString("termination_policy", "1").commit();
        Context caller = new ContextWrapper(app);
        // Each call returns the one shared manager but points it at the caller's context and
        // rereads the termination policy.
        assertSame(manager, CastApplication.getCastManager(caller));
        assertSame(caller, manager.context);
        assertTrue(manager.stopOnDisconnect);

        // Setting the policy back to "0" turns stop-on-disconnect off again on the same manager.
        prefs.edit().putString("termination_policy", "0").commit();
        CastApplication.getCastManager(app);
        assertFalse(manager.stopOnDisconnect);
    }
}
