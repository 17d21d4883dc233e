// Stand-in for the Parse SDK's entry point: the Parse push server can't be had here, so this only
// keeps the ids that the app initialises it with.
package com.parse;

import android.content.Context;

public class Parse {

    public static String applicationId;
    public static String clientKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }
}
