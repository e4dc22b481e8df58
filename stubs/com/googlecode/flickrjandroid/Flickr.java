// Stand-in for the Flickr client's entry point: hands out the OAuth and people interfaces,
// the latter bound to the access token given (none for an unauthenticated client).
package com.googlecode.flickrjandroid;

import com.googlecode.flickrjandroid.oauth.OAuthInterface;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.PeopleInterface;

public class Flickr {
    private final OAuthToken accessToken;

    /** The api key and shared secret are accepted but not checked by the stand-in. */
    public Flickr(String apiKey, String sharedSecret) {
        this(apiKey, sharedSecret, null);
    }

    public Flickr(String apiKey, String sharedSecret, OAuthToken accessToken) {
        this.accessToken = accessToken;
    }

    public OAuthInterface getOAuthInterface() {
        return new OAuthInterface();
    }

    public PeopleInterface getPeopleInterface() {
        return new PeopleInterface(accessToken);
    }
}
