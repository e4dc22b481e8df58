// Stand-in for the Flickr client's User: a user id and name.
package com.googlecode.lantevel.people;

public class User {
    private String id;
    private String name;

    /** The user id. */
    public String a() {
        return id;
    }

    /** The user name. */
    public String b() {
        return name;
    }

    public void a(String id) {
        this.id = id;
    }

    public void b(String name) {
        this.name = name;
    }
}
