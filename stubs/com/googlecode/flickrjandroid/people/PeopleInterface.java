// Stand-in for the Flickr client's PeopleInterface: a user's photos are the image files of the
// folder named by system property "flickr.photos", sorted by name, as file:// URLs (the small
// square one with the query "size=sq", so that it differs from the large one as on Flickr).
package com.googlecode.flickrjandroid.people;

import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.oauth.OAuthInterface;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photos.PhotoList;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

public class PeopleInterface {
    private final OAuthToken accessToken;

    public PeopleInterface(OAuthToken accessToken) {
        this.accessToken = accessToken;
    }

    /** Page {@code page} (1-based) of {@code perPage} of the user's photos. */
    public PhotoList getPhotos(String userId, Set<String> extras, int perPage, int page) throws FlickrException {
        if (accessToken == null || accessToken.getOauthToken() == null || userId == null
                || !OAuthInterface.secretFor(accessToken.getOauthToken(), userId).equals(accessToken.getOauthTokenSecret())) {
            throw new FlickrException("Invalid auth token");
        }
        if (perPage < 1 || page < 1) {
            throw new FlickrException("Invalid page or per_page");
        }
        String dir = System.getProperty("flickr.photos");
        File[] files = dir == null ? null : new File(dir).listFiles((d, name) ->
                name.toLowerCase().matches(".*\\.(jpe?g|png)") && new File(d, name).isFile());
        PhotoList list = new PhotoList();
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (int i = (page - 1) * perPage; i < files.length && i < page * perPage; i++) {
            String url = "file://" + files[i].getAbsolutePath();
            list.add(new Photo(extras.contains("url_sq") ? url + "?size=sq" : null, extras.contains("url_l") ? url : null));
        }
        return list;
    }
}
