package com.simple.collage.maker.editor;

import com.googlecode.flickrjandroid.photos.PhotoList;
import com.simple.collage.maker.adapters.PhotoGridAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * The multi picker's Flickr tab: the single picker's Flickr tab, whose photos are selected and
 * deselected through PhotoGridAdapter instead of being returned at once.
 */
public class FlickrFragment extends com.simple.collage.maker.selectsingle.flickr.FlickrFragment {
    PhotoGridAdapter gridAdapter;

    @Override
    protected void showPhotos(GridViewWithHeaderAndFooter gridView, PhotoList photos) {
        // The adapter is kept even when the activity is gone, so showMorePhotos and
        // refreshSelection still find it.
        gridAdapter = new PhotoGridAdapter(getActivity(), photos);
        if (getActivity() != null) {
            gridView.setAdapter(gridAdapter);
        }
    }

    @Override
    protected void showMorePhotos(PhotoList photos) {
        // Relies on showPhotos having run first, because gridAdapter is null before it does.
        gridAdapter.setPhotos(photos);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the grid so that each photo's frame follows its saved state.
     */
    public void refreshSelection() {
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }
}
