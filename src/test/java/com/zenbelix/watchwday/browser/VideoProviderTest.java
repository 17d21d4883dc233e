/*
 * Checks how the catalogue feed becomes cast media: buildMedia reads the docs list, fetches each
 * doc's video feed by id and builds one MediaInfo per video item with title, description, date,
 * id, running time and two images. A dead catalogue or a dead video feed ends in a JSONException.
 * The catalogue helper here is also used by the search screen test.
 */
package com.zenbelix.watchwday.browser;

import static com.zenbelix.watchwday.browser.LiveFragmentTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import mediahost.MediaHost;

import org.json.JSONException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoProviderTest {

    static final String CATALOGUE_PATH = "/videoapp/1/videos.php";

    /** A catalogue feed of one doc per title, ids 1, 2, …, each with one video item. */
    static Map<String, String> catalogue(String... titles) {
        // Keys are the path plus the query, exactly as MediaHost matches requests, so the video
        // feeds are looked up as "video.php?ID=n".
        Map<String, String> bodies = new HashMap<String, String>();
        StringBuilder docs = new StringBuilder();
        for (int i = 1; i <= titles.length; i++) {
            // Each length is 120000 + i*5000 ms, so doc 1 runs 125000 ms (125 seconds, or 2:05);
            // every doc shares the same publishedDate in milliseconds.
            docs.append(i > 1 ? "," : "").append(json("{'id':'" + i + "','name':'" + titles[i - 1]
                    + "','shortDescription':'About " + i + "','videoStillURL':'http://img.example/" + i
                    + ".jpg','length':'" + (120000 + i * 5000) + "','publishedDate':1709640000000}"));
            bodies.put("/videoapp/1/video.php?ID=" + i,
                    json("{'items':[{'videoUrl':'http://cdn.example/" + i + ".mp4'}]}"));
        }
        bodies.put(CATALOGUE_PATH, json("{'response':{'docs':[" + docs + "]}}"));
        return bodies;
    }

    @Test
    public void buildMediaMakesOneMediaInfoPerVideoItem() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The expected date is written for UTC, so the default zone is pinned here and restored in
        // finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        List<MediaInfo> media;
        try (MediaHost host = new MediaHost(catalogue("First", "Second"))) {
            // The full http URL on api.media-host.example reaches the local host through the proxy
            // properties it sets while open.
            media = VideoProvider.buildMedia("http://api.media-host.example" + CATALOGUE_PATH);
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals(2, media.size());
        assertEquals("http://cdn.example/2.mp4", media.get(1).getContentId());
        MediaInfo first = media.get(0);
        assertEquals("http://cdn.example/1.mp4", first.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, first.getStreamType());
        assertEquals("video/mp4", first.getContentType());
        MediaMetadata metadata = first.getMetadata();
        assertEquals("First", metadata.getString(MediaMetadata.KEY_TITLE));
        assertEquals("About 1", metadata.getString(MediaMetadata.KEY_SUBTITLE));
        // Studio holds the published date as month/day/year, artist holds the doc id, and composer
        // holds the length in brackets: doc 1's 125000 ms gives "[2:05]".
        assertEquals("03/05/2024", metadata.getString(MediaMetadata.KEY_STUDIO));
        assertEquals("1", metadata.getString(MediaMetadata.KEY_ARTIST));
        assertEquals("[2:05]", metadata.getString(MediaMetadata.KEY_COMPOSER));
        assertEquals(2, metadata.getImages().size());
        assertEquals("http://img.example/1.jpg", metadata.getImages().get(0).getUrl().toString());
        // Besides the doc's still, each item gets a fixed controller image from the host.
        assertEquals("http://api.media-host.example/videoapp/1/html/images/controller.png",
                metadata.getImages().get(1).getUrl().toString());
    }

    @Test
    public void deadCatalogueOrVideoFeedThrowsJSONException() throws Exception {
        // Dropping doc 1's video feed leaves the catalogue readable, but its detail request gets a
        // 404.
        Map<String, String> noVideoFeed = catalogue("First");
        noVideoFeed.remove("/videoapp/1/video.php?ID=1");
        // The empty map makes even the catalogue request get a 404.
        for (Map<String, String> bodies : Arrays.asList(Collections.<String, String>emptyMap(), noVideoFeed)) {
            try (MediaHost host = new MediaHost(bodies)) {
                VideoProvider.buildMedia("http://api.media-host.example" + CATALOGUE_PATH);
                fail("a dead feed must not give a catalogue");
            } catch (JSONException expected) {
                // buildMedia's callers take this as no catalogue
            }
        }
    }
}
