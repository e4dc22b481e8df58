// Stand-in for the Facebook SDK's AppEventsLogger: activateApp(Context) records the "activate app" event
// as a log line instead of sending it to Facebook.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "fb_mobile_activate_app: " + context.getPackageName());
    }
}
