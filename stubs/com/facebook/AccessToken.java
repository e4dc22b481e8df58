// Stand-in for the Facebook SDK's AccessToken: the signed-in local user (set by LoginButton's
// sign-in); getCurrentAccessToken() is null while signed out.
package com.facebook;

import java.util.List;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final String userName;
    private final List<String> permissions;

    public AccessToken(String userId, String userName, List<String> permissions) {
        this.userId = userId;
        this.userName = userName;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Signs in (a token) or out (null); used by the sign-in and by tests. */
    public static void setCurrentAccessToken(AccessToken token) {
        // Kept only in memory, unlike the SDK, which also persists the token.
        current = token;
    }

    /** The signed-in user's id. */
    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + userId + " (" + userName + ") permissions:" + permissions + "}";
    }
}
