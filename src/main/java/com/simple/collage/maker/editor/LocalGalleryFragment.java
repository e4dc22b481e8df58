/*
 * Shows the device's images in a grid. onCreateView attaches an empty adapter, shows the spinner
 * and starts LoadImagesTask. The task queries MediaStore for each image's file path on a
 * background thread, then on the main thread hides the spinner and passes the paths to showPaths.
 */
package com.simple.collage.maker.editor;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.simple.collage.maker.R;
import com.simple.collage.maker.adapters.UrlGridAdapter;

import java.util.ArrayList;

public class LocalGalleryFragment extends Fragment implements AdapterView.OnItemClickListener{

    UrlGridAdapter imageAdapter;
    ArrayList<String> imagePaths;
    View rootView;
    GridView gridView;
    RelativeLayout spinnerContainer;
    Button actionButton;


    /**
     * Does nothing if onCreateView has not yet created the adapter.
     */
    public void refreshGrid(){
        if(imageAdapter != null){
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_gridview, container, false);

        actionButton = (Button) rootView.findViewById(R.id.loginButton);
        spinnerContainer = (RelativeLayout) rootView.findViewById(R.id.spinnercontainer);
        gridView = (GridView) rootView.findViewById(R.id.gridView1);

        imageAdapter = new UrlGridAdapter(getActivity());

        gridView.setOnItemClickListener(this);
        gridView.setAdapter(imageAdapter);

        actionButton.setVisibility(View.GONE);


        // The task's onPostExecute runs later on the main thread, after this method returns, so
        // showing the spinner after execute cannot override its hiding.
        new LoadImagesTask().execute();

        spinnerContainer.setVisibility(View.VISIBLE);


        return rootView;
    }

    /**
     * Hands the paths to the grid's adapter; the single picker's twin overrides it with its own
     * adapter.
     */
    protected void showPaths(GridView gridView, ArrayList<String> paths) {
        imageAdapter.setPhotoPaths(paths);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * doInBackground and onPostExecute hand off to queryImages and showImages. The result string
     * is always null; the paths travel through the outer imagePaths field instead.
     */
    public class LoadImagesTask extends AsyncTask<String , Void,  String>{

        protected String queryImages(String... params){

            ArrayList<String> images = new ArrayList<String>();

            Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };

            // If the fragment has lost its activity, no query runs and imagePaths keeps its
            // previous value.
            if(getActivity() != null) {

                // BUCKET_DISPLAY_NAME is projected and its index looked up, but it is never read.
                Cursor c = getActivity().getContentResolver().query(u, projection, null, null, null);
                int i = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                int j = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                while(c.moveToNext()){
                    images.add(c.getString(i));
                }
                c.close();

                // The field is written on the background thread and read in onPostExecute on the
                // main thread, which AsyncTask runs after doInBackground finishes.
                imagePaths = images;
            }


            return null;
        }


        protected void showImages(String result){
            super.onPostExecute(result);

            spinnerContainer.setVisibility(View.GONE);
            showPaths(gridView, imagePaths);

        }

        @Override
        protected String doInBackground(String... params) {
            return queryImages(params);
        }

        @Override
        protected void onPostExecute(String s) {
           showImages(s);
        }
    }


}
