// Stand-in for the Facebook SDK's CallbackManager: routes an activity result for a registered
// request code to its FacebookCallback (OK -> onSuccess with the current token, CANCELED -> onCancel).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

public class CallbackManager {
    private final SparseArray<FacebookCallback> callbacks = new SparseArray<>();

    /** Called by LoginButton.registerCallback for its request code. */
    public void register(int requestCode, FacebookCallback callback) {
        callbacks.put(requestCode, callback);
    }

    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            // The SDK's login callback receives a LoginResult; this stub passes the AccessToken
            // itself.
            callback.onSuccess(token);
        } else {
            callback.onError(new FacebookException("sign-in failed: result " + resultCode + ", token " + token));
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
