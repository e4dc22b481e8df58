/*
 * Shows the signed-in user's recent Instagram photos in a grid and handles signing in.
 * onCreateView reads the saved token from the "instagram-accessToken" preference and hands it to
 * loadPhotos, which either shows the login button or starts a RecentMediaTask. A tap on the login
 * button opens the authorize page in a browser. onResume then reads the token from the activity's
 * intent, saves it and loads again. The task's result goes through showPhotos, which a subclass
 * overrides to pick the adapter, and a refused token is removed from the preference.
 */
package com.simple.collage.maker.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.simple.collage.maker.R;
import com.simple.collage.maker.adapters.PathGridAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the signed-in Instagram user's recent photos. Signing in opens Instagram's authorization
 * page; the access token comes back on the redirect URI, which reaches the hosting activity as its
 * new intent, and is saved.
 */
public class InstagramFragment extends Fragment implements View.OnClickListener {
    static final String CLIENT_ID = "collage-maker";
    static final String REDIRECT_SCHEME = "collage-instagram";
    /**
     * Sent URL-encoded in the authorize request; onResume checks only this scheme, not the host or
     * path.
     */
    static final String REDIRECT_URI = REDIRECT_SCHEME + "://callback";
    /**
     * Null until the first successful load, which is why refreshSelection checks it.
     */
    PathGridAdapter photoAdapter;
    View rootView;
    GridView gridView;
    RelativeLayout spinnerContainer;
    Button loginButton;
    SharedPreferences prefs;

    /**
     * Instagram's address; the "instagram.url" setting points it elsewhere.
     */
    static String baseUrl() {
        // Read on each call, so a property set after the class loads still applies to the next
        // request or sign-in.
        return System.getProperty("instagram.url", "https://api.instagram.com");
    }

    /**
     * Redraws the grid so that each photo's frame follows the current selection; before any photos
     * are shown, it does nothing.
     */
    public void refreshSelection() {
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_gridview, container, false);
        loginButton = (Button) rootView.findViewById(R.id.loginButton);
        spinnerContainer = (RelativeLayout) rootView.findViewById(R.id.spinnercontainer);
        gridView = (GridView) rootView.findViewById(R.id.gridView1);
        loginButton.setOnClickListener(this);
        // onResume writes the token to this preference file and RecentMediaTask removes it; both
        // use the same key.
        prefs = getActivity().getSharedPreferences("collage-print-studio-pref", Context.MODE_PRIVATE);
        // Null when no token has been saved, or after a refused one was removed, so the login
        // button shows.
        loadPhotos(prefs.getString("instagram-accessToken", null));
        return rootView;
    }

    /**
     * With a token, fetches the photos in the background; without one, shows the login button.
     */
    void loadPhotos(String accessToken) {
        if (accessToken == null) {
            spinnerContainer.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            spinnerContainer.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            // A new task each time, because an AsyncTask instance can run only once.
            new RecentMediaTask().execute(accessToken);
        }
    }

    @Override
    public void onClick(View v) {
        // response_type=token asks for the implicit OAuth grant, so the token comes back in the
        // redirect URI's fragment rather than as a code.
        String authUrl = baseUrl() + "/oauth/authorize/?client_id=" + CLIENT_ID
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&response_type=token";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so the same intent can be seen again; the comparison below keeps
        // such a repeat from saving and loading twice.
        Uri uri = getActivity().getIntent().getData();
        // The redirect carries the token in its fragment: #access_token=...
        if (uri != null && REDIRECT_SCHEME.equals(uri.getScheme()) && uri.getFragment() != null
                && uri.getFragment().startsWith("access_token=")) {
            // For example, the fragment "access_token=abc" gives "abc".
            String accessToken = uri.getFragment().substring("access_token=".length());
            if (!accessToken.equals(prefs.getString("instagram-accessToken", null))) {
                // commit writes synchronously, so the token is stored before loading starts.
                prefs.edit().putString("instagram-accessToken", accessToken).commit();
                loadPhotos(accessToken);
            }
        }
    }

    /**
     * Shows the photos: thumbnails in the grid, full-size URLs as what is selected.
     */
    protected void showPhotos(GridView gridView, ArrayList<String> thumbnails, ArrayList<String> urls) {
        // The adapter is rebuilt on each load; thumbnails are drawn, and the full-size paths are
        // what selection records.
        photoAdapter = new PathGridAdapter(getActivity());
        photoAdapter.setPhotoUris(thumbnails);
        photoAdapter.setPhotoPaths(urls);
        gridView.setAdapter(photoAdapter);
    }

    /**
     * Fetches the recent media; a refused token or a failed request gives null.
     */
    public class RecentMediaTask extends AsyncTask<String, Void, JSONArray> {
        /**
         * Set on the worker thread and read in onPostExecute; AsyncTask makes the write visible
         * there. It stays false when an exception ends the request.
         */
        boolean refused;

        @Override
        protected JSONArray doInBackground(String... params) {
            try {
                // The token is URL-encoded so that characters such as "&" cannot break the query.
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl()
                        + "/v1/users/self/media/recent/?access_token=" + Uri.encode(params[0])).openConnection();
                // Any status other than 200 counts as refusal, so the token is forgotten.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    refused = true;
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies up to 8 KB at a time until read stops returning bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                // A missing "data" array or bad JSON throws, which is caught below as a failed
                // request and leaves refused false.
                return new JSONObject(body.toString("UTF-8")).getJSONArray("data");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray data) {
            // The fragment is detached, so there are no views or preferences to update.
            if (getActivity() == null) {
                return;
            }
            if (data == null) {
                // Only a refused token is forgotten; after a failed request the next start retries.
                if (refused) {
                    prefs.edit().remove("instagram-accessToken").commit();
                }
                // With a null token, this hides the spinner and shows the login button.
                loadPhotos(null);
                return;
            }
            ArrayList<String> thumbnails = new ArrayList<String>();
            ArrayList<String> urls = new ArrayList<String>();
            for (int i = 0; i < data.length(); i++) {
                // Both lists are filled from the same item at each index, so thumbnail i and URL i
                // stay paired.
                JSONObject images = data.optJSONObject(i).optJSONObject("images");
                thumbnails.add(images.optJSONObject("thumbnail").optString("url"));
                urls.add(images.optJSONObject("standard_resolution").optString("url"));
            }
            // The spinner is hidden before the grid gets its adapter.
            spinnerContainer.setVisibility(View.GONE);
            showPhotos(gridView, thumbnails, urls);
        }
    }
}
