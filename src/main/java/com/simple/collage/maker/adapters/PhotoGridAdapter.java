/*
 * Each tap on a thumbnail runs the select or deselect branch according to the row's current
 * checkbox. The branch keeps four things in step: the saved preference, the static selectedCount
 * of PhotoSelectActivityMultiple, its flickrSelection map and its list of selected photos.
 * Thumbnails load from the small square URL, but the key, the map value and the activity's list
 * entry all use the large URL, so a photo's checked state follows its large URL whichever size is
 * shown. Each tap ends by rewriting the counter text as the count followed by the outof string.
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
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.simple.collage.maker.R;
import com.simple.collage.maker.ThumbnailHolder;
import com.simple.collage.maker.activities.PhotoSelectActivityMultiple;

/**
 * Grid of photos from a PhotoList that keeps each photo's checked state in shared preferences,
 * keyed by the hashCode of the photo's large URL, so a reused view or a new adapter shows the same
 * selection.
 */
public class PhotoGridAdapter extends BaseAdapter
{
	PhotoList photos;
	Context context;

	LayoutInflater inflater;

	public SparseBooleanArray checkedStates;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	public PhotoGridAdapter(Context context, PhotoList photos)
	{
		this.context = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		checkedStates = new SparseBooleanArray();

		this.photos = photos;
		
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

	/**
	 * Stores the state in memory at the given index and persists it under the key. The two can
	 * differ, and only the saved value drives what getView shows.
	 */
	public void setChecked(int position, boolean isChecked, int key)
	{
		checkedStates.put(position, isChecked);
		saveChecked(isChecked, key);
	}

	public void setPhotos(PhotoList photos)
	{
		this.photos = photos;
	}

	/**
	 * Reads only the in-memory array, which starts empty for each adapter, so it returns false for
	 * anything not set through this instance.
	 */
	public boolean isChecked(int position)
	{
		return checkedStates.get(position, false);
	}

	/**
	 * The argument is used both as the position in checkedStates and as the preferences key, and the
	 * saved state is the one flipped, since a new adapter starts with checkedStates empty; the click
	 * handlers set the state under the hashCode key, so checkedStates is indexed by key, not by row.
	 */
	public void toggle(int position)
	{
		setChecked(position, !loadChecked(position), position);
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the grid can be attached before photos are set.
		return (photos == null) ? 0 : photos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return photos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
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
		// photos must hold a large URL for each counted position, and its hashCode names the saved
		// state: a URL "a" would give key 97 and preference "97".
		final String photoUrl = photos.get(position).getLargeUrl();
		final int key = photoUrl.hashCode();
		holder.checkBox.setTag(position);
		// The checkbox mirrors the saved state, and the image's click handler reads it to pick a
		// branch, so both must change together.
		holder.checkBox.setChecked(loadChecked(key));
		
		if (holder.checkBox.isChecked())
		{
			holder.image.setBackgroundResource(R.drawable.photo_frame);
			
		} 
		else
		{
			holder.image.setBackgroundResource(R.drawable.photo_unframe);
		}

		Glide.with(context).
		load(photos.get(position).getSmallSquareUrl()).
		override(200,200).centerCrop().
		into(holder.image);
		
		final ThumbnailHolder thumb = holder;
		
		// Replaced on each bind, so a recycled view acts on the photo it now shows.
		holder.image.setOnClickListener(new View.OnClickListener()
		{
	    	@Override
	    	public void onClick(View v)
	    	{
	    			if(thumb.checkBox.isChecked())
		    		{
			    		setChecked(key, false, key);
			    		PhotoSelectActivityMultiple.selectedCount--;
			    		thumb.image.setBackgroundResource(R.drawable.photo_unframe);
		            	thumb.checkBox.setChecked(false);
		            	// context must be a PhotoSelectActivityMultiple for these casts; a null
		            	// flickrSelection skips only the map update.
		            	if (((PhotoSelectActivityMultiple)context).flickrSelection != null)
		    			{
		    				if (((PhotoSelectActivityMultiple)context).flickrSelection.containsKey(key))
		    					((PhotoSelectActivityMultiple)context).removeFlickrSelection(key);
		    			}
		            	
		            	((PhotoSelectActivityMultiple)context).removeSelectedPhoto(photos.get(position).getLargeUrl());
		    		}
	    		
		    		// at most eight photos can be selected
		    		else if(!(PhotoSelectActivityMultiple.selectedCount > 7))
		    		{
		    			// With selectedCount at 7 the test passes and the count becomes 8; at 8 a
		    			// tap on an unchecked photo leaves everything but the counter text
		    			// unchanged.
		    			setChecked(key, true, key);
		            	PhotoSelectActivityMultiple.selectedCount++;
		            	thumb.checkBox.setChecked(true);
		            	thumb.image.setBackgroundResource(R.drawable.photo_frame);
		            	if (((PhotoSelectActivityMultiple)context).flickrSelection != null)
		    			{
		    				if (!((PhotoSelectActivityMultiple)context).flickrSelection.containsKey(key))
		    					((PhotoSelectActivityMultiple)context).addFlickrSelection(key, photoUrl);
		    			}
		            	((PhotoSelectActivityMultiple)context).addSelectedPhoto(photos.get(position).getLargeUrl());
		    		}
		    		
		            ((TextView) ((Activity)context).findViewById(R.id.update)).setText(PhotoSelectActivityMultiple.selectedCount+
		            		context.getResources().getString(R.string.outof));	
	    		}
		});

		return convertView;
	}

}
