/*
 * Shows a grid of photo thumbnails with tap-to-select and keeps each photo's checked state in a
 * shared preferences file that the other photo grid adapters open by the same name. Thumbnails
 * load from photoUris. The selection key, the hashCode of the entry at the same index in
 * photoPaths, and the path handed to the host activity all come from photoPaths, so the two lists
 * run in parallel. A tap flips the row between framed and unframed and updates the static
 * selectedCount of PhotoSelectActivityMultiple, its instagramSelection map and its selected-photo
 * list, then rewrites the counter text.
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

public class PathGridAdapter extends BaseAdapter
{
	public ArrayList<String> photoUris;

	private Context context;

	LayoutInflater inflater;

	public SparseBooleanArray checkedStates;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private ArrayList<String> photoPaths;

	public PathGridAdapter(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedStates = new SparseBooleanArray();
		prefs = context.getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}
	
	/**
	 * commit writes synchronously, so a grid built right after this sees the new value.
	 */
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

	public void setPhotoUris(ArrayList<String> photoUris)
	{
		this.photoUris = photoUris;
	}

	public boolean isChecked(int position)
	{
		return checkedStates.get(position, false);
	}

	/**
	 * Flips the state saved under the position number itself, stores the result in checkedStates
	 * at that position and saves it under the same number.
	 */
	public void toggle(int position)
	{
		setChecked(position, !loadChecked(position), position);
	}
	
	public void setPhotoPaths(ArrayList<String> photoPaths)
	{
		this.photoPaths = photoPaths;
	}

	@Override
	public int getCount()
	{
		return (photoUris == null) ? 0 : photoUris.size();
	}

	@Override
	public Object getItem(int position)
	{
		return photoUris.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// photoPaths needs an entry for every position counted from photoUris, and the key is that
		// entry's hashCode: a path "a" gives 97, saved as preference "97".
		final String path = photoPaths.get(position);
		final int key = path.hashCode();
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
		holder.checkBox.setChecked(loadChecked(key));
		
		if(holder.checkBox.isChecked())
			holder.image.setBackgroundResource(R.drawable.photo_frame);
		else
			holder.image.setBackgroundResource(R.drawable.photo_unframe);
		
		Glide.with(context)
		.load(photoUris.get(position))
		.override(200,200)
		.centerCrop().into(holder.image);
		
		final ThumbnailHolder thumb = holder;
		
		// The listener is set again on every bind, so a recycled view acts on the key and path of
		// the row it now shows.
		holder.image.setOnClickListener
		(
				new View.OnClickListener()
				{
			    	@Override
			    	public void onClick(View v)
			    	{
			    		if(thumb.checkBox.isChecked())
			    		{
				    		// Both arguments are the key, so checkedStates holds the state under
				    		// the hashCode rather than under the row.
				    		setChecked(key, false, key);
				    		PhotoSelectActivityMultiple.selectedCount--;
				    		thumb.image.setBackgroundResource(R.drawable.photo_unframe);
			            	thumb.checkBox.setChecked(false);
			            	// context must be a PhotoSelectActivityMultiple, as every cast here
			            	// assumes; a null instagramSelection skips only the map update.
			            	if (((PhotoSelectActivityMultiple)context).instagramSelection != null)
			    			{
			    				if (((PhotoSelectActivityMultiple)context).instagramSelection.containsKey(key))
			    					((PhotoSelectActivityMultiple)context).removeInstagramSelection(key);
			    			}
			            	((PhotoSelectActivityMultiple)context).removeSelectedPhoto(path);
			    		}
			    		
			    		// at most eight photos can be selected
			    		else if(!(PhotoSelectActivityMultiple.selectedCount > 7))
			    		{
			    			// With selectedCount at 7 the test passes and the count becomes 8; at
			    			// 8 a tap on an unchecked photo changes nothing but the counter text.
			    			setChecked(key, true, key);
			            	PhotoSelectActivityMultiple.selectedCount++;
			            	thumb.checkBox.setChecked(true);
			            	thumb.image.setBackgroundResource(R.drawable.photo_frame);
			            	if (((PhotoSelectActivityMultiple)context).instagramSelection != null)
			    			{
			    				if (!((PhotoSelectActivityMultiple)context).instagramSelection.containsKey(key))
			    					((PhotoSelectActivityMultiple)context).addInstagramSelection(key, path);
			    			}
			    			
			            	 ((PhotoSelectActivityMultiple)context).addSelectedPhoto(path);
			    		}
			    		
			            ((TextView) ((Activity)context).findViewById(R.id.update)).setText(PhotoSelectActivityMultiple.selectedCount+
			            		context.getResources().getString(R.string.outof));	
			    	}
				}
		);
		return convertView;
	}
}
