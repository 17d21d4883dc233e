/*
 * Sets up process-wide services when the app starts. It caches the application context and the
 * cast application id, stores the volume step in preferences, and initializes Parse with its push
 * callback. The static cast manager is created lazily from that id, so getCastManager depends on
 * onCreate having run first. Analytics trackers are built on demand and cached per enum key.
 */
package com.zenbelix.watchwday;

import android.app.Application;
import android.content.Context;

import com.zenbelix.watchwday.browser.LiveFragment;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.parse.Parse;
import com.parse.PushService;

import java.util.HashMap;

public class CastApplication extends Application {

    /**
     * Created on the first getCastManager call and shared by every later caller.
     */
    private static VideoCastManager mCastMgr = null;
    private static Context mAppContext;
    private static String APPLICATION_ID;
    
    public static final double VOLUME_INCREMENT = 0.05;

	public CastApplication() {
		super();
	}
	
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        final Context context = getApplicationContext();
        mAppContext = context;
        APPLICATION_ID = context.getString(R.string.app_id);
        Utils.saveFloatToPreference(getApplicationContext(), "volume-increment", (float) VOLUME_INCREMENT);
        
        mAppContext = this;
        System.out.println("APPLICATIONID: " + APPLICATION_ID);
        Parse.initialize(this,getResources().getString(R.string.parseID), getResources().getString(R.string.parseClient));
        // A tapped push notification opens LiveFragment and shows the given status-bar icon.
        PushService.setDefaultPushCallback(this, LiveFragment.class, R.drawable.ic_stat_notification);
        
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Every key is built from the same global_tracker config, so the enum only separates cache
     * entries. Synchronized stops two threads from building the same key twice.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public static VideoCastManager getCastManager(Context context) {

        if (null == mCastMgr) {
            mCastMgr = VideoCastManager.initialize(context, APPLICATION_ID, null, null);
            mCastMgr.enableFeatures(7);
         }
        // Runs on every call. The manager is pointed at the caller's context, and
        // stop-on-disconnect follows the termination_policy preference, set only when it is "1".
        mCastMgr.setContext(context);
        String destroyOnExitStr =
                Utils.getStringFromPreference(context, "termination_policy");
        mCastMgr.setStopOnDisconnect(destroyOnExitStr != null && "1".equals(destroyOnExitStr));
    	 
        return mCastMgr;
      }

	public static Context getContext() {
		return mAppContext;
	}



}
