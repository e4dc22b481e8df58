// Stand-in for the Flickr client's OAuthToken: a token and its secret.
package com.googlecode.lantevel.oauth;

public class OAuthToken {
    private String token;
    private String secret;

    public OAuthToken() {
    }

    public OAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    /** The token. */
    public String a() {
        return token;
    }

    /** The token secret. */
    public String b() {
        return secret;
    }

    public void a(String token) {
        this.token = token;
    }

    public void b(String secret) {
        this.secret = secret;
    }
}
