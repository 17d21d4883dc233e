package com.zenbelix.watchwday.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenbelix.watchwday.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import java.util.ArrayList;
import java.util.List;

public class SearchableActivity extends Activity {


	@Override 
	public void onCreate(Bundle savedInstanceState) {

	  super.onCreate(savedInstanceState);

	  // Get the intent, verify the action and get the query
	  Intent intent = getIntent();
	  // Only ACTION_SEARCH intents reach doMySearch; any other launch does nothing beyond creating
	  // the activity.
	  if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	    String query = intent.getStringExtra(android.app.SearchManager.QUERY);
	    doMySearch(query);
	  }
	}

	/**
	 * Lists the titles of the catalogue videos that contain the query, ignoring case. The feed is
	 * read off the UI thread; the list is filled in onPostExecute.
	 */
	public void doMySearch(String query) {
		ListView results = new ListView(this);
		setContentView(results);
		new SearchTask(results, query).execute(getResources().getString(R.string.catalogueJSON));
	}

	private class SearchTask extends AsyncTask<String, String, List<String>> {
		private final ListView results;
		private final String query;

		SearchTask(ListView results, String query) {
			this.results = results;
			this.query = query.toLowerCase();
		}

		@Override
		protected List<String> doInBackground(String... args) {
			List<String> titles = new ArrayList<String>();
			try {
				for (MediaInfo media : VideoProvider.buildMedia(args[0])) {
					String title = media.getMetadata().getString(MediaMetadata.KEY_TITLE);
					if (title.toLowerCase().contains(query)) {
						titles.add(title);
					}
				}
			} catch (Exception e) {
				// A dead or bad feed throws a JSONException: no rows.
				Log.d("SearchableActivity", "Failed to search the catalogue", e);
			}
			return titles;
		}

		@Override
		protected void onPostExecute(List<String> titles) {
			results.setAdapter(new ArrayAdapter<String>(SearchableActivity.this,
					android.R.layout.simple_list_item_1, titles));
		}
	}
}
