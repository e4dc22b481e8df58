/*
 * Shows a fixed array of drawable resources as choices. The one at selectedIndex gets a framed
 * background and every other row gets a transparent one. The ArrayAdapter's own item list is never
 * filled, and getCount comes from the array length instead.
 */
package com.simple.collage.maker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.simple.collage.maker.R;

public class ImageChoiceAdapter extends ArrayAdapter<String>
{
	private LayoutInflater inflater = null;
	int[] imageResources;
	/**
	 * Starts at 0, so the first choice is marked before any selection is made.
	 */
	int selectedIndex = 0;

	public ImageChoiceAdapter(Context context, int[] imageResources)
	{
		super(context, R.layout.multivpitem);
		this.imageResources = imageResources;
		inflater = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Stores the index only, and the caller has to refresh the views for the new mark to show.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	@Override
	public int getCount()
	{
		return imageResources.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageChoiceHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.multivpitem, parent,
					false);
			holder = new ImageChoiceHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		}
		else
			holder = (ImageChoiceHolder) convertView.getTag();

		holder.image.setImageResource(imageResources[position]);
		if (selectedIndex == position) {
			holder.image.setBackgroundResource(R.drawable.photo_unframe);
		} else {
			holder.image.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		}
		return convertView;
	}
	
	private static class ImageChoiceHolder
	{
		public ImageView image;
	}
}
