package com.google.android.gms.ads;

/** Stand-in for Play services' AdRequest: an empty request built with new AdRequest.Builder().build(). */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
