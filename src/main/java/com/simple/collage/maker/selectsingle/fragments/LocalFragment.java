package com.simple.collage.maker.selectsingle.fragments;

import android.widget.GridView;

import com.simple.collage.maker.editor.LocalGalleryFragment;
import com.simple.collage.maker.selectsingle.adapters.FilePathAdapter;

import java.util.ArrayList;

/**
 * The single picker's local tab: the device's images, of which a tap returns one to the caller.
 */
public class LocalFragment extends LocalGalleryFragment {

    @Override
    protected void showPaths(GridView gridView, ArrayList<String> paths) {
        // Only the adapter differs from LocalGalleryFragment; the paths come in as the parent
        // found them.
        FilePathAdapter adapter = new FilePathAdapter(getActivity());
        adapter.setPaths(paths);
        gridView.setAdapter(adapter);
    }
}
