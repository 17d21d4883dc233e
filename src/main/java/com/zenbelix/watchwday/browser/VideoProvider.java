/*
 * Builds a list of Cast MediaInfo entries from two levels of JSON feed: a listing at the given URL
 * whose response.docs array describes videos, then a per-video feed for each doc whose items array
 * supplies playable URLs. parseUrl fetches and parses one URL, and buildMedia turns its null
 * result into a JSONException. Each item becomes one MediaInfo through buildMediaInfo, sharing its
 * doc's title, thumbnail, formatted length and date. The list returned is the static mediaList,
 * which the next buildMedia call replaces.
 */
package com.zenbelix.watchwday.browser;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Log;

import com.zenbelix.watchwday.CastApplication;
import com.zenbelix.watchwday.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoProvider {

    /**
     * Holds the list from the latest buildMedia call; a new call clears the old list before
     * replacing it, so a list returned earlier becomes empty.
     */
    private static List<MediaInfo> mediaList;

    private static final String TAG_RESPONSE = "response";
    private static final String TAG_DOCS = "docs";

    /**
     * Uses the same key as TAG_VIDEOTITLE, so studio always equals the title.
     */
    private static String TAG_STUDIO = "name";
    private static String TAG_SUBTITLE = "shortDescription";


    private static final String TAG_VIDEOID = "id";
    private static final String TAG_VIDEOTITLE = "name";
    private static final String TAG_VIDEOTHUMB = "videoStillURL";
    private static final String TAG_VIDEOURL = "videoUrl";
    /**
     * Read as a string and treated as milliseconds when formatted into minutes and seconds.
     */
    private static final String TAG_LENGTH = "length";

    /**
     * Uses the same key as TAG_VIDEOTHUMB, so the big thumbnail is the same URL as the thumbnail.
     */
    private static final String TAG_BIGTHUMB = "videoStillURL";
    /**
     * Read as a long and passed to Date as epoch milliseconds.
     */
    private static final String TAG_DATE = "publishedDate";

    /**
     * Reads the whole response as text and parses it as one JSON object, logging any exception and
     * returning null instead.
     */
    protected JSONObject parseUrl(String url) {
        URL dataUrl;
        URLConnection urlConnection = null;
        InputStream stream = null;

        try {
            dataUrl = new URL(url);
            urlConnection = dataUrl.openConnection();
            stream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream(), "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so the lines are joined with nothing between them,
            // which does not change the parsed JSON.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String json = sb.toString();

            JSONObject jsonObject = new JSONObject(json);
            return jsonObject;
        } catch (Exception e) {
            Log.d("VideoProvider", "Failed to parse the json for media list", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        // Reached only when an exception was caught above.
        return null;
    }

    /**
     * Throws JSONException when either feed cannot be read or a required key is missing, so a
     * failure on any doc stops the whole build.
     */
    @SuppressLint("SimpleDateFormat")
    public static List<MediaInfo> buildMedia(String url) throws JSONException {
        if (null != mediaList) {
            mediaList.clear();
        }
        mediaList = new ArrayList<MediaInfo>();

        JSONObject jsonObj = new VideoProvider().parseUrl(url);
        if (jsonObj == null) throw new JSONException("Failed to read " + url);
        JSONObject response = jsonObj.getJSONObject(TAG_RESPONSE);
        JSONArray docs = response.getJSONArray(TAG_DOCS);

        if (docs != null) {
            for(int i=0; i < docs.length(); i++) {
                JSONObject doc = docs.getJSONObject(i);
                String title = doc.getString(TAG_VIDEOTITLE);
                String imageurl = doc.getString(TAG_VIDEOTHUMB);

                String studio = doc.getString(TAG_STUDIO);
                String subTitle = doc.getString(TAG_SUBTITLE);

                String imagebigthumb = doc.getString(TAG_BIGTHUMB);
                System.out.println(imagebigthumb);
                String length = doc.getString(TAG_LENGTH);
                // Example: length "125000" gives 125 seconds, 2 minutes and 5 seconds, which is
                // formatted as "[2:05]"; a value that is not an integer throws
                // NumberFormatException.
                int tempTime = Integer.parseInt(length);
                int tempTimeTwo=(tempTime/1000);
                System.out.println("TempTimeTwo " +tempTimeTwo);
                // Integer division already truncates here, so the rounding keeps the whole-minute
                // value.
                Integer minutes = Math.round(tempTimeTwo / 60);
                System.out.println("Minutes" +minutes);
                String minuteString = minutes + "";
                System.out.println("minute string" +minuteString);
                Integer seconds = Math.round(tempTimeTwo % 60);
                System.out.println("seconds"+seconds);
                int secondzero = seconds + 00;
                System.out.println("Secondzero"+secondzero);
                String secondsString = secondzero + "";
                // Left-pad the seconds to two digits
                secondsString = ("00" + secondsString).substring(secondsString.length());
                System.out.println("seconds string" +secondsString);
                String videoLength = "["+minuteString+":"+secondsString+"]";
                System.out.println("VideoLength="+videoLength);

                Long epoch = doc.getLong(TAG_DATE);

                // Formatted in the device's default time zone, so the shown day depends on where
                // the app runs.
                Date date = new Date(epoch);
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
                String datePub = formatter.format(date);
                System.out.println("Date "+datePub);

                // Create the video page feed and fetch each video from the show
                String api = CastApplication.getContext().getResources().getString(R.string.apiNumber);
                String videoIdStringClick = doc.getString(TAG_VIDEOID);
                // The per-video feed URL combines the api resource string with the doc's id.
                String videoFeed = "http://api.media-host.example/videoapp/"+api+"/video.php?ID="+videoIdStringClick;

                JSONObject jsonVideoObj = new VideoProvider().parseUrl(videoFeed);
                if (jsonVideoObj == null) throw new JSONException("Failed to read " + videoFeed);
                JSONArray items = jsonVideoObj.getJSONArray("items");

                // Adds one entry per item, so a doc with several items yields several entries with
                // identical metadata, and an empty items array yields none.
                for (int k=0;k < items.length(); k++) {
                    JSONObject item = items.getJSONObject(k);

                    String videoId = item.getString(TAG_VIDEOURL);
                    mediaList.add(buildMediaInfo(title, studio, subTitle, videoId, imageurl, imagebigthumb,videoIdStringClick,videoLength, datePub));
                }

            }
        }
        return mediaList;
    }

    private static MediaInfo buildMediaInfo(String title, String studio, String subTitle, String url,
                                            String imgUrl, String bigImageUrl, String videoIdStringClick, String videoLength, String dateString) {
        // Stores the date under KEY_STUDIO, the video id under KEY_ARTIST and the length text
        // under KEY_COMPOSER.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(MediaMetadata.KEY_STUDIO, dateString);
        movieMetadata.putString(MediaMetadata.KEY_ARTIST,videoIdStringClick);
        movieMetadata.putString(MediaMetadata.KEY_COMPOSER,videoLength);
        // The first image is the doc's thumbnail; the second is a fixed image named by a resource
        // string under the api path.
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        String castImage = CastApplication.getContext().getResources().getString(R.string.controllerScreen);
        String api = CastApplication.getContext().getResources().getString(R.string.apiNumber);


        movieMetadata.addImage(new WebImage(
                Uri.parse("http://api.media-host.example/videoapp/"+api+"/html/images/" + castImage)));
        // The item's video URL becomes the content id of a buffered stream.
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(getMediaType())
                .setMetadata(movieMetadata)
                .build();
    }

    /**
     * Every entry is given the same MP4 content type.
     */
    private static String getMediaType() {
        return "video/mp4";
    }
}
