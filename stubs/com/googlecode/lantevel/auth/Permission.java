// Stand-in for the Flickr client's Permission: only the read permission (b) the app asks for.
package com.googlecode.lantevel.auth;

public enum Permission {
    /** Read permission. */
    b
}
