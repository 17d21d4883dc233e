package com.zenbelix.watchwday.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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

	public void doMySearch(String query) {
		
	}
}
