package com.simple.collage.maker;

import android.widget.GridView;

import com.simple.collage.maker.activities.PhotoSelectActivityMultiple;

import instagram.InstagramServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host, over the sample photos in stubs/samples, and writes a
 * picture of the picker to target/start.png. Not a test: run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.usePhotos(new File(Host.SAMPLES, "photos"), new File(Host.SAMPLES, "albums"));
		InstagramServer instagram = new InstagramServer(new File(Host.SAMPLES, "photos"));
		instagram.start();
		// Must be set before the activity starts, because InstagramFragment reads this property
		// each time it builds a URL.
		System.setProperty("instagram.url", instagram.getBaseUrl());
		PhotoSelectActivityMultiple activity = Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		// The picture is written twice: once when the grid has items, and again once a row's
		// thumbnail has loaded. The second picture replaces the first.
		Host.waitFor(() -> grid.getAdapter().getCount() > 0);
		Host.picture(activity, new File("target/start.png"));
		Host.waitFor(() -> grid.getChildCount() > 0 && ((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.photoThumbnail)).getDrawable() != null);
		Host.picture(activity, new File("target/start.png"));
		instagram.stop();
	}
}
