package com.simple.collage.maker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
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
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Runs the main looper until the condition holds, letting background threads work. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lays the activity's window out at a phone's size, so that lists create their rows. */
	public static View layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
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
}
