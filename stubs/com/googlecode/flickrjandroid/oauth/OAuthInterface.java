// Stand-in for the Flickr client's OAuthInterface: a local OAuth 1.0a-style sign-in whose
// authorisation URL leads straight back to the app's callback for the local user.
package com.googlecode.flickrjandroid.oauth;

import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.people.User;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthInterface {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Request token -> {secret, callback URL, verifier}; each is removed when exchanged. */
    private static final Map<String, String[]> PENDING = new ConcurrentHashMap<>();

    public OAuthToken getRequestToken(String callbackUrl) throws FlickrException {
        if (callbackUrl == null) {
            throw new FlickrException("Missing callback URL");
        }
        OAuthToken requestToken = new OAuthToken(randomHex(), randomHex());
        PENDING.put(requestToken.getOauthToken(), new String[] {requestToken.getOauthTokenSecret(), callbackUrl, randomHex()});
        return requestToken;
    }

    public URI buildAuthenticationUrl(Permission permission, OAuthToken requestToken) throws FlickrException {
        String[] pending = requestToken == null ? null : PENDING.get(requestToken.getOauthToken());
        if (permission == null || pending == null) {
            throw new FlickrException("Unknown request token");
        }
        return URI.create(pending[1] + "?oauth_token=" + requestToken.getOauthToken() + "&oauth_verifier=" + pending[2]);
    }

    /** Exchanges a request token (once) for the local user's access token. */
    public OAuth getAccessToken(String token, String tokenSecret, String verifier) throws FlickrException {
        String[] pending = token == null ? null : PENDING.remove(token);
        if (pending == null || !pending[0].equals(tokenSecret) || !pending[2].equals(verifier)) {
            throw new FlickrException("Invalid request token, secret or verifier");
        }
        User user = new User();
        user.setId(System.getProperty("flickr.userId", "10000001@N01"));
        user.setUsername(System.getProperty("flickr.userName", "Local User"));
        String accessToken = randomHex();
        OAuth oauth = new OAuth();
        oauth.setUser(user);
        oauth.setToken(new OAuthToken(accessToken, secretFor(accessToken, user.getId())));
        return oauth;
    }

    /** The secret belonging to an access token issued to a user: SHA-256 hex of "token:userId". */
    public static String secretFor(String token, String userId) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((token + ":" + userId).getBytes(StandardCharsets.UTF_8));
            return hex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
