/*
 * Covers the collage editor's save, share and set-as-wallpaper menu items, rendering with native
 * graphics so that a real JPEG is written. confirm clicks an item, presses a button of the alert
 * it raises and drains the main looper, and started waits for the next started activity and takes
 * it. assertCollageJpeg checks that a file lies under external storage, decodes only its bounds to
 * compare type and size with the layout view, and reads the encoding quality from the first
 * quantization table. Save, share and wallpaper are expected to encode at qualities 90, 60 and 70.
 * Separate tests check what happens when the output folders cannot be created and when the dialog
 * is cancelled.
 */
package com.simple.collage.maker.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.simple.collage.maker.Host;
import com.simple.collage.maker.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Save, share and set as wallpaper, each from its menu item through its confirm dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {
	CollageGrid collage;

	void confirm(int item, int button) {
		shadowOf(collage).clickMenuItem(item);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Draining the main looper lets whatever the button posted run before the caller checks
		// for toasts or intents.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	Intent started() throws Exception {
		// Only peeking here leaves the intent in place for getNextStartedActivity to take.
		Host.waitFor(() -> shadowOf(collage).peekNextStartedActivity() != null);
		return shadowOf(collage).getNextStartedActivity();
	}

	/**
	 * Checks that the file is a JPEG of the collage's size under external storage, written at the
	 * quality whose first luminance quantizer (libjpeg's 16 scaled by quality) is given.
	 */
	File assertCollageJpeg(String path, int quantizer) throws Exception {
		File file = new File(path);
		assertTrue(file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the header is decoded, which is enough to get the MIME type and the pixel size.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		View layout = collage.findViewById(R.id.layout);
		assertEquals("image/jpeg", bounds.outMimeType);
		assertEquals(layout.getWidth() + "x" + layout.getHeight(), bounds.outWidth + "x" + bounds.outHeight);
		byte[] jpeg = Files.readAllBytes(file.toPath());
		// Offset 2 skips the SOI marker. Every segment starts with 0xFF and a marker byte,
		// followed by a two-byte big-endian length that counts itself, so 2 + length reaches the
		// next marker; for example, a length-16 APP0 segment at offset 2 moves dqt to 20. The walk
		// stops at 0xFF 0xDB, the DQT marker.
		int dqt = 2;
		while ((jpeg[dqt] & 0xff) != 0xff || (jpeg[dqt + 1] & 0xff) != 0xdb) {
			dqt += 2 + ((jpeg[dqt + 2] & 0xff) << 8 | (jpeg[dqt + 3] & 0xff));
		}
		// After the two marker bytes, two length bytes and one precision and id byte comes the
		// first quantizer. libjpeg computes it as (16 * (200 - 2q) + 50) / 100 for a quality q of
		// 50 or more, so q = 90 gives (320 + 50) / 100 = 3, q = 60 gives 13 and q = 70 gives 10.
		assertEquals(quantizer, jpeg[dqt + 5]);
		return file;
	}

	@Test
	public void saveWritesTheCollageToSavedcollagesNamedByItsCreationAndScansIt() throws Exception {
		long start = System.currentTimeMillis();
		collage = Host.openCollage(4);
		confirm(R.id.save_image, BUTTON_POSITIVE);
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		// Exactly one path must have been handed to the media scanner, and it is taken as the
		// saved file.
		assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
		File file = assertCollageJpeg(ShadowMediaScannerConnection.getSavedPaths().iterator().next(), 3); // quality 90
		assertEquals("savedcollages", file.getParentFile().getName());
		// The file name is the creation time in milliseconds, so it must fall between the test's
		// start and now.
		long created = Long.parseLong(file.getName());
		assertTrue(created >= start && created <= System.currentTimeMillis());
		assertEquals("Wallpaper Successfully Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheWrittenJpeg() throws Exception {
		collage = Host.openCollage(4);
		confirm(R.id.share, BUTTON_POSITIVE);
		Intent send = started();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertCollageJpeg(stream.getPath(), 13); // quality 60
	}

	@Test
	public void setAsWallpaperOffersTheWrittenJpegInTheSetAsChooser() throws Exception {
		collage = Host.openCollage(4);
		confirm(R.id.set_wallpaper, BUTTON_POSITIVE);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Set as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertCollageJpeg(attach.getData().getPath(), 10); // quality 70
	}

	@Test
	public void aFailedWriteIsToldAndNothingIsHandedOn() throws Exception {
		collage = Host.openCollage(4);
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		new File(storage, "Simpe Collage").createNewFile(); // a file where the folders should be
		new File(storage, "MINEMANOOEY").createNewFile();
		// The toasts are reset each round, so every item is checked against its own "could not be
		// saved" toast.
		for (int item : new int[] {R.id.save_image, R.id.share, R.id.set_wallpaper}) {
			ShadowToast.reset();
			confirm(item, BUTTON_POSITIVE);
			Host.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("The collage could not be saved", ShadowToast.getTextOfLatestToast());
		}
		// None of the three failures may go on to start a share or chooser activity.
		assertNull(shadowOf(collage).getNextStartedActivity());
	}

	@Test
	public void cancelDoesNothing() throws Exception {
		collage = Host.openCollage(4);
		for (int item : new int[] {R.id.save_image, R.id.share, R.id.set_wallpaper}) {
			// After cancel, the latest dialog must be the dismissed confirm dialog and not a
			// progress dialog.
			confirm(item, BUTTON_NEGATIVE);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		}
		assertNull(shadowOf(collage).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
		// list returns null when the storage folder does not exist, and an empty array when it
		// exists but nothing was written.
		String[] written = Environment.getExternalStorageDirectory().list();
		assertTrue(written == null || written.length == 0);
	}
}
