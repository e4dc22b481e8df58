package com.bumptech.glide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** Stand-in for Glide's (obfuscated) Glide entry class: starts requests and clears the memory cache. */
public class g_2 {
    public static RequestManager a(Fragment fragment) {
        return new RequestManager(fragment.getActivity());
    }

    public static RequestManager a(FragmentActivity activity) {
        return new RequestManager(activity);
    }

    public static RequestManager b(Context context) {
        return new RequestManager(context);
    }

    /** The image loader itself (for i()). */
    public static g_2 a(Context context) {
        return new g_2();
    }

    /** Clears the in-memory bitmap cache. */
    public void i() {
        RequestBuilder.CACHE.evictAll();
    }
}
