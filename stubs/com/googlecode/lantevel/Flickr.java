// Stand-in for the Flickr client's entry point: hands out the OAuth and people interfaces,
// the latter bound to the access token given (none for an unauthenticated client).
package com.googlecode.lantevel;

import com.googlecode.lantevel.oauth.OAuthInterface;
import com.googlecode.lantevel.oauth.OAuthToken;
import com.googlecode.lantevel.people.PeopleInterface;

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

    /** People interface (photos of a user). */
    public PeopleInterface b() {
        return new PeopleInterface(accessToken);
    }
}
