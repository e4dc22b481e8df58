package com.bumptech.glide.request.target;

import com.bumptech.glide.request.animation.GlideAnimation;

/** Stand-in for Glide's SimpleTarget: receives the loaded resource at the given size. */
public abstract class SimpleTarget<Z> {
    public final int width;
    public final int height;

    public SimpleTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Called on the main thread with the loaded resource; glideAnimation is always null. */
    public abstract void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation);
}
