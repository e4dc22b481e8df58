// Stand-in for the Flickr client's Photo: its small square (url_sq) and large (url_l) image URLs.
package com.googlecode.flickrjandroid.photos;

public class Photo {
    private final String smallSquareUrl;
    private final String largeUrl;

    public Photo(String smallSquareUrl, String largeUrl) {
        this.smallSquareUrl = smallSquareUrl;
        this.largeUrl = largeUrl;
    }

    /** Small square image URL (extra "url_sq"), or null if not requested. */
    public String getSmallSquareUrl() {
        return smallSquareUrl;
    }

    /** Large image URL (extra "url_l"), or null if not requested. */
    public String getLargeUrl() {
        return largeUrl;
    }
}
