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
import com.simple.collage.maker.R;
import com.simple.collage.maker.ThumbnailHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class FilePathAdapter extends BaseAdapter {

	public ArrayList<String> paths;
	private Activity activity;
	LayoutInflater inflater;
	public HashMap<Integer, String> selections;
	public SparseBooleanArray checkedStates;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public FilePathAdapter(Activity activity) {
		this.activity = activity;

		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		selections = new HashMap<Integer, String>();
		checkedStates = new SparseBooleanArray();
		prefs = activity.getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	public void setPaths(ArrayList<String> paths) {
		this.paths = paths;
	}

	/**
	 * A null list counts as empty, so the grid can be attached before setPaths is called.
	 */
	public int getCount() {
		if (paths != null)
			return paths.size();
		else
			return 0;

	}

	public Object getItem(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final String imageUrl = paths.get(position);
		final ThumbnailHolder holder;
		// A fresh row is inflated and its views looked up once; recycled rows reuse the holder
		// stored in the tag.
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
		// Hidden on every bind, recycled rows included, so a row acts only as a tap target.
		holder.checkBox.setVisibility(View.GONE);
		Glide.with(activity).load(paths.get(position)).override(200, 200).centerCrop().into(holder.thumbnail);

		holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);
		// The listener is replaced on each bind, so a recycled view reports the position it now
		// shows rather than the one it showed before.
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent data = new Intent();
				data.putExtra("imageurl", "file://"+paths.get(position));
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		return convertView;
	}

}
