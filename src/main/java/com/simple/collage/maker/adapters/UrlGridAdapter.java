/*
 * Shows a grid of photo paths with tap-to-select and keeps each photo's checked state, under the
 * hashCode of its path, in the shared preferences file used by the other grid adapters. A tap runs
 * the select or deselect branch according to the checkbox state. The branch keeps the saved state,
 * the static selectedCount of PhotoSelectActivityMultiple, its localSelection map and its
 * selected-photo list in step, then rewrites the counter text. Thumbnails, keys and the activity's
 * list all use the same photoPaths entry.
 */
package com.simple.collage.maker.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.simple.collage.maker.R;
import com.simple.collage.maker.ThumbnailHolder;
import com.simple.collage.maker.activities.PhotoSelectActivityMultiple;

import java.util.ArrayList;

public class UrlGridAdapter extends BaseAdapter
{
	public ArrayList<String> photoPaths;
	Context context;

	LayoutInflater inflater;

	public SparseBooleanArray checkedStates;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	public UrlGridAdapter(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedStates = new SparseBooleanArray();
		prefs = context.getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}
	
	private void saveChecked(boolean checked, int key)
	{
		prefsEditor.putBoolean(String.valueOf(key), checked);
		prefsEditor.commit();
	}
	
	private boolean loadChecked(int key)
	{
		return prefs.getBoolean(String.valueOf(key), false);
	}


	public void setChecked(int position, boolean isChecked, int key)
	{
		checkedStates.put(position, isChecked);
		saveChecked(isChecked, key);
	}

	/**
	 * Swaps the reference only, and getCount and getView read the new list on the next refresh the
	 * caller triggers.
	 */
	public void setPhotoPaths(ArrayList<String> photos)
	{
		this.photoPaths = photos;
	}

	public boolean isChecked(int position)
	{
		return checkedStates.get(position, false);
	}

	/**
	 * Flips the value saved under the position number and stores the result at that position in
	 * checkedStates.
	 */
	public void toggle(int position)
	{
		setChecked(position, !loadChecked(position), position);
	}

	@Override
	public int getCount()
	{
		// Null counts as empty, so the grid can be shown before paths are set.
		return (photoPaths == null) ? 0 : photoPaths.size();
	}

	@Override
	public Object getItem(int position)
	{
		return photoPaths.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final String url = photoPaths.get(position);
		// Keyed by the path's hashCode rather than the row, so a path keeps its checked state
		// wherever it appears; a path "a" gives key 97 and preference "97".
		final int key = url.hashCode();
		ThumbnailHolder holder;
		if (convertView == null)
		{
			holder = new ThumbnailHolder();
			
			convertView = inflater.inflate(R.layout.photoitemig, null);

			holder.image = (ImageView) convertView.findViewById(R.id.photoThumbnail);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkImage);

			convertView.setTag(holder);
		}
		else
			holder = (ThumbnailHolder) convertView.getTag();
		
		holder.image.setBackgroundResource(R.drawable.photo_unframe);
		holder.checkBox.setTag(position);
		// The checkbox mirrors the saved state, and the click handler reads it to choose between
		// deselect and select.
		holder.checkBox.setChecked(loadChecked(key));
		
		if (holder.checkBox.isChecked())
		{
			holder.image.setBackgroundResource(R.drawable.photo_frame);
		} 
		else
		{
			holder.image.setBackgroundResource(R.drawable.photo_unframe);
		}
		
		Glide.with(context).load(photoPaths.get(position)).
		override(200,200).
		centerCrop().into(holder.image);

		final ThumbnailHolder thumb = holder;
		
		holder.image.setOnClickListener
		(
				new View.OnClickListener()
				{
			    	// Set again on each bind so a recycled view acts on its current row's key and
			    	// path; context must be a PhotoSelectActivityMultiple for the casts.
			    	@Override
			    	public void onClick(View v)
			    	{
			    		if(thumb.checkBox.isChecked())
			    		{
				    		// Both arguments are the key, so checkedStates holds the state by
				    		// hashCode rather than by row.
				    		setChecked(key, false, key);
				    		PhotoSelectActivityMultiple.selectedCount--;
				    		thumb.image.setBackgroundResource(R.drawable.photo_unframe);
			            	thumb.checkBox.setChecked(false);
			            	if (((PhotoSelectActivityMultiple)context).localSelection != null)
			    			{
			    				if (((PhotoSelectActivityMultiple)context).localSelection.containsKey(key))
			    					((PhotoSelectActivityMultiple)context).removeLocalSelection(key);
			    			}
			            	((PhotoSelectActivityMultiple)context).removeSelectedPhoto(photoPaths.get(position));
			    		}
			    		
			    		// at most eight photos can be selected
			    		else if(!(PhotoSelectActivityMultiple.selectedCount > 7))
			    		{
			    			// With selectedCount at 7 this branch runs and the count becomes 8; at
			    			// 8 a tap on an unchecked photo only rewrites the counter text.
			    			setChecked(key, true, key);
			            	PhotoSelectActivityMultiple.selectedCount++;
			            	thumb.checkBox.setChecked(true);
			            	thumb.image.setBackgroundResource(R.drawable.photo_frame);
			            	if (((PhotoSelectActivityMultiple)context).localSelection != null)
			    			{
			    				if (!((PhotoSelectActivityMultiple)context).localSelection.containsKey(key))
			    					((PhotoSelectActivityMultiple)context).addLocalSelection(key, ("file://"+url));
			    			}
		            	
			            	 ((PhotoSelectActivityMultiple)context).addSelectedPhoto(photoPaths.get(position));
			    		}
			    		
			            ((TextView) ((Activity)context).findViewById(R.id.update)).setText(PhotoSelectActivityMultiple.selectedCount+
			            		context.getResources().getString(R.string.outof));	
			    	}
				}
		);

		return convertView;
	}

}
