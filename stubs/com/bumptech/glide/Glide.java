package com.bumptech.glide;

import android.app.Activity;

/** Stand-in for Glide's public entry point: Glide.with(activity). */
public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }
}
