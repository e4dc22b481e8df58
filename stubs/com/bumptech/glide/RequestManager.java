package com.bumptech.glide;

import android.content.Context;

/** Stand-in for Glide's RequestManager: starts a load of one model string. */
public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String model) {
        return new RequestBuilder(context, model);
    }
}
