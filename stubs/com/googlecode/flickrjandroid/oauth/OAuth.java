// Stand-in for the Flickr client's OAuth: the signed-in user with their access token.
package com.googlecode.flickrjandroid.oauth;

import com.googlecode.flickrjandroid.people.User;

public class OAuth {
    private User user;
    private OAuthToken token;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public OAuthToken getToken() {
        return token;
    }

    public void setToken(OAuthToken token) {
        this.token = token;
    }
}
