/*
 * Plays a live stream in a WebView and lists the broadcast schedule below it. onCreate sizes the
 * video frame from the screen, loads a default stream page and starts JsonParser. JsonParser
 * fetches the schedule feed off the UI thread; its onPostExecute flattens today's, unscheduled,
 * tomorrow's and the following day's items into scheduleList and picks which stream to play.
 * Tapping a row loads that row's stream. MyChromeClient swaps the content frame for a full-screen
 * target frame when the page asks for a custom view, and back leaves that mode before closing the
 * screen.
 */
package com.zenbelix.watchwday.browser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbelix.watchwday.CastApplication;
import com.zenbelix.watchwday.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends Activity {

	private static final String TAG_NEXTARRAY = "day_after_tomorrow";
	private static final String TAG_TOMORROWARRAY = "tomorrow";
	private static final String TAG_TODAYARRAY = "today";
	private static final String TAG_SCHEDULEDOBJECT = "scheduled";
	private static final String TAG_LIVETIME = "date_time";
	private static final String TAG_LIVETITLE = "title";
	private static final String TAG_LIVEURL = "ustream_id";
	private static final String TAG_LIVEDATE = "";
	private static final String TAG_UNSCHEDULEDARRAY = "unscheduled";
	/**
	 * Static and set in onCreate before the task starts; doInBackground reads it on the worker
	 * thread.
	 */
	private static String liveUrl = "";
	JSONArray todayArray = null; JSONArray tomorrowArray = null;
	JSONArray nextArray = null; JSONArray unscheduledArray = null;
	WebView ustreamWebView;
	TextView liveTitle;
	TextView liveTime;
	/**
	 * Overwritten by each tomorrow and next-day item, so every row gets the header formatted for
	 * its own item.
	 */
	String dateHeader;
	ListView liveList; ListAdapter adapter;
	ListView liveListTomorrow; ListAdapter adapterTomorrow;
	ListView liveListNext; ListAdapter adapterNext;
	TextView theTitle;
	/**
	 * Set true by a breaking item. From then on, live_show items no longer take over the title or
	 * the player.
	 */
	Boolean is_breaking;
	private Point mDisplaySize;
	private FrameLayout mContentView;
	private MyChromeClient mClient;
	private FrameLayout mTargetView;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private JsonParser jsonParser;
	/**
	 * Holds every row the list shows, in the order added; the click handler indexes into it by
	 * position.
	 */
	ArrayList<HashMap<String, String>> scheduleList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> scheduleListTomorrow = new ArrayList<HashMap<String, String>>();

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_activity);

		// The cast requires the manifest to declare CastApplication as the application class, or
		// it throws ClassCastException.
		Tracker t = ((CastApplication) getApplicationContext()).getTracker(
				CastApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Live Video Screen");
		t.send(new HitBuilders.AppViewBuilder().build());
	    setupActionBar();
	     getActionBar().setDisplayHomeAsUpEnabled(true); 
	     getActionBar().setHomeButtonEnabled(true);
	    ustreamWebView = ((WebView) findViewById(R.id.liveWebview));
	     mContentView = (FrameLayout)findViewById(R.id.main_content);
	     mTargetView = (FrameLayout)findViewById(R.id.target_view);
        
    String webLink = getResources().getString(R.string.streamingURL);
    
    

    // size the video area to a 1.78:1 frame, smaller on screens under 800px high
    ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int devicewidth = size.x;
    int deviceheight = size.y;
   // Portrait 720x1280: the height is at least 800, so the frame is ceil(720 / 1.78) =
   // ceil(404.49) = 405 px tall. Portrait 480x760: ceil(480 / 1.78) = 270, and 270 * 0.75
   // truncates to 202. A square screen matches neither branch and keeps the layout's height.
   if(deviceheight > devicewidth){
	   if ( deviceheight < 800 )	    	{
		  int vheight = (int) Math.ceil(devicewidth / 1.78);
		  vheight = (int) (vheight * 0.75);
		  layoutParams.height = vheight;
	   	} else {
	 	    int vheight = (int) Math.ceil(devicewidth / 1.78); 	   
	 	    System.out.println(vheight);
	 	    layoutParams.height = vheight;
	 		}	    	
	   }if(devicewidth > deviceheight){
		   if ( deviceheight < 800 )	    	{
			  int vheight = (int) Math.ceil(deviceheight / 1.78);
			  vheight = (int) (vheight * 0.75);
			  layoutParams.height = vheight;
		   	} else {
		 	    int vheight = (int) Math.ceil(deviceheight / 1.78); 	   
		 	    System.out.println(vheight);
		 	    layoutParams.height = vheight;
		 		}	   
   }
    mClient = new MyChromeClient();
    ustreamWebView.setWebChromeClient(mClient);
    // Script on the loaded pages runs only with this enabled.
    ustreamWebView.getSettings().setJavaScriptEnabled(true);
    // Shows the default stream page until the schedule arrives and possibly replaces it.
    ustreamWebView.loadUrl(webLink);
    liveUrl = getResources().getString(R.string.liveStartJSON);
    theTitle = (TextView)findViewById(R.id.theTitle);
    theTitle.setText(getResources().getString(R.string.liveStartTitle));
    // Reset before the task starts, so the breaking-priority check in onPostExecute begins false.
    is_breaking = false;
    scheduleList = new ArrayList<HashMap<String, String>>();
	scheduleListTomorrow = new ArrayList<HashMap<String, String>>();
	jsonParser = new JsonParser();
	// Must come after the view lookups above, because onPostExecute uses ustreamWebView and
	// theTitle.
	jsonParser.execute();
	}

	/**
	 * Percent-encodes the stream id so spaces or slashes stay inside one path segment; for
	 * example, "a b" becomes a%20b.
	 */
	private static String embedUrl(String streamId) {
		return "https://www.ustream.tv/embed/" + Uri.encode(streamId) + "?wmode=direct";
	}

	private void setupActionBar() {
		getActionBar().setDisplayShowTitleEnabled(false);
		String logoString = getResources().getString(R.string.logo);
		// Resolves a drawable whose name is stored as a string resource; getIdentifier returns 0
		// when no drawable matches.
		int logoHeader = getResources().getIdentifier(logoString, "drawable", getPackageName());
		
		getActionBar().setIcon(logoHeader);
	}
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	        	break;
	        default: 
	        break;
	        }

	        // Every item is reported as handled, so the home item closes the screen and any other
	        // item does nothing.
	        return true;
	    }
	
	 @Override
	    public void onBackPressed() {
	        // Back first leaves full-screen video if it is showing; only a press outside that mode
	        // closes the screen.
	        if (mCustomView != null) {
	            mClient.onHideCustomView();
	        } else {
	            finish();
	        }
	    }

	 /**
	  * Closes the loading dialog if the screen goes before the schedule arrives, so its window does
	  * not outlive the screen; onPostExecute's dismiss then does nothing.
	  */
	 @Override
	    protected void onDestroy() {
	        jsonParser.pDialog.dismiss();
	        super.onDestroy();
	    }
	
	/**
	 * Loads the schedule feed. The dialog is shown in onPreExecute and dismissed first thing in
	 * onPostExecute, or in onDestroy if the screen closes first.
	 */
	private class JsonParser extends AsyncTask<String, String, JSONObject> {
		  /**
		   * Created in onPreExecute, which execute runs synchronously during onCreate, so
		   * onDestroy always finds it set.
		   */
		  private ProgressDialog pDialog;
		  @Override
	        protected void onPreExecute() {
	          super.onPreExecute();
	          liveTitle = (TextView)findViewById(R.id.liveTitle);
	          liveTime = (TextView)findViewById(R.id.liveTime);
	          pDialog = new ProgressDialog(LiveFragment.this);
	          		pDialog.setMessage("Loading...");
	                pDialog.setIndeterminate(false);
	                // Back can close the dialog, but the task keeps running and still fills the
	                // list.
	                pDialog.setCancelable(true);
	                pDialog.show();
	        }

	      @Override
	        protected JSONObject doInBackground(String... args) {
	     	  // Runs on a worker thread so the network read does not block the UI; the result is
	     	  // handed to onPostExecute.
	     	  JsonParse jParser = new JsonParse();

	          // Getting JSON from URL
	          JSONObject json = jParser.getJSONFromUrl(liveUrl);
	          return json;
	        }

	        @Override
	        protected void onPostExecute(JSONObject json) {      
	         // Dismiss the progress dialog after receiving all posts
	        	pDialog.dismiss();
	        	
	          // Any missing key throws JSONException and stops parsing: "scheduled", any of the
	          // three day arrays, "unscheduled", or a per-item field. Rows already added stay in
	          // scheduleList, but the list is never shown because the adapter is set at the end of
	          // this block.
	          try {
	        	  JSONObject scheduled = json.getJSONObject(TAG_SCHEDULEDOBJECT);
	        	  todayArray = scheduled.getJSONArray(TAG_TODAYARRAY);
	        	  tomorrowArray = scheduled.getJSONArray(TAG_TOMORROWARRAY);
	        	  nextArray = scheduled.getJSONArray(TAG_NEXTARRAY);
	        	  unscheduledArray = json.getJSONArray(TAG_UNSCHEDULEDARRAY);
	        	  theTitle = (TextView)findViewById(R.id.theTitle);
	        	  // Heres the part that loops through my arrayList
	        	  for (int i = 0; i < todayArray.length(); i++) {
	        		  JSONObject c = todayArray.getJSONObject(i);
	        		  String live_title = c.getString(TAG_LIVETITLE);
	        		  String live_time = c.getString(TAG_LIVETIME);
	        		  String live_type = c.getString("type");
	        		  String live_status = c.getString("status");
	        		  String stream_id = c.getString(TAG_LIVEURL);
	        		  // A breaking item always takes the title, turns it red and loads its stream,
	        		  // even over an earlier breaking item. A live live_show item does this only
	        		  // while no breaking item has been seen. So any breaking item wins over any
	        		  // live show, and the last breaking item across today and unscheduled ends up
	        		  // playing.
	        		  if (live_type.equals("breaking_live_video")){
	        			  theTitle.setText(live_title);
	        			  is_breaking = true;
		        		  theTitle.setBackgroundColor(Color.RED);
		        		  theTitle.setTextColor(Color.WHITE);
		        		  ustreamWebView.loadUrl(embedUrl(stream_id));
	        		  }else if (live_status.equals("live") && live_type.equals("live_show") && is_breaking == false){
	        			  theTitle.setText(live_title);
	        			  ustreamWebView.loadUrl(embedUrl(stream_id));
	        		  }System.out.println(live_title+live_time);	        	
	        		  // Feed times are treated as seconds and multiplied by 1000 for milliseconds:
	        		  // 1,500 s becomes 1,500,000 ms.
	        		  long epoch = c.getLong("date_time");
	        		  Date date = new Date(epoch * 1000);
	        		  // Hours and minutes are unpadded, so five past nine in the evening prints as
	        		  // 9:5 PM, in the device's default zone.
	        		  SimpleDateFormat format = new SimpleDateFormat("h:m a");
	        		  String dateString = format.format(date);
	        		  System.out.println("Date "+dateString);
	        	
	        	// tmp hashmap for single live schedule
	        		  HashMap<String, String> map = new HashMap<String, String>();
	        	// adding each child node to HashMap key => value
	        		  map.put(TAG_LIVETITLE, live_title);
	        		  map.put(TAG_LIVETIME, dateString);
	        		  // Today's rows carry a fixed label in place of a formatted date.
	        		  map.put(TAG_LIVEDATE, "Today");   
	        		  map.put(TAG_LIVEURL, stream_id);
	        	// adding todays live schedule to arraylist
	        		  scheduleList.add(map);
	        	}for (int i = 0; i < unscheduledArray.length(); i++) {
	        		  // Unscheduled items have no time, so their rows carry only a title and a
	        		  // stream id, and they follow today's rows in the list.
	        		  JSONObject c = unscheduledArray.getJSONObject(i);
	        		  String live_title = c.getString(TAG_LIVETITLE);
	        		  String stream_id = c.getString(TAG_LIVEURL);
	        		  String live_type = c.getString("type");
	        		  String live_status = c.getString("status");	        		  
	        		  System.out.println("live type: "+ live_type);
	        		  // Same priority rules as today's loop; is_breaking carries over from that
	        		  // loop.
	        		  if (live_type.equals("breaking_live_video")){
	        			  theTitle.setText(live_title);
	        			  is_breaking = true;
		        		  theTitle.setBackgroundColor(Color.RED);
		        		  theTitle.setTextColor(Color.WHITE);
		        		  ustreamWebView.loadUrl(embedUrl(stream_id));
	        		  }else if (live_status.equals("live") && live_type.equals("live_show") && is_breaking == false){
	        			  theTitle.setText(live_title);
	        			  ustreamWebView.loadUrl(embedUrl(stream_id));
	        		  }	        		  
	        		// tmp hashmap for single live schedule
	        		  HashMap<String, String> map = new HashMap<String, String>();
	        	// adding each child node to HashMap key => value
	        		  map.put(TAG_LIVETITLE, live_title);
	        		  map.put(TAG_LIVEURL, stream_id);
	        	// adding unscheduled live streams to arraylist
	        		  scheduleList.add(map);
	        	}
	        	// Tomorrow's rows come after the unscheduled ones, each with its own day header.
	        	for (int i = 0; i < tomorrowArray.length(); i++) {
	        		  JSONObject c = tomorrowArray.getJSONObject(i);
	        		  String live_title = c.getString(TAG_LIVETITLE);
	        		  String live_time = c.getString(TAG_LIVETIME);
	        		  String stream_id = c.getString(TAG_LIVEURL);
	        		  System.out.println(live_title+live_time);	        	
	        		  long epoch = c.getLong("date_time");
	        		  Date date = new Date(epoch * 1000);
	        		  SimpleDateFormat format = new SimpleDateFormat("h:m a");
	        		  String dateString = format.format(date);
	        		  System.out.println("Date "+dateString);
	        		  // The header spells out the weekday, month, day and year; dateHeader is
	        		  // shared with the next-day loop.
	        		  SimpleDateFormat formatHeader = new SimpleDateFormat("EEEE, MMM dd, yyyy");
	        		  dateHeader = formatHeader.format(date);
	        	 
	        // tmp hashmap for single live schedule
	        		  HashMap<String, String> map = new HashMap<String, String>();
	        	// adding each child node to HashMap key => value
	        		  map.put(TAG_LIVETITLE, live_title);
	        		  map.put(TAG_LIVETIME, dateString);
	        		  map.put(TAG_LIVEDATE, dateHeader);
	        		  map.put(TAG_LIVEURL, stream_id);
	        	// adding tomorrows live schedule to arraylist
	        		  scheduleList.add(map);
	        	}for (int i = 0; i < nextArray.length(); i++) {
	        		  // Handled the same way as tomorrow's items and appended last.
	        		  JSONObject c = nextArray.getJSONObject(i);
	        		  String live_title = c.getString(TAG_LIVETITLE);
	        		  String live_time = c.getString(TAG_LIVETIME);
	        		  String stream_id = c.getString(TAG_LIVEURL);
	        		  System.out.println(live_title+live_time);	        	
	        		  long epoch = c.getLong("date_time");
	        		  Date date = new Date(epoch * 1000);
	        		  SimpleDateFormat format = new SimpleDateFormat("h:m a");
	        		  String dateString = format.format(date);
	        		  System.out.println("Date "+dateString);
	        		  SimpleDateFormat formatHeader = new SimpleDateFormat("EEEE, MMM dd, yyyy");
	        		  dateHeader = formatHeader.format(date);
	        	 
	        // tmp hashmap for single live schedule
	        		  HashMap<String, String> map = new HashMap<String, String>();
	        	// adding each child node to HashMap key => value
	        		  map.put(TAG_LIVETITLE, live_title);
	        		  map.put(TAG_LIVETIME, dateString);
	        		  map.put(TAG_LIVEDATE, dateHeader);
	        		  map.put(TAG_LIVEURL, stream_id);
	        	// adding day after tomorrows live schedule to arraylist
	        		  scheduleList.add(map);
	        	}
	           
	        	 // Keys and view ids pair by position: the title goes to liveTitle, the time to
	        	 // liveTime and the date to liveDate.
	        	 liveList = (ListView)findViewById(R.id.liveList);
		            adapter = new SimpleAdapter(LiveFragment.this, scheduleList,
		                    R.layout.browse_live, new String[]{TAG_LIVETITLE, TAG_LIVETIME, TAG_LIVEDATE},
		                    new int[]{R.id.liveTitle,R.id.liveTime,R.id.liveDate});
		            liveList.setAdapter(adapter);
		        
		            liveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                @Override
		                public void onItemClick(AdapterView<?> parent, View view,
		                                        int position, long id) {
		                	
		                	// position indexes scheduleList directly, which holds because the adapter
		                	// shows exactly scheduleList in the same order.
		                	theTitle.setText(scheduleList.get(position).get(TAG_LIVETITLE)); 	
		                	// Clicking a row restores the plain title colors, clearing the red
		                	// breaking style.
		                	theTitle.setBackgroundColor(Color.WHITE);
		                	theTitle.setTextColor(Color.parseColor("#555555"));
		                // play the selected stream
		                    ustreamWebView.loadUrl(embedUrl(scheduleList.get(position).get(TAG_LIVEURL)));
		                }
		            });
            } catch (JSONException e) {
                // The error is only logged. Whatever title and stream were set before the failure
                // stay in place.
                e.printStackTrace();
                System.out.println("No Schedule catch");
            }    	
	      } 
	    }
	
	
/**
 * Handles full-screen video from the page. onShowCustomView hides the content frame and shows the
 * given view in the target frame; onHideCustomView reverses this. A non-null mCustomView marks
 * full-screen mode.
 */
class MyChromeClient extends WebChromeClient {
        
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Kept so onHideCustomView can call it once the view is removed.
            mCustomViewCallback = callback;
            mTargetView.addView(view);
            mCustomView = view;
            mContentView.setVisibility(View.GONE);
            mTargetView.setVisibility(View.VISIBLE);
            mTargetView.bringToFront();
        }
        
        @Override
        public void onHideCustomView() {
            // The guard makes a repeated hide call a no-op.
            if (mCustomView != null) {
                mCustomView.setVisibility(View.GONE);
                mTargetView.removeView(mCustomView);
                mCustomView = null;
                mTargetView.setVisibility(View.GONE);
                // Notifies the WebView that the custom view has been hidden.
                mCustomViewCallback.onCustomViewHidden();
                mContentView.setVisibility(View.VISIBLE);
            }
        }
    }

		    
	
}
