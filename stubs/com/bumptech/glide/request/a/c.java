package com.bumptech.glide.request.a;

/** Stand-in for Glide's (obfuscated) GlideAnimation type; the stand-in never animates and passes null. */
public interface c {
}
