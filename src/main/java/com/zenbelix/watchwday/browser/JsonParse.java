package com.zenbelix.watchwday.browser;

import org.json.JSONObject;

/**
 * Fetches and parses a JSON feed for LiveFragment. A dead or bad feed gives an empty object, so the
 * screen takes its missing-key path and keeps the starting stream.
 */
public class JsonParse {

    public JSONObject getJSONFromUrl(String url) {
        JSONObject json = new VideoProvider().parseUrl(url);
        return json != null ? json : new JSONObject();
    }
}
