// Stand-in for the Flickr client's PhotoList: a list of photos.
package com.googlecode.flickrjandroid.photos;

import java.util.ArrayList;

public class PhotoList extends ArrayList<Photo> {
}
