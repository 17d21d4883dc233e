// Stand-in for the cast companion library's video cast manager, which drives a cast device and is
// not served by any registry: it only keeps the values that it is given.
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;

public class VideoCastManager {

    public final String applicationId;
    public int features;
    public Context context;
    public boolean stopOnDisconnect;

    private VideoCastManager(String applicationId) {
        this.applicationId = applicationId;
    }

    public static VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        VideoCastManager manager = new VideoCastManager(applicationId);
        manager.context = context;
        return manager;
    }

    public void enableFeatures(int features) {
        this.features = features;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        this.stopOnDisconnect = stopOnDisconnect;
    }
}
