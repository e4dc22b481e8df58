// Stand-in for the Facebook SDK's HttpMethod: the Graph request verb (only GET is served).
package com.facebook;

public enum HttpMethod {
    GET
}
