package com.simple.collage.maker;

import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * The views of one grid or strip item, kept in the item's tag.
 */
public class ThumbnailHolder {
	/**
	 * Plain public fields with no checks; none is set here, so each starts null.
	 */
	public ImageView image;
	public ImageView thumbnail;
	public ImageView removeCross;
	public CheckBox checkBox;
}
