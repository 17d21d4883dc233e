/*
 * Checks the search screen against a catalogue of three titles served by a local host: a search
 * intent lists, in catalogue order, the titles that contain the query whatever their case, and any
 * other launch leaves the content view empty.
 */
package com.zenbelix.watchwday.browser;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import mediahost.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchableActivityTest {

    private static ViewGroup launch(Intent intent) throws Exception {
        try (MediaHost host = new MediaHost(VideoProviderTest.catalogue("Morning News", "Weather", "Evening NEWS"))) {
            SearchableActivity activity = Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
            LiveFragmentTest.awaitFetch();
            // Returns the activity's content frame; when results are shown, its first child is the
            // result list.
            return (ViewGroup) activity.findViewById(android.R.id.content);
        }
    }

    @Test
    public void searchListsTitlesContainingQueryIgnoringCase() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "news");
        ListAdapter results = ((ListView) launch(intent).getChildAt(0)).getAdapter();
        // "news" matches "Morning News" and "Evening NEWS" but not "Weather".
        assertEquals(2, results.getCount());
        assertEquals("Morning News", results.getItem(0));
        assertEquals("Evening NEWS", results.getItem(1));
    }

    @Test
    public void launchWithoutSearchActionListsNothing() throws Exception {
        // The query extra is present, but the action is not ACTION_SEARCH, so no list is added.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchableActivity.class)
                .putExtra(SearchManager.QUERY, "news");
        assertEquals(0, launch(intent).getChildCount());
    }
}
