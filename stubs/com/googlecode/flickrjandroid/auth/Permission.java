// Stand-in for the Flickr client's Permission: only the read permission the app asks for.
package com.googlecode.flickrjandroid.auth;

public enum Permission {
    READ
}
