/*
 * Lists photos with tap-to-select and saves each photo's checked state, under the hashCode of its
 * path, in the shared preferences file the grid adapters use. Besides those preferences and the
 * static selectedCount of PhotoSelectActivityMultiple, the adapter keeps its own selectedPaths map
 * from key to path. That map gates the calls that add a photo to the activity's selected list and
 * to its facebookSelection. The ArrayAdapter's own item storage is not used, and the rows come
 * from the photos list.
 */
package com.simple.collage.maker.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.simple.collage.maker.Photo;
import com.simple.collage.maker.R;
import com.simple.collage.maker.ThumbnailHolder;
import com.simple.collage.maker.activities.PhotoSelectActivityMultiple;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoListAdapter extends ArrayAdapter<String>
{
	ArrayList<Photo> photos;

	Context context;

	LayoutInflater inflater;

	public HashMap<Integer, String> selectedPaths;
	public SparseBooleanArray checkedStates;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * textViewResourceId goes only to the ArrayAdapter constructor, and getView inflates its own
	 * layout.
	 */
	public PhotoListAdapter(Context context, int textViewResourceId, ArrayList<Photo> photos)
	{
		super(context, textViewResourceId);
		this.photos = photos;
		this.context = context;
		selectedPaths = new HashMap<Integer, String>();
		checkedStates = new SparseBooleanArray();
		
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		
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

	public void setPhotos(ArrayList<Photo> photos)
	{
		this.photos = photos;
	}

	public boolean isChecked(int position)
	{
		return checkedStates.get(position, false);
	}

	/**
	 * Uses the argument both as the checkedStates index and as the preferences key, and flips the
	 * saved value rather than the in-memory one.
	 */
	public void toggle(int position)
	{
		setChecked(position, !loadChecked(position), position);
	}

	@Override
	public int getCount()
	{
		// photos is read without a null check, so it must be set before the list asks for its
		// count.
		return photos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The key is the path's hashCode, so a photo keeps its saved state when it is rebound at
		// any position.
		final String path = photos.get(position).getPath();
		final int key = path.hashCode();
		ThumbnailHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.photoitemig, null);
			holder = new ThumbnailHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.photoThumbnail);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkImage);
			convertView.setTag(holder);
		}
		else
			holder = (ThumbnailHolder) convertView.getTag();
		
		holder.checkBox.setTag(position);
		// As in the grid adapters, the frame shows the saved state, also on a rebind after "load more".
		holder.checkBox.setChecked(loadChecked(key));
		holder.image.setBackgroundResource(holder.checkBox.isChecked() ? R.drawable.photo_frame : R.drawable.photo_unframe);
		
		// Loaded with no override or crop, so Glide sizes the request to the ImageView.
		Glide.with(this.context)
		.load(path)
		.into(holder.image);
		
		final ThumbnailHolder thumb = holder;
                
        holder.image.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		System.out.println(key);
        		if(thumb.checkBox.isChecked())
        		{
	        		// Both arguments are the key, so checkedStates holds the state by hashCode
	        		// rather than by row.
	        		setChecked(key, false, key);
	        		PhotoSelectActivityMultiple.selectedCount--;
	        		thumb.image.setBackgroundResource(R.drawable.photo_unframe);
	            	thumb.checkBox.setChecked(false);
	            	// removeSelectedPhoto and removeFacebookSelection run on every deselect,
	            	// whether or not selectedPaths held the key.
	            	if (selectedPaths!= null)
	    			{
	    				if (selectedPaths.containsKey((key)))
	    					selectedPaths.remove((key));
	    			}
	            	
	            	((PhotoSelectActivityMultiple)context).removeSelectedPhoto(path);
	            	((PhotoSelectActivityMultiple)context).removeFacebookSelection(key);
        		}

        		// at most eight photos can be selected
        		else if(!(PhotoSelectActivityMultiple.selectedCount > 7))
        		{
        			// With selectedCount at 7 this branch still runs and the count becomes 8; at 8
        			// a tap on an unchecked photo only rewrites the counter text.
        			setChecked(key, true, key);
            		PhotoSelectActivityMultiple.selectedCount++;
            		thumb.checkBox.setChecked(true);
            		thumb.image.setBackgroundResource(R.drawable.photo_frame);
            		
            		// The activity is told only when the key is new to selectedPaths; if the key
            		// is already there, the count and frame still change but no second add is
            		// made.
            		if (selectedPaths != null)
	    			{
	    				if (!selectedPaths.containsKey(key))
	    				{
	    					selectedPaths.put(key, path);
	    					((PhotoSelectActivityMultiple)context).addSelectedPhoto(path);
	    					((PhotoSelectActivityMultiple)context).addFacebookSelection(key, path);
	    				}
	    			}
        		}
        		
        		// context must be the host activity holding a TextView with id update, whose text
        		// becomes the count followed by the outof string.
        		TextView txtView = (TextView) ((Activity)context).findViewById(R.id.update);
        		txtView.setText(PhotoSelectActivityMultiple.selectedCount+context.getResources().getString(R.string.outof));
        	}
        });

		return convertView;
	}
	
}
