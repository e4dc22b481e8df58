// Stand-in for the Facebook SDK initialiser, FacebookSdk.sdkInitialize:
// keeps the application context for the rest of the stand-in SDK.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i("FacebookSdk", "initialised for " + applicationContext.getPackageName());
    }
}
