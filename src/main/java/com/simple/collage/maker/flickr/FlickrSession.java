package com.simple.collage.maker.flickr;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuthToken;

/**
 * Creates the Flickr clients the pickers use: one without a user for the OAuth exchange, and one
 * signed with a user's access token for that user's photos.
 */
public class FlickrSession {
	private static final String API_KEY = "collage-maker";
	private static final String SHARED_SECRET = "collage-maker-secret";
	/**
	 * One shared session. Each create call builds a new Flickr client, and none is cached.
	 */
	private static final FlickrSession instance = new FlickrSession();

	public static FlickrSession getInstance() {
		return instance;
	}

	public Flickr createUnauthenticatedFlickr() {
		return new Flickr(API_KEY, SHARED_SECRET);
	}

	/**
	 * Requests are signed with both parts of the user's OAuth access token.
	 */
	public Flickr createFlickr(String token, String tokenSecret) {
		return new Flickr(API_KEY, SHARED_SECRET, new OAuthToken(token, tokenSecret));
	}
}
