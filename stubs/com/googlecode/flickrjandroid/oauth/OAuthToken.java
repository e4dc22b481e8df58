// Stand-in for the Flickr client's OAuthToken: a token and its secret.
package com.googlecode.flickrjandroid.oauth;

public class OAuthToken {
    private String token;
    private String secret;

    public OAuthToken() {
    }

    public OAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getOauthToken() {
        return token;
    }

    public String getOauthTokenSecret() {
        return secret;
    }

    public void setOauthToken(String token) {
        this.token = token;
    }

    public void setOauthTokenSecret(String secret) {
        this.secret = secret;
    }
}
