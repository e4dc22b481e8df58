/*
 * Shows the photos of one album in a dialog grid, fetched from the Graph API in pages of up to 24.
 * onCreateView reads the album id and name from the arguments, adds a footer holding a load-more
 * button and a progress bar, and calls loadPhotos for the first page. Each footer tap calls
 * loadMorePhotos with the saved "after" cursor. Both request callbacks append to the shared photos
 * list and update nextCursor or noMorePages from the reply's paging block. The footer is hidden
 * once noMorePages is set.
 */
package com.simple.collage.maker.dialogs;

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
import com.simple.collage.maker.R;
import com.simple.collage.maker.adapters.PhotoListAdapter;
import com.simple.collage.maker.Photo;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotosDialog extends DialogFragment {

    View rootView;
    GridViewWithHeaderAndFooter gridView;
    PhotoListAdapter photoAdapter;
    /**
     * Grows across pages: both callbacks append to it and nothing in this class clears it, so the
     * adapter is always handed every photo fetched so far.
     */
    ArrayList<Photo> photos = new ArrayList<Photo>();
    String albumId;
    String albumName;
    public HashMap<Integer,String> photoIndex= new HashMap<Integer,String>();
    // single-element holders so the request callbacks can update the paging state
    final String[] nextCursor = {""};
    final Boolean[] noMorePages = {false};
    SharedPreferences.Editor preferencesEditor;
    SharedPreferences preferences;
    View footerView;
    ProgressBar progressBar;
    Button footerButton;


    /**
     * Attaches an empty argument bundle; FacebookAlbumsFragment then replaces it through
     * setArguments with one carrying "albumID" and "albumName", which onCreateView reads.
     */
    public static FacebookPhotosDialog newInstance() {
        Bundle args = new Bundle();
        FacebookPhotosDialog fragment = new FacebookPhotosDialog();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Requests the first page of the album's photos, asking only for the images field and at most
     * 24 per page, and handles the reply in the callback. It uses its albumId parameter, while
     * loadMorePhotos uses the albumId field; onCreateView passes that field in, so both point at
     * the same album.
     */
    public void loadPhotos(String albumId){

        Bundle params = new Bundle();
        params.putString("fields", "images");
        params.putString("limit","24");
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + albumId + "/photos",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try{

                            // On an error reply nothing is added and no adapter is set, so the
                            // grid stays empty and the footer keeps its button.
                            if(response.getError() == null) {

                                JSONObject jsonObject = response.getJSONObject();


                                if (jsonObject.has("data")){

                                    // A null or missing paging block means this is the only page,
                                    // and a paging block without "next" means it is the last one.
                                    // Otherwise cursors.after is kept for the next request. For
                                    // example, a reply with paging.next present stores its after
                                    // cursor and leaves noMorePages false, so the footer stays.
                                    if(!jsonObject.isNull("paging")) {

                                        JSONObject paging = jsonObject.getJSONObject("paging");
                                        // getJSONObject throws if paging has no cursors object;
                                        // the catch blocks below absorb that, and the page's
                                        // photos are then not added.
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

                                    System.out.println(data.length());
                                    for(int i=0; i< data.length();i++){

                                        Photo p = new Photo();
                                        JSONObject object = data.getJSONObject(i);
                                        JSONArray images = object.getJSONArray("images");

                                        // The first entry of images supplies the URL. A photo
                                        // whose images array is empty is still added, with no URL
                                        // set.
                                        if (images.length() > 0) {
                                            JSONObject source = images.getJSONObject(0);
                                            p.setImageUrl(source.getString("source"));
                                        }

                                        photos.add(p);
                                    }



                                }
                                // A new adapter is built over the shared photos list on the first
                                // page; loadMorePhotos later reuses it and only notifies it.
                                photoAdapter = new PhotoListAdapter(getActivity(), 0, photos);
                                gridView.setAdapter(photoAdapter);

                                if(noMorePages[0]){
                                    footerView.setVisibility(View.GONE);
                                }



                            }
                        }catch (JSONException ex){
                            ex.printStackTrace();

                        }catch(Exception e){
                            e.printStackTrace();
                        }



                    }
                }


        );
        request.executeAsync();

    }


    /**
     * Fetches the page after nextCursor with the same fields and limit as loadPhotos, plus
     * pretty=0 and the "after" cursor. The footer button calls it only while noMorePages is false,
     * and it hides itself until this callback shows it again.
     */
    public void loadMorePhotos(){


        Bundle params = new Bundle();
        params.putString("pretty", "0");
        params.putString("fields", "images");
        params.putString("limit","24");
        params.putString("after", nextCursor[0]);

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + albumId + "/photos",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // The progress bar and button are restored whatever the response, so a
                        // failed page can be asked for again.
                        progressBar.setVisibility(View.GONE);
                        footerButton.setVisibility(View.VISIBLE);
                        try{
                            if(response.getError() == null) {

                                JSONObject jsonObject = response.getJSONObject();


                                if (jsonObject.has("data")){

                                    // Parsing matches loadPhotos: the paging block sets nextCursor
                                    // or noMorePages, and each photo's first image gives its URL.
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

                                    System.out.println(data.length());
                                    for(int i=0; i< data.length();i++){

                                        Photo p = new Photo();
                                        JSONObject object = data.getJSONObject(i);
                                        JSONArray images = object.getJSONArray("images");

                                        if (images.length() > 0) {
                                            JSONObject source = images.getJSONObject(0);
                                            p.setImageUrl(source.getString("source"));
                                        }

                                        photos.add(p);
                                    }



                                }



                                // The whole accumulated list is handed to the adapter built in
                                // loadPhotos, and the notify call redraws the grid with the new
                                // page.
                                photoAdapter.setPhotos(photos);
                                photoAdapter.notifyDataSetChanged();

                                if(noMorePages[0]){
                                    footerView.setVisibility(View.GONE);
                                }





                            }
                        }catch (JSONException ex){
                            ex.printStackTrace();

                        }catch(Exception e){
                            e.printStackTrace();
                        }


                    }
                }
        );

        request.executeAsync();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, so the title bar is
        // removed here, before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.layout_gridview_footer, container, false);

        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridView1);


        // The footer is inflated without a parent and added to the grid before loadPhotos sets any
        // adapter.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_view_footer, null);
        footerButton = (Button) footerView.findViewById(R.id.footerbutton);

        progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
        gridView.addFooterView(footerView);
        // The keys must match the ones FacebookAlbumsFragment puts, "albumName" and "albumID",
        // with this exact casing.
        albumName = getArguments().getString("albumName");
        albumId = getArguments().getString("albumID");
        preferences = getActivity().getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        System.out.println("Album ID = " + albumId);
        System.out.println("Album name" + albumName);
        // The first page is requested only after the footer views exist, because the callback may
        // hide the footer.
        loadPhotos(albumId);


        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops requests once the last page has arrived. Hiding the button while
                // a request runs keeps it from being tapped twice, and the callback shows it
                // again.
                if (!noMorePages[0]) {
                    loadMorePhotos();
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
