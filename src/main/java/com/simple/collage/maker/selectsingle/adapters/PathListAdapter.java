/*
 * Pairs two parallel string lists: paths supplies each thumbnail and labels supplies the value
 * handed back when that thumbnail is tapped. The row count follows paths, so labels must hold at
 * least as many entries, or getView fails at the same index. Rows reuse a ThumbnailHolder from the
 * view tag, and Glide loads a 200 by 200 center-cropped thumbnail. A tap sets RESULT_OK with the
 * label under "imageurl" and closes the activity with a fade.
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
import com.simple.collage.maker.R;
import com.simple.collage.maker.ThumbnailHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class PathListAdapter extends BaseAdapter {

	public ArrayList<String> paths;
	private ArrayList<String> labels;
	private Activity activity;
	LayoutInflater inflater;
	public HashMap<Integer, String> selections;
	public SparseBooleanArray checkedStates;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	public PathListAdapter(Activity activity) {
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
	 * Labels line up with paths by index: position 3 shows paths.get(3) and returns labels.get(3).
	 */
	public void setLabels(ArrayList<String> labels){
		this.labels = labels;
	}

	/**
	 * A null paths list yields zero rows, so getView is not reached until setPaths has run.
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
		// Read at the start of every bind, so labels must already be set whenever paths is
		// non-empty.
		final String imageUrl = labels.get(position);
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
		// Hidden on every bind, recycled rows included, so a row acts only as a tap target.
		holder.checkBox.setVisibility(View.GONE);
		System.out.println(paths.get(position));

		Glide.with(activity).load(paths.get(position)).override(200, 200).centerCrop().into(holder.thumbnail);

		holder.thumbnail.setBackgroundResource(R.drawable.photo_unframe);
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent data = new Intent();
				// The returned value is the label at this position, not the path used for the
				// thumbnail.
				data.putExtra("imageurl", labels.get(position));
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		return convertView;
	}

}
