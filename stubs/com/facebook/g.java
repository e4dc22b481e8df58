// Stand-in for the Facebook SDK initialiser (FacebookSdk.sdkInitialize, obfuscated as g.a):
// keeps the application context for the rest of the stand-in SDK.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class g {
    static Context applicationContext;

    public static void a(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i("FacebookSdk", "initialised for " + applicationContext.getPackageName());
    }
}
