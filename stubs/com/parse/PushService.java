// Stand-in for the Parse push service: no push server can be had here, so this only keeps the
// activity and notification icon that pushes would open and show by default.
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

    public static Class<? extends Activity> defaultPushCallback;
    public static int defaultPushIcon;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls, int icon) {
        defaultPushCallback = cls;
        defaultPushIcon = icon;
    }
}
