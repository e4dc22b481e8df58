/*
 * Shows the photos of one Facebook album in a dialog grid, loaded from the Graph API in pages of
 * 24. onCreateView reads the album id from the arguments, adds a footer holding a load-more button
 * and a spinner, and sends the first request through loadPhotos. Each footer click then sends
 * loadMore with the stored after cursor. Both callbacks share the paging state in afterCursor and
 * reachedEnd, and both add each page's Photo objects to the one photos list that the grid's
 * adapter shows. loadMore refreshes the adapter that the first page's callback creates, so that
 * page must be handled first.
 */
package com.simple.collage.maker.selectsingle.flickr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.simple.collage.maker.Photo;
import com.simple.collage.maker.R;
import com.simple.collage.maker.selectsingle.adapters.MediaItemAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumFragment extends DialogFragment {
    /**
     * Returns the fragment with an empty arguments Bundle; a caller must put "albumName" and
     * "albumID" into it before the view is created, because onCreateView reads both from there.
     */
    public static FacebookAlbumFragment newInstance() {
        Bundle args = new Bundle();

        FacebookAlbumFragment fragment = new FacebookAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    String albumName;
    String albumId;
    /**
     * Every Photo parsed from every page, in arrival order; the adapter is handed this list, so
     * each new page follows the earlier ones in the grid.
     */
    ArrayList<Photo> photos = new ArrayList<Photo>();
    MediaItemAdapter photoAdapter;

    View rootView;
    GridViewWithHeaderAndFooter gridView;
    View footerView;
    Button footerButton;
    ProgressBar progressBar;

    public HashMap<Integer, String> sourceUrls = new HashMap<Integer, String>();

    // Paging cursor for the next request and whether the last page was reached
    final String afterCursor[] = {""};
    final Boolean reachedEnd[] = {false};

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Requests the first page of the given album, asking only for each photo's images field and at
     * most 24 photos. Once the response arrives, the callback records the paging state, appends
     * one Photo per entry and then sets a new adapter on the grid.
     */
    public void loadPhotos(String albumID) {
        Bundle params = new Bundle();
        params.putString("fields", "images");
        params.putString("limit", "24");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + albumID + "/photos",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */
                        try {
                            // On a Graph error nothing changes: no cursor, no photos and no
                            // adapter, so the footer stays visible.
                            if (response.getError() == null) {
                                JSONObject result = response.getJSONObject();

                                if (result.has("data")) {
                                    // Traced: a page whose paging has next stores cursors.after
                                    // for loadMore, and a page whose paging lacks next, or that
                                    // has no paging at all, marks the end. A paging object without
                                    // cursors throws JSONException here; it is caught below, so
                                    // that page adds no photos.
                                    if (!result.isNull("paging")) {
                                        JSONObject paging = result.getJSONObject("paging");
                                        JSONObject cursors = paging.getJSONObject("cursors");
                                        if (!paging.isNull("next")) {
                                            afterCursor[0] = cursors.getString("after");
                                        }
                                        else {
                                            reachedEnd[0] = true;
                                        }
                                    }
                                    else {
                                        reachedEnd[0] = true;
                                    }
                                    // This local "photos" is the raw JSON array of this page and
                                    // shadows the fragment's list only in this block; parsed Photo
                                    // objects go to the field, which the adapter below gets.
                                    JSONArray photos = result.getJSONArray("data");
                                    System.out.println(photos.length());
                                    for (int i = 0; i < photos.length(); i++) {
                                        Photo p = new Photo();
                                        JSONArray imagesArray = photos.getJSONObject(i).getJSONArray("images");
                                        // Only the first entry of images gives the URL; a photo
                                        // with an empty images list is still added, with no URL
                                        // set.
                                        if (imagesArray.length() > 0) {
                                            p.setImageUrl(
                                                    imagesArray.getJSONObject(0)
                                                            .getString("source"));

                                        }
                                        FacebookAlbumFragment.this.photos.add(p);
                                    }
                                }

                                photoAdapter = new MediaItemAdapter(getActivity(), 0, photos);
                                gridView.setAdapter(photoAdapter);
                                // On the last page the footer leaves the layout, so the load-more
                                // button can no longer be pressed.
                                if (reachedEnd[0]) {
                                    footerView.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Fetches the page after afterCursor for the albumId field set in onCreateView. It uses the
     * same fields and limit as the first page, plus pretty set to 0. Its callback mirrors
     * loadPhotos but updates the existing adapter instead of making a new one.
     */
    public void loadMore() {

        Bundle params = new Bundle();
        params.putString("pretty", "0");
        params.putString("fields", "images");
        params.putString("limit", "24");
        params.putString("after", afterCursor[0]);

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + albumId + "/photos",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */
                        // The spinner is swapped back for the button whatever the response, so a
                        // failed page can be asked for again.
                        progressBar.setVisibility(View.GONE);
                        footerButton.setVisibility(View.VISIBLE);
                        try {
                            if (response.getError() == null) {
                                JSONObject result = response.getJSONObject();

                                if (result.has("data")) {
                                    if (!result.isNull("paging")) {
                                        JSONObject paging = result.getJSONObject("paging");
                                        JSONObject cursors = paging.getJSONObject("cursors");
                                        if (!paging.isNull("next")) {
                                            afterCursor[0] = cursors.getString("after");
                                        }
                                        else {
                                            reachedEnd[0] = true;
                                        }
                                    }
                                    else {
                                        reachedEnd[0] = true;
                                    }
                                    JSONArray photos = result.getJSONArray("data");
                                    System.out.println(photos.length());
                                    for (int i = 0; i < photos.length(); i++) {
                                        Photo p = new Photo();
                                        JSONArray imagesArray = photos.getJSONObject(i).getJSONArray("images");
                                        if (imagesArray.length() > 0) {
                                            p.setImageUrl(
                                                    imagesArray.getJSONObject(0)
                                                            .getString("source"));

                                        }
                                        FacebookAlbumFragment.this.photos.add(p);
                                    }
                                }

                                // The adapter gets the accumulated list of Photo, not this
                                // page's JSON array.
                                photoAdapter.setItems(photos);
                                // Redraws the grid with the whole list: photos from earlier pages
                                // stay in place and the new ones follow them.
                                photoAdapter.notifyDataSetChanged();
                                if (reachedEnd[0]) {
                                    footerView.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).executeAsync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the dialog's title bar; requestFeature has to run before the window's content is
        // set, which the dialog does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE );
        rootView = inflater.inflate(R.layout.layout_gridview_footer, viewGroup, false);

        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridView1);
        // Inflated without a parent and then handed to the grid as its footer.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_view_footer, null);
        footerButton = (Button) footerView.findViewById(R.id.footerbutton);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
        gridView.addFooterView(footerView);

        // Both come from the arguments Bundle. newInstance puts in neither, so if no keys are
        // added, albumId is null and the request path becomes "/null/photos".
        albumName = getArguments().getString("albumName");
        albumId = getArguments().getString("albumID");

        prefs = getActivity().getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        System.out.println("Album ID = "+albumId);
        System.out.println("Album name"+albumName);
        loadPhotos(albumId);

        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the last page a click does nothing. Otherwise the spinner replaces the
                // button while the request runs, so the button can't be pressed again until
                // loadMore's callback swaps them back.
                if (!reachedEnd[0]) {
                    loadMore();
                    footerButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
