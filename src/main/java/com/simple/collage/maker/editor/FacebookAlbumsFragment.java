/*
 * Lists the signed-in user's Facebook albums in a grid and opens a photo dialog for the album that
 * is tapped. onCreateView sets up the SDK, the login button and the footer, then loads the first
 * page if a token exists and a network is up, or shows the no-connection view if a token exists
 * but no network does. A successful login also loads the first page. loadAlbums fetches up to 24
 * albums and replaces the list and adapter, and each footer tap calls loadMoreAlbums to append the
 * next page; the two share nextCursor and noMorePages. A tap on the no-connection view retries
 * through refreshConnectionState.
 */
package com.simple.collage.maker.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.widget.LoginButton;
import com.simple.collage.maker.R;
import com.simple.collage.maker.adapters.AlbumAdapter;
import com.simple.collage.maker.Album;
import com.simple.collage.maker.dialogs.FacebookPhotosDialog;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAlbumsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{


    RelativeLayout spinnerContainer;
    AlbumAdapter albumAdapter;
    ArrayList<Album> albums = new ArrayList<Album>();
    LoginButton loginButton;
    View rootView;
    CallbackManager callbackManager;
    RelativeLayout noConnectionView;
    GridViewWithHeaderAndFooter gridView;
    ProgressBar progressBar;
    Button footerButton;
    View footerView;
    SharedPreferences.Editor preferencesEditor;
    SharedPreferences preferences;
    /**
     * Replaced by a new instance on each album tap, so each dialog starts with an empty photo list
     * and fresh paging state.
     */
    FacebookPhotosDialog photosDialog = new FacebookPhotosDialog();
    // single-element holders so the request callbacks can update the paging state
    final String[] nextCursor = {""};
    /**
     * Set once a response has no "next" link or no paging block; loadAlbums clears it, so a fresh
     * first page (e.g. when the tab's view is created again) can page on.
     */
    final Boolean[] noMorePages = {false};



    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public FacebookAlbumsFragment(){
        photosDialog = FacebookPhotosDialog.newInstance();
    }

    /**
     * Only checks that an active network is reported, not its connection state. It needs the
     * fragment to be attached, because it goes through getActivity().
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }


    /**
     * Without a network, the spinner shows for 1000 ms before the no-connection view returns, so a
     * retry tap gives visible feedback. With a network, the retry and login views are hidden and
     * the list starts over from the first page.
     */
    private void refreshConnectionState() {
        if (!isNetworkAvailable()) {
            noConnectionView.setVisibility(View.GONE);
            spinnerContainer.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    spinnerContainer.setVisibility(View.GONE);
                    noConnectionView.setVisibility(View.VISIBLE);
                }
            }, 1000);
        } else {
            spinnerContainer.setVisibility(View.VISIBLE);
            noConnectionView.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            loadAlbums();
        }
    }








    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The SDK is initialized before the login button and the token checks below use it.
        FacebookSdk.sdkInitialize(getActivity());
        AppEventsLogger.activateApp(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        rootView = inflater.inflate(R.layout.layout_gridview_fb, container, false);


        spinnerContainer = (RelativeLayout) rootView.findViewById(R.id.spinnercontainer);
        noConnectionView = (RelativeLayout) rootView.findViewById(R.id.noconnectionAvailable);

        preferencesEditor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridView1);
        gridView.setOnItemClickListener(this);


        loginButton = (LoginButton) rootView.findViewById(R.id.loginButton);
        // With setFragment, the login result comes back to this fragment's onActivityResult, which
        // hands it to callbackManager and from there to loginCallback.
        loginButton.setFragment(this);
        loginButton.setOnClickListener(this);
        noConnectionView.setOnClickListener(this);

        loginButton.registerCallback(callbackManager, loginCallback);
        loginButton.setReadPermissions(Arrays.asList("user_photos"));


        // The footer button shares this fragment's onClick and is told apart from the other views
        // by its id.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_view_footer, null);
        footerButton = (Button) footerView.findViewById(R.id.footerbutton);
        footerButton.setOnClickListener(this);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
        gridView.addFooterView(footerView);

        // Start state: the grid is hidden and the login button shown. The branches below change
        // this only when a token already exists.
        gridView.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);


        // The three outcomes: a token with a network shows the spinner and loads the albums; a
        // token without a network shows the no-connection view for a retry; no token leaves the
        // login button showing.
        if(isNetworkAvailable()){

            if(this.isLoggedIn()){
                spinnerContainer.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
                loadAlbums();

            }
        }else{
            if(isLoggedIn()) {
                noConnectionView.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
            }
        }


        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes albums directly. The footer is added after the items, so a tap on
        // it falls past the end of the list and opens nothing.
        if (position >= albums.size()) {
            return;
        }
        // A fresh dialog is made for each tap because its arguments have to be set before show,
        // and its photo list and paging fields then start empty.
        Bundle args = new Bundle();
        photosDialog = FacebookPhotosDialog.newInstance();
        args.putString("albumID", albums.get(position).getId());
        args.putString("albumName", albums.get(position).getName());
        photosDialog.setArguments(args);

        FragmentManager fm = getFragmentManager();
        photosDialog.show(fm ,"");

    }

    /**
     * Forwards the login activity's result to callbackManager; without this, loginCallback is
     * never called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onClick hides the login button on each tap, so the cancel and error branches show it again
     * and drop the spinner.
     */
    FacebookCallback loginCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object result) {


            loadAlbums();

        }

        @Override
        public void onCancel() {
            System.out.println("Cancel!");
            loginButton.setVisibility(View.VISIBLE);
            spinnerContainer.setVisibility(View.GONE);

        }

        @Override
        public void onError(FacebookException error) {
            System.out.println(error);
            loginButton.setVisibility(View.VISIBLE);
            spinnerContainer.setVisibility(View.GONE);

        }
    };



    /**
     * Any current token counts as logged in, whatever its expiry or granted permissions.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * Requests the page after nextCursor, appends its albums to the list and notifies the existing
     * adapter. It relies on albumAdapter from loadAlbums; the footer sits inside the grid, which
     * becomes visible only after loadAlbums has set that adapter.
     */
    public void loadMoreAlbums(){

        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),"/" + AccessToken.getCurrentAccessToken().getUserId() + "/albums",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        System.out.println(response);

                        // The button is restored whatever the response, so a failed page can be
                        // asked for again.
                        progressBar.setVisibility(View.GONE);
                        footerButton.setVisibility(View.VISIBLE);

                        try{

                            if(response.getError() == null){
                                JSONObject jsonObject = response.getJSONObject();


                                if(jsonObject.has("data")){

                                    // A null or missing paging block, or one without "next", marks
                                    // the last page. Otherwise cursors.after is stored for the
                                    // next tap. For example, a reply with paging.next present
                                    // stores its after cursor and keeps the footer.
                                    if(!jsonObject.isNull("paging")) {

                                        JSONObject paging = jsonObject.getJSONObject("paging");
                                        JSONObject cursors = paging.getJSONObject("cursors");

                                        if (!paging.isNull("next")) {
                                            nextCursor[0] = cursors.getString("after");

                                        } else {
                                            noMorePages[0] = true;
                                        }

                                    }else{
                                        noMorePages[0] = true;
                                    }

                                    JSONArray data = jsonObject.getJSONArray("data");


                                    for(int i=0; i<data.length();i++){

                                        Album album = new Album();

                                        JSONObject object = data.getJSONObject(i);

                                        // optString does not throw on a missing key, so an album
                                        // lacking count, name or id is still added.
                                        album.setCount(object.optString("count"));
                                        album.setName(object.optString("name"));
                                        album.setId(object.optString("id"));

                                        // The cover URL comes from picture.data.url, the shape the
                                        // picture{url} field asks for; an album without it gets no
                                        // cover URL.
                                        if(object.has("picture")){
                                            JSONObject picture = object.getJSONObject("picture");

                                            if(picture.has("data")){
                                                JSONObject urlObject = picture.getJSONObject("data");
                                                album.setCoverUrl(urlObject.optString("url"));
                                            }

                                        }
                                        albums.add(album);

                                    }


                                    // Hiding the footer removes the load-more button once the last
                                    // page is in.
                                    if(noMorePages[0]){
                                        footerView.setVisibility(View.GONE);
                                    }

                                    albumAdapter.setAlbums(albums);
                                    albumAdapter.notifyDataSetChanged();
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }




                    }
                }
        );
        // The parameters are attached after the request is built; they take effect when
        // executeAsync runs.
        Bundle parameters = new Bundle();
        parameters.putString("pretty", "0");
        parameters.putString("fields", "picture{url},name,count,id");
        parameters.putString("limit", "24");
        parameters.putString("after",nextCursor[0]);

        request.setParameters(parameters);
        request.executeAsync();

    }


    /**
     * Loads the first page. It replaces albums and creates a new adapter, so calling it again
     * starts the list over. It clears noMorePages; the first page's response sets nextCursor.
     */
    public void loadAlbums() {

        noMorePages[0] = false;


        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),"/" + AccessToken.getCurrentAccessToken().getUserId() + "/albums",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        // The list is replaced only when the reply arrives, so the old albums stay
                        // on screen until then; loadMoreAlbums appends to this new list.
                        albums = new ArrayList<Album>();

                        System.out.println(response);

                        // Until the albums show, the no-connection view offers a retry, also after
                        // an error response or unexpected JSON.
                        spinnerContainer.setVisibility(View.GONE);
                        noConnectionView.setVisibility(View.VISIBLE);

                        try{
                            if(response.getError() == null) {

                                JSONObject jsonObject = response.getJSONObject();


                                if (jsonObject.has("data")) {


                                    if(!jsonObject.isNull("paging")) {

                                        JSONObject paging = jsonObject.getJSONObject("paging");
                                        JSONObject cursors = paging.getJSONObject("cursors");

                                        if (!paging.isNull("next")) {
                                            nextCursor[0] = cursors.getString("after");

                                        } else {
                                            noMorePages[0] = true;
                                        }

                                    }else{
                                        noMorePages[0] = true;
                                    }


                                    JSONArray data = jsonObject.getJSONArray("data");

                                    for (int i = 0; i < data.length(); i++) {

                                        Album album = new Album();

                                        JSONObject object = data.getJSONObject(i);

                                        album.setCount(object.optString("count"));
                                        album.setName(object.optString("name"));
                                        album.setId(object.optString("id"));

                                        if (object.has("picture")) {
                                            JSONObject picture = object.getJSONObject("picture");

                                            if (picture.has("data")) {
                                                JSONObject urlObject = picture.getJSONObject("data");
                                                album.setCoverUrl(urlObject.optString("url"));
                                            }

                                        }
                                        albums.add(album);

                                    }

                                    // On success the grid is shown and both the spinner and the
                                    // retry view set above are hidden.
                                    gridView.setVisibility(View.VISIBLE);
                                    spinnerContainer.setVisibility(View.GONE);
                                    noConnectionView.setVisibility(View.GONE);
                                    // The reply can arrive after the fragment has been detached.
                                    // The adapter is attached to the grid only while an activity
                                    // is still present.
                                    albumAdapter = new AlbumAdapter(getActivity(), albums);
                                    if (getActivity() != null) {
                                        gridView.setAdapter(albumAdapter);
                                    }

                                    // The footer is made visible again explicitly, because
                                    // loadMoreAlbums may have hidden it for an earlier list.
                                    if(noMorePages[0]){
                                        footerView.setVisibility(View.GONE);
                                    } else {
                                        footerView.setVisibility(View.VISIBLE);
                                    }

                                }
                            }

                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                }
        );
        // The first page sends no "after" cursor, so the reply starts from the first album.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture{url}, name,count,id");
        parameters.putString("limit", "24");

        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onClick(View v) {
        // The footer button, the login button and the no-connection view all land here and are
        // told apart by id.
        switch(v.getId()){


            case R.id.footerbutton:
                // The guard stops requests after the last page. Hiding the button while a request
                // runs prevents a double tap, and the callback shows it again.
                if(!noMorePages[0]){
                    loadMoreAlbums();
                    footerButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.loginButton:
                // The button stays hidden unless the cancel or error branch of loginCallback shows
                // it again.
                loginButton.setVisibility(View.GONE);

                break;

            case R.id.noconnectionAvailable:
                refreshConnectionState();


            default:
                break;
        }

    }




}
