package com.bumptech.glide.request.animation;

/** Stand-in for Glide's GlideAnimation type; the stand-in never animates and passes null. */
public interface GlideAnimation<R> {
}
