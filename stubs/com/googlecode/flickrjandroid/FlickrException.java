// Stand-in for the Flickr client's FlickrException: the error thrown by the stand-in's
// sign-in and photo calls.
package com.googlecode.flickrjandroid;

public class FlickrException extends Exception {
    public FlickrException(String message) {
        super(message);
    }
}
