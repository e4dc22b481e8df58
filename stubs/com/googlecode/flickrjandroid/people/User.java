// Stand-in for the Flickr client's User: a user id and name.
package com.googlecode.flickrjandroid.people;

public class User {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String name) {
        this.name = name;
    }
}
