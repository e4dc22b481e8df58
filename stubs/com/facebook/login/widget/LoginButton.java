// Stand-in for the Facebook SDK's LoginButton: a click signs in a local user with no UI
// (system properties "facebook.user.id" / "facebook.user.name") and reports through the
// fragment's onActivityResult, as the real SDK does.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.List;

public class LoginButton extends Button {
    static final int REQUEST_CODE = 64206;

    private Fragment fragment;
    private CallbackManager callbackManager;
    private List<String> permissions;
    private View.OnClickListener outerListener;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outerListener != null) {
                    outerListener.onClick(v);
                }
                signIn();
            }
        });
    }

    /** Keeps the app's listener; the sign-in still runs after it on every click. */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        outerListener = listener;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        this.callbackManager = callbackManager;
        callbackManager.register(REQUEST_CODE, callback);
    }

    private void signIn() {
        AccessToken.setCurrentAccessToken(new AccessToken(
                System.getProperty("facebook.user.id", "100000000000001"),
                System.getProperty("facebook.user.name", "Local User"),
                permissions));
        final Intent data = new Intent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
                } else if (callbackManager != null) {
                    callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
                }
            }
        });
    }
}
