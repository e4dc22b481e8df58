package com.bumptech.glide;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Stand-in for Glide's entry class: Glide.with(...) starts requests, and Glide.get(context) is the
 * image loader itself, whose cache can be cleared.
 */
public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static RequestManager with(Fragment fragment) {
        return new RequestManager(fragment.getActivity());
    }

    public static Glide get(Context context) {
        // A new instance on every call, unlike Glide's singleton.
        return new Glide();
    }

    /** Clears the decoded images that the stand-in keeps (in memory: it has no disk cache). */
    public void clearDiskCache() {
        RequestBuilder.CACHE.evictAll();
    }
}
