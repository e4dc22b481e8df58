/*
 * Shows the photos already chosen as previews built from the path list passed in. That list is
 * kept by reference, so changes the caller makes to it show after the next refresh. A tap on a
 * preview hands the path and its hashCode to PhotoSelectActivityMultiple.deselectPhoto, and that
 * hashCode is the same key the selection adapters use for saved checked state.
 */
package com.simple.collage.maker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.simple.collage.maker.R;
import com.simple.collage.maker.ThumbnailHolder;
import com.simple.collage.maker.activities.PhotoSelectActivityMultiple;

import java.util.ArrayList;

public class SelectedPhotoAdapter extends ArrayAdapter<String>
{
	private LayoutInflater inflater = null;
	private Context context;
	ArrayList<String> photoPaths = new ArrayList<String>();
	int position = 0;
	
	public SelectedPhotoAdapter(Context context, ArrayList<String> photoPaths)
	{
		super(context, R.layout.multivpitem);
		this.photoPaths = photoPaths;
		this.context = context;
		inflater = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		// photoPaths must not be null, since the count is read straight from it.
		return photoPaths.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ThumbnailHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.imagepreviewitem, parent,false);
			holder = new ThumbnailHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.removeCross = (ImageView) convertView.findViewById(R.id.removeCross);
			convertView.setTag(holder);
		}
		else
			holder = (ThumbnailHolder) convertView.getTag();
		
		// tapping a preview removes the photo from the selection
		holder.image.setOnClickListener(
				new View.OnClickListener()
				{
					// The listener is set on every bind, so a recycled view deselects the path of
					// the row it now shows; context must be a PhotoSelectActivityMultiple for the
					// cast.
					@Override
					public void onClick(View v)
					{
						((PhotoSelectActivityMultiple) context).deselectPhoto(photoPaths.get(position),
								photoPaths.get(position).hashCode());
					}
				});
		
		// Loads the path into a 150 by 150 preview.
		Glide.with(getContext())
		.load(photoPaths.get(position)).centerCrop().override(150, 150)
        .into(holder.image);
		
		return convertView;
	}
}
