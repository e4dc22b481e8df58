/*
 * Lists Flickr photos from a flickrj PhotoList as tappable thumbnails and returns the chosen
 * photo's large-image URL. The list comes from the constructor or from setPhotos, and a null list
 * shows as empty. Each row reuses a ThumbnailHolder from its view tag and loads the small square
 * image at 200 by 200, center-cropped. A tap sets RESULT_OK with the large URL under "imageurl"
 * and then closes the activity with a fade.
 */
package com.simple.collage.maker.selectsingle.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.simple.collage.maker.R;
import com.simple.collage.maker.ThumbnailHolder;

import java.util.HashMap;

public class PhotoListAdapter extends BaseAdapter {

	PhotoList photos;
	private Activity activity;
	LayoutInflater inflater;
	public HashMap<Integer, String> selections;
	public SparseBooleanArray checkedStates;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public PhotoListAdapter(Activity activity, PhotoList photos) {
		this.activity = activity;

		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		selections = new HashMap<Integer, String>();
		checkedStates = new SparseBooleanArray();
		this.photos = photos;
		prefs = activity.getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	public void setPhotos(PhotoList photos) {
		this.photos = photos;
	}

	public int getCount() {
		if (photos != null)
			return photos.size();
		else
			return 0;

	}

	/**
	 * Returns the flickrj Photo object itself, not a URL.
	 */
	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ThumbnailHolder holder;
		if (convertView == null) {
			holder = new ThumbnailHolder();
			convertView = inflater.inflate(R.layout.photoitemig, null);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.photoThumbnail);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.chkImage);
			convertView.setTag(holder);
		} else {
			holder = (ThumbnailHolder) convertView.getTag();
		}
		// Two sizes of one photo are used: the small square URL feeds only the thumbnail, while
		// the large URL captured here becomes the result. The grid stays light and the caller
		// still gets the bigger image.
		final String imageUrl = photos.get(position).getLargeUrl();
		holder.checkBox.setVisibility(View.GONE);
		Glide.with(activity).load(photos.get(position).getSmallSquareUrl()).override(200, 200)
				.centerCrop().into(holder.thumbnail);
		holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);
		// Replaced on each bind, so a recycled row returns the large URL of the photo it now
		// shows.
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent data = new Intent();
				data.putExtra("imageurl", imageUrl);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				
			}
		});
		return convertView;
	}

}
