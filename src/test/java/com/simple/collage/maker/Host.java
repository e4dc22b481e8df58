package com.simple.collage.maker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.simple.collage.maker.activities.CollageGrid;
import com.simple.collage.maker.activities.PhotoSelectActivityMultiple;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;
import org.robolectric.Robolectric;

/**
 * What the app's host gives it here: the stand-ins pointed at a folder of photos, the media store
 * registered, and a way to wait for background work to reach the main thread.
 */
public class Host {
	public static final File SAMPLES = new File("stubs/samples");

	/** Points the media store, Flickr and Facebook stand-ins at the given folders. */
	public static void usePhotos(File photos, File albums) {
		System.setProperty("media.photos", photos.getAbsolutePath());
		System.setProperty("flickr.photos", photos.getAbsolutePath());
		System.setProperty("facebook.photos", albums.getAbsolutePath());
		// Registers the provider under authority "media", so content queries there reach the
		// photos folder.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Runs the main looper until the condition holds, letting background threads work. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms (about 5 s plus idling), then a final idle and the assert. A
		// condition that stays false fails with "timed out".
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives background threads time to post their results to the main looper.
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lays the activity's window out at a phone's size, so that lists create their rows. */
	public static View layout(Activity activity) {
		return layout(activity.getWindow().getDecorView());
	}

	/** Lays a window's root view out at a phone's size. */
	public static View layout(View root) {
		// Measured exactly 1080 by 1920, the same size picture draws into.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		return root;
	}

	/** Lays the activity out and writes a picture of its window as PNG. */
	public static void picture(Activity activity, File file) throws Exception {
		View root = layout(activity);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * From the app's start over the sample photos: selects the local tab's first count photos,
	 * presses select, creates CollageGrid with the started intent, waits until the collage shows
	 * (250 ms after the last photo) and lays it out.
	 */
	public static CollageGrid openCollage(int count) throws Exception {
		usePhotos(new File(SAMPLES, "photos"), new File(SAMPLES, "albums"));
		PhotoSelectActivityMultiple.selectedCount = 0; // static: a fresh process starts at 0
		PhotoSelectActivityMultiple picker = Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridView1);
		waitFor(() -> grid.getAdapter().getCount() >= count);
		// A GridView has no child rows until it is laid out, so getChildAt(i) needs this, and
		// count must fit on one screen.
		layout(picker);
		for (int i = 0; i < count; i++) {
			grid.getChildAt(i).findViewById(R.id.photoThumbnail).performClick();
		}
		picker.findViewById(R.id.selectPhoto).performClick();
		// The picker only asks to start CollageGrid; the test builds it from that started intent.
		CollageGrid collage = Robolectric.buildActivity(CollageGrid.class, shadowOf(picker).getNextStartedActivity()).setup().get();
		waitFor(() -> {
			// Each round moves the clock on 50 ms, so the 250 ms delay passes in about five
			// rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return collage.findViewById(R.id.layout).getVisibility() == View.VISIBLE;
		});
		layout(collage);
		return collage;
	}
}
