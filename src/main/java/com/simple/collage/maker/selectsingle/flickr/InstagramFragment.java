package com.simple.collage.maker.selectsingle.flickr;

import android.widget.GridView;

import com.simple.collage.maker.selectsingle.adapters.PathListAdapter;

import java.util.ArrayList;

/**
 * The single picker's Instagram tab: the same photos, of which a tap returns the full-size URL.
 */
public class InstagramFragment extends com.simple.collage.maker.editor.InstagramFragment {

    @Override
    protected void showPhotos(GridView gridView, ArrayList<String> thumbnails, ArrayList<String> urls) {
        PathListAdapter adapter = new PathListAdapter(getActivity());
        adapter.setPaths(thumbnails);
        // The full-size URLs go in as labels, matched to the thumbnails by index.
        adapter.setLabels(urls);
        gridView.setAdapter(adapter);
    }
}
