/*
 * Shows a list of Photo objects as thumbnails and returns the tapped one's URL to the caller. The
 * super constructor gets no items, so the count and the rows come from the items list kept here,
 * not from ArrayAdapter's own storage. getView reuses rows through a ThumbnailHolder tag and loads
 * each URL with Glide. A tap sets RESULT_OK with the URL under "imageurl" and closes the activity
 * with a fade.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.simple.collage.maker.Photo;
import com.simple.collage.maker.R;
import com.simple.collage.maker.ThumbnailHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaItemAdapter extends ArrayAdapter<String> {

	ArrayList<Photo> items;
	Activity activity;
	LayoutInflater inflater;
	public HashMap<Integer, String> selections;
	public SparseBooleanArray checkedStates = new SparseBooleanArray();
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public MediaItemAdapter(Activity activity, int resourceId, ArrayList<Photo> items) {
		super(activity, resourceId);
		this.items = items;
		this.activity = activity;
		selections = new HashMap<Integer, String>();
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		prefs = activity.getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	public void setItems(ArrayList<Photo> items) {
		this.items = items;
	}

	/**
	 * Reads items directly with no null guard, so the list passed to the constructor or to
	 * setItems must be non-null.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ThumbnailHolder holder;
		// The URL is taken before binding and captured by the click listener, so a tap returns the
		// URL exactly as stored, with no prefix added.
		final String imagePath = items.get(position).getUrl();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photoitemig, null);
			holder = new ThumbnailHolder();
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.photoThumbnail);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.chkImage);
			convertView.setTag(holder);
		} else {
			holder = (ThumbnailHolder) convertView.getTag();
		}
		// Hidden on each bind, which also resets recycled rows.
		holder.checkBox.setVisibility(View.GONE);
		holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);

		// Unlike the path-based adapters, no override or crop is requested here, so Glide's
		// default sizing applies to this thumbnail.
		Glide.with(activity).load(imagePath).into(holder.thumbnail);
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent data = new Intent();
				data.putExtra("imageurl", imagePath);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		return convertView;

	}

}
