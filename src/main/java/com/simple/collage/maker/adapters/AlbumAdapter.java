/*
 * Supplies album rows to an AdapterView: each row shows the album's cover, which Glide scales and
 * center-crops to 200 by 200, along with its name and photo count. Rows reuse recycled views
 * through a holder kept in the view's tag, so the three child views are looked up only when a row
 * is first inflated.
 */
package com.simple.collage.maker.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.simple.collage.maker.Album;
import com.simple.collage.maker.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumAdapter extends BaseAdapter
{
	ArrayList<Album> albums;

	Context context;

	LayoutInflater inflater;

	public HashMap<Integer, String> selectedPaths;
	public SparseBooleanArray checkedStates;

	public AlbumAdapter(Context context, ArrayList<Album> albums)
	{
		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

		selectedPaths = new HashMap<Integer, String>();

		checkedStates = new SparseBooleanArray();

		this.albums = albums;
	}

	/**
	 * Only swaps the reference and notifies no observers, so the rows change on the next refresh
	 * the caller triggers.
	 */
	public void setAlbums(ArrayList<Album> albums)
	{
		this.albums = albums;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the view can be attached before any albums are set.
		return (albums == null) ? 0 : albums.size();
	}

	@Override
	public Object getItem(int position)
	{
		return albums.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AlbumViewHolder albumViewHolder;
		if (convertView == null)
		{
			albumViewHolder = new AlbumViewHolder();

			convertView = inflater.inflate(R.layout.albumitem, null);
			
			albumViewHolder.cover = (ImageView) convertView.findViewById(R.id.coveralbum);
			albumViewHolder.name = (TextView) convertView.findViewById(R.id.albumname);
			albumViewHolder.count = (TextView) convertView.findViewById(R.id.photocount);
			convertView.setTag(albumViewHolder);
		}
		else
			albumViewHolder = (AlbumViewHolder) convertView.getTag();
		
		// Glide loads into the holder's ImageView, so on a recycled row the earlier request for
		// that view is replaced by this one for the new position.
		Glide.with(context)
			.load(albums.get(position).getCoverPath()).override(200,200)
			.centerCrop().into(albumViewHolder.cover);
		
		albumViewHolder.count.setText(albums.get(position).getPhotoCount());
		albumViewHolder.name.setText(albums.get(position).getName());
		albumViewHolder.cover.setBackgroundResource(R.drawable.photo_unframe);
		
		return convertView;
	}
	
	static class AlbumViewHolder
	{
		ImageView cover;
		TextView name;
		TextView count;
	}

}
