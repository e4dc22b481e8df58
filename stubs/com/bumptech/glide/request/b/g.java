package com.bumptech.glide.request.b;

import com.bumptech.glide.request.a.c;

/** Stand-in for Glide's (obfuscated) SimpleTarget: receives the loaded resource at the given size. */
public abstract class g<Z> {
    public final int width;
    public final int height;

    public g(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Called on the main thread with the loaded resource; animation is always null. */
    public abstract void a(Z resource, c animation);
}
