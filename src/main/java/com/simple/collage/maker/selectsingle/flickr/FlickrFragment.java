/*
 * Signs the user in to Flickr through OAuth in the browser, then shows their photos in a grid, 31
 * at a time. The login button runs GenerateAuthTask, which stores a request-token secret and opens
 * the authorization page. When the browser returns through the callback scheme, onResume runs
 * FlickrTokenTask, and onAuthResult stores the user and access token and loads the first page.
 * Sign-in data lives in the "collage-print-studio-pref" preferences and is read back by
 * loadSavedAuth. The page field and the photos list are shared with both photo tasks. A
 * connectivity check chooses between loading and the no-connection view.
 */
package com.simple.collage.maker.selectsingle.flickr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthInterface;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.simple.collage.maker.R;
import com.simple.collage.maker.flickr.FlickrSession;
import com.simple.collage.maker.selectsingle.adapters.PhotoListAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlickrFragment extends Fragment implements View.OnClickListener {
    PhotoListAdapter photoAdapter;
    View rootView;
    /**
     * Every photo loaded so far: a first page replaces it, and each next page is appended to it.
     */
    PhotoList photos;
    Button loginButton, loadMoreButton;
    ProgressBar loadMoreSpinner;
    GridViewWithHeaderAndFooter gridView;
    RelativeLayout spinnerContainer, noConnectionView;
    /**
     * Activity-level preferences, a different store from the "collage-print-studio-pref" file that
     * saveAuth and loadSavedAuth use.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * One-based Flickr page index; reset for each first-page request, incremented before each
     * next-page request and read by the background tasks.
     */
    int page = 1;

    /**
     * With a null auth nothing is sent and page stays as it was. A first-page request resets page
     * to 1, so a reload starts from the top.
     */
    private void fetchPhotos(OAuth auth, boolean loadMore) {
        if (auth != null) {
            if (loadMore) {
                // The page is advanced before the request runs; a failed request steps it back, so
                // the next click asks for the same page again.
                page++;
                new NextPagePhotoTask().execute(auth);
            } else {
                page = 1;
                new FirstPagePhotoTask().execute(auth);
            }
        }
    }

    /**
     * True whenever the system reports any active network; whether it is connected is not checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Offline with a saved user, the spinner shows for one second and then gives way to the
     * no-connection view. Offline with no saved user, the views are left as they are. Online, a
     * saved user gets the first page loaded and anyone else sees the login button.
     */
    public void refresh() {
        if (!isNetworkAvailable()) {
            OAuth auth = loadSavedAuth();
            if (auth != null && auth.getUser() != null) {
                noConnectionView.setVisibility(View.GONE);
                spinnerContainer.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
                // The Handler binds to the calling thread's looper, so when refresh is called on
                // the UI thread the delayed view change runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinnerContainer.setVisibility(View.GONE);
                        noConnectionView.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        } else {
            spinnerContainer.setVisibility(View.VISIBLE);
            noConnectionView.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);

            OAuth auth = loadSavedAuth();
            if (auth != null && auth.getUser() != null) {
                spinnerContainer.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
                fetchPhotos(auth, false);
            }
            else {
                loginButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives the access token from FlickrTokenTask. A missing auth, user id, token or token
     * secret counts as failure and brings the login button back; otherwise the user and token are
     * stored before the first page is requested.
     */
    public void onAuthResult(OAuth auth) {
        if (auth == null) {
            Toast.makeText(getActivity(), "Authorization failed", Toast.LENGTH_LONG).show();
            spinnerContainer.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            User user = auth.getUser();
            OAuthToken oauthToken = auth.getToken();
            if (user == null || user.getId() == null
                    || oauthToken == null || oauthToken.getOauthToken() == null || oauthToken.getOauthTokenSecret() == null) {
                Toast.makeText(getActivity(), "Authorization failed", Toast.LENGTH_LONG).show();
                spinnerContainer.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
            } else {
                saveAuth(user.getUsername(), user.getId(), oauthToken.getOauthToken(), oauthToken.getOauthTokenSecret());
                fetchPhotos(auth, false);
            }
        }
    }

    /**
     * Writes the four values and commits them synchronously. SharedPreferences treats putString
     * with null as removing the key, so a null argument erases that stored value.
     */
    public void saveAuth(String userName, String userId, String oauthToken, String oauthTokenSecret) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("collage-print-studio-pref", Context.MODE_PRIVATE).edit();

        editor.putString("collage-print-studio-oauthToken", oauthToken);
        editor.putString("collage-print-studio-tokenSecret", oauthTokenSecret);
        editor.putString("collage-print-studio-userName", userName);
        editor.putString("collage-print-studio-userId", userId);
        editor.commit();
    }

    /**
     * Returns null only when both token and secret are missing; either one alone yields an OAuth.
     * A User is attached only when a user id is stored, so after GenerateAuthTask saves just the
     * secret, the result holds a token with a null token string and no user.
     */
    public OAuth loadSavedAuth() {
        OAuth auth = null;
        SharedPreferences prefs = getActivity().getSharedPreferences("collage-print-studio-pref", Context.MODE_PRIVATE);

        String oauthTokenString = prefs.getString("collage-print-studio-oauthToken", null);
        String tokenSecret = prefs.getString("collage-print-studio-tokenSecret", null);

        if (oauthTokenString != null || tokenSecret != null) {
            auth = new OAuth();
            String userName = prefs.getString("collage-print-studio-userName", null);
            String userId = prefs.getString("collage-print-studio-userId", null);
            if (userId != null) {
                User user = new User();
                user.setUsername(userName);
                user.setId(userId);
                auth.setUser(user);
            }
            OAuthToken oauthToken = new OAuthToken();
            auth.setToken(oauthToken);
            oauthToken.setOauthToken(oauthTokenString);
            oauthToken.setOauthTokenSecret(tokenSecret);
        }
        return auth;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the load-more button asks for the next page with the saved auth,
        // the login button starts sign-in, and the no-connection view retries through refresh; any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.footerbutton:
                loadMoreButton.setVisibility(View.GONE);
                loadMoreSpinner.setVisibility(View.VISIBLE);
                fetchPhotos(loadSavedAuth(), true);
                break;
            case R.id.loginButton:
                new GenerateAuthTask(getActivity()).execute();
                break;
            case R.id.noconnectionAvailable:
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the views and keeps the grid hidden until a first page arrives. Online with a saved
     * user, the spinner replaces the login button and loading starts at once; offline, refresh
     * decides what to show.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_gridview_flickr, viewGroup, false);

        spinnerContainer = (RelativeLayout) rootView.findViewById(R.id.spinnercontainer);

        prefsEditor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();

        noConnectionView  = (RelativeLayout) rootView.findViewById(R.id.noconnectionAvailable);

        prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridView1);
        gridView.setVisibility(View.GONE);

        loginButton = (Button) rootView.findViewById(R.id.loginButton);

        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_view_footer, null);
        gridView.addFooterView(footerView);
        loadMoreButton = (Button) footerView.findViewById(R.id.footerbutton);
        footerView.setOnClickListener(this);

        loginButton.setOnClickListener(this);
        noConnectionView.setOnClickListener(this);

        loadMoreButton.setOnClickListener(this);
        loadMoreSpinner = (ProgressBar) footerView.findViewById(R.id.progressBar);

        loginButton.setVisibility(View.VISIBLE);
        photos = new PhotoList();
        photos.clear();
        page = 1;
        if (isNetworkAvailable()) {
            OAuth auth = loadSavedAuth();
            if (auth != null && auth.getUser() != null) {
                spinnerContainer.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
                fetchPhotos(auth, false);
            }
        }
        else {
            refresh();
        }

        return rootView;
    }

    /**
     * Shows the first page through a new adapter; the multi picker's twin overrides it with its
     * own adapter.
     */
    protected void showPhotos(GridViewWithHeaderAndFooter gridView, PhotoList photos) {
        photoAdapter = new PhotoListAdapter(getActivity(), photos);
        // getActivity() is null once the fragment is detached; the grid then keeps whatever
        // adapter it had.
        if (getActivity() != null) {
            gridView.setAdapter(photoAdapter);
        }
    }

    /**
     * Relies on the photoAdapter that showPhotos created for the first page; it receives the whole
     * accumulated list.
     */
    protected void showMorePhotos(PhotoList photos) {
        photoAdapter.setPhotos(photos);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Gets an OAuth request token off the UI thread and then opens the Flickr authorization page
     * in a browser, showing a cancelable progress dialog meanwhile.
     */
    public class GenerateAuthTask extends AsyncTask<Void, Void, String> {
        private Context context;
        /**
         * Its scheme is the one onResume compares with the launching intent, which is how the
         * browser's redirect is recognised.
         */
        private final Uri callbackUri = Uri.parse("collage-print-studio-oauth://oauth");
        private ProgressDialog progressDialog;

        public GenerateAuthTask(Context context) {
            this.context = context;
        }

        /**
         * The other three keys are passed as null and so removed; afterwards only the request
         * token's secret is stored, and loadSavedAuth returns an OAuth with no user.
         */
        private void saveTokenSecret(String oauthTokenSecret) {
            saveAuth(null, null, null, oauthTokenSecret);
        }

        @Override
        protected String doInBackground(Void... params) {
            String authUrl;
            try {
                Flickr f = FlickrSession.getInstance().createUnauthenticatedFlickr();
                OAuthToken oauthToken = f.getOAuthInterface().getRequestToken(callbackUri.toString());
                // Stored before the page opens, because the access-token exchange in onResume
                // reads it back after the browser returns.
                saveTokenSecret(oauthToken.getOauthTokenSecret());
                authUrl = f.getOAuthInterface().buildAuthenticationUrl(Permission.READ, oauthToken).toString();
            } catch (Exception e) {
                // Any failure becomes a string starting with "error:"; a null message gives
                // "error:null", which openAuthUrl still treats as failure.
                authUrl = "error:" + e.getMessage();
            }
            return authUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(context, "", "Generating the authorization request...");
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Once the task is cancelled, AsyncTask skips onPostExecute, so the browser is
                    // not opened.
                    GenerateAuthTask.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPostExecute(String authUrl) {
            openAuthUrl(authUrl);
        }

        protected void openAuthUrl(String authUrl) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A null or "error"-prefixed URL hides the spinner and shows the login button again;
            // any other string is opened with ACTION_VIEW.
            if (authUrl == null || authUrl.startsWith("error")) {
                spinnerContainer.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
            }
        }
    }

    /**
     * Trades the request token, its saved secret and the verifier, passed in that order in params,
     * for an access token. A failure is logged and yields null, which onAuthResult reports as a
     * failed authorization.
     */
    public class FlickrTokenTask extends AsyncTask<String, Void, OAuth> {
        private final Logger logger = LoggerFactory.getLogger(FlickrTokenTask.class);

        @Override
        protected OAuth doInBackground(String... params) {
            String oauthToken = params[0];
            String oauthTokenSecret = params[1];
            String oauthVerifier = params[2];

            OAuth oauth = null;
            Flickr f = FlickrSession.getInstance().createUnauthenticatedFlickr();
            OAuthInterface oAuthInterface = f.getOAuthInterface();
            try {
                oauth = oAuthInterface.getAccessToken(oauthToken, oauthTokenSecret, oauthVerifier);
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
            }
            return oauth;
        }

        @Override
        protected void onPostExecute(OAuth oauth) {
            onAuthComplete(oauth);
        }

        protected void onAuthComplete(OAuth oauth) {
            // Skipped once the fragment is detached, because onAuthResult needs the activity for
            // toasts and preferences.
            if (FlickrFragment.this.getActivity() != null) {
                onAuthResult(oauth);
            }
        }
    }

    /**
     * Handles the browser's return only while no user is saved. Traced: after GenerateAuthTask the
     * store holds just the secret, so getUser() is null and the callback is processed; once
     * onAuthResult saves the user id, later resumes with the same intent skip it.
     */
    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getActivity().getIntent();
        String scheme = intent.getScheme();
        OAuth auth = loadSavedAuth();
        if ("collage-print-studio-oauth".equals(scheme) && (auth == null || auth.getUser() == null)) {
            final Uri uri = intent.getData();
            // The query must hold exactly two parameters, taken in order as token then verifier;
            // no query or any other count stops handling.
            String[] response = uri.getQuery() == null ? null : uri.getQuery().split("&");
            if (response == null || response.length != 2) {
                return;
            }

            // Each value is the text after the first "=", so "a=1" gives "1"; a part with no "="
            // is taken whole, because indexOf returns -1.
            String oauthToken = response[0].substring(response[0].indexOf("=") + 1);
            String oauthVerifier = response[1].substring(response[1].indexOf("=") + 1);

            OAuth savedAuth = loadSavedAuth();
            // Without a saved request-token secret the exchange can't be made, and the views are
            // left unchanged.
            if (savedAuth != null && savedAuth.getToken() != null && savedAuth.getToken().getOauthTokenSecret() != null) {
                spinnerContainer.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
                new FlickrTokenTask().execute(oauthToken, savedAuth.getToken().getOauthTokenSecret(), oauthVerifier);
            }
        }
    }

    /**
     * Loads a page for the saved user. The page field is read when the background work runs, not
     * when the task is started.
     */
    public class FirstPagePhotoTask extends AsyncTask<OAuth, Void, PhotoList> {
        @Override
        protected PhotoList doInBackground(OAuth... params) {
            OAuthToken token = params[0].getToken();
            Flickr f = FlickrSession.getInstance().createFlickr(token.getOauthToken(), token.getOauthTokenSecret());
            // These extras ask Flickr to include each photo's square and large image URLs and its
            // view count in the results.
            Set<String> extras = new HashSet<String>();
            extras.add("url_sq");
            extras.add("url_l");
            extras.add("views");

            PhotoList newPhotos = null;
            User user = params[0].getUser();
            try {
                // 31 photos per page: page 1 covers photos 1 to 31 and page 2 covers 32 to 62. Any
                // exception leaves newPhotos null.
                newPhotos = f.getPeopleInterface().getPhotos(user.getId(), extras, 31, page);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return newPhotos;
        }

        @Override
        protected void onPostExecute(PhotoList photoList) {
            // A null list means the request failed; the login button then replaces the spinner.
            if (photoList != null) {
                gridView.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
                spinnerContainer.setVisibility(View.GONE);
                // The field is replaced, so pages loaded before a reload are dropped.
                photos = photoList;
                showPhotos(gridView, photos);
            } else {
                spinnerContainer.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the same request as FirstPagePhotoTask at the advanced page; its onPostExecute appends
     * instead of replacing.
     */
    public class NextPagePhotoTask extends AsyncTask<OAuth, Void, PhotoList> {
        @Override
        protected PhotoList doInBackground(OAuth... params) {
            OAuthToken token = params[0].getToken();
            Flickr f = FlickrSession.getInstance().createFlickr(token.getOauthToken(), token.getOauthTokenSecret());
            Set<String> extras = new HashSet<String>();
            extras.add("url_sq");
            extras.add("url_l");
            extras.add("views");

            PhotoList newPhotos = null;
            User user = params[0].getUser();
            try {
                newPhotos = f.getPeopleInterface().getPhotos(user.getId(), extras, 31, page);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return newPhotos;
        }

        @Override
        protected void onPostExecute(PhotoList photoList) {
            if (photoList != null) {
                // Appends to the accumulated list; on failure the page steps back and the button
                // replaces the spinner, so the page can be asked for again.
                photos.addAll(photoList);
                showMorePhotos(photos);
            } else {
                page--;
            }
            loadMoreSpinner.setVisibility(View.GONE);
            loadMoreButton.setVisibility(View.VISIBLE);
        }
    }
}
