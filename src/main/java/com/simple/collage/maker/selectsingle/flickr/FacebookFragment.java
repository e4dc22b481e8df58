package com.simple.collage.maker.selectsingle.flickr;

import android.view.View;
import android.widget.AdapterView;

import com.simple.collage.maker.Album;
import com.simple.collage.maker.editor.FacebookAlbumsFragment;

/**
 * The single picker's Facebook tab: the same albums, where a tapped album opens
 * FacebookAlbumFragment, whose photo tap returns that photo to the caller.
 */
public class FacebookFragment extends FacebookAlbumsFragment {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Album album = (Album) parent.getItemAtPosition(position);
        // The footer's positions hold no album.
        if (album == null) {
            return;
        }
        // The arguments are filled after creation and before show, so newInstance must already
        // have given the fragment an arguments Bundle.
        FacebookAlbumFragment albumFragment = FacebookAlbumFragment.newInstance();
        albumFragment.getArguments().putString("albumID", album.getId());
        albumFragment.getArguments().putString("albumName", album.getName());
        // Shown as a dialog with an empty tag.
        albumFragment.show(getFragmentManager(), "");
    }
}
