/*
 * Checks the local tab of the multi-photo picker over nine photos copied into a temporary folder,
 * one more than the eight the picker accepts. start zeroes the shared static count, points
 * Host.usePhotos at that folder, builds the activity, waits until the grid lists all nine photos
 * and lays the grid out. A selected thumbnail has the photo_frame background, the counter reads
 * selected/8, and the strip under hlvCustomList holds one preview per selection. The tests read
 * the selection from localSelection, keyed by the path's hashCode, and from the moobins5411
 * preferences, keyed by that hashCode as a string. The tests assume that grid position 0 is
 * p1.png.
 */
package com.simple.collage.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.simple.collage.maker.Host;
import com.simple.collage.maker.R;
import com.simple.collage.maker.adapters.PathGridAdapter;
import com.simple.collage.maker.adapters.PhotoGridAdapter;
import com.simple.collage.maker.adapters.PhotoListAdapter;
import com.simple.collage.maker.adapters.UrlGridAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.IntConsumer;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityMultipleTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	PhotoSelectActivityMultiple activity;
	GridView grid;
	ArrayList<String> paths = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		PhotoSelectActivityMultiple.selectedCount = 0;
		File photos = folder.newFolder("photos");
		for (int i = 1; i <= 9; i++) {
			File photo = new File(photos, "p" + i + ".png");
			// i % 8 + 1 cycles through the eight samples: p1 gets photo2, p8 gets photo1 and p9
			// gets photo2 again, so p1 and p9 have the same contents under different paths.
			Files.copy(new File(Host.SAMPLES, "photos/photo" + (i % 8 + 1) + ".png").toPath(), photo.toPath());
			paths.add(photo.getAbsolutePath());
		}
		Host.usePhotos(photos, folder.newFolder("albums"));
		activity = Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup().get();
		grid = (GridView) activity.findViewById(R.id.gridView1);
		// A count of nine means every copy was listed before any tap is made.
		Host.waitFor(() -> grid.getAdapter().getCount() == 9);
		Host.layout(activity);
	}

	ImageView thumbnail(int position) {
		return (ImageView) grid.getChildAt(position).findViewById(R.id.photoThumbnail);
	}

	boolean framed(int position) {
		// getCreatedFromResId reports which drawable resource the background was inflated from, so
		// a frame is told apart from no frame.
		return shadowOf(thumbnail(position).getBackground()).getCreatedFromResId() == R.drawable.photo_frame;
	}

	String count() {
		return ((TextView) activity.findViewById(R.id.update)).getText().toString();
	}

	ViewGroup strip() {
		// The first child of the horizontal list is the container that holds one view per selected
		// photo.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.hlvCustomList)).getChildAt(0);
	}

	void select(int... positions) {
		for (int position : positions) {
			thumbnail(position).performClick();
		}
		// Laying out after the taps makes the new backgrounds and strip children show up in the
		// views the tests read.
		Host.layout(activity);
	}

	@Test
	public void startShowsTheFourTabsTheCountAndTheSelectButton() {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		// The tabs are expected in the order local, Instagram, Facebook, Flickr; tapping the
		// fourth tab must move the pager to item 3.
		int[] icons = {R.drawable.local_icon, R.drawable.instagram_icon, R.drawable.facebook, R.drawable.flickr};
		for (int i = 0; i < 4; i++) {
			assertEquals(icons[i], shadowOf(((ImageView) tabs.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		assertEquals("0/8", count());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.selectPhoto).getVisibility());
		tabs.getChildAt(3).performClick();
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void aTapSelectsAndASecondTapDeselects() {
		select(0);
		assertTrue(framed(0));
		assertEquals("1/8", count());
		assertEquals(Arrays.asList("file://" + paths.get(0)), new ArrayList<String>(activity.getLocalSelection()));
		assertEquals(1, strip().getChildCount());
		select(0);
		assertFalse(framed(0));
		assertEquals("0/8", count());
		assertTrue(activity.localSelection.isEmpty());
		assertEquals(0, strip().getChildCount());
	}

	/** The media store, keeping the last cursor it handed out. */
	public static class RecordingMediaStore extends MediaStoreProvider {
		/**
		 * A static field, so the test can reach the cursor that the activity's own query received.
		 */
		static Cursor last;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor is stored and returned unchanged, so the provider behaves exactly like
			// its parent class.
			return last = super.query(uri, projection, selection, args, order);
		}
	}

	@Test
	public void theLocalTabClosesItsMediaStoreCursor() throws Exception {
		// Registered under the "media" authority, so the local tab's queries go through the
		// recording subclass; the test then waits until the last cursor handed out has been
		// closed.
		Robolectric.setupContentProvider(RecordingMediaStore.class, "media");
		Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup();
		Host.waitFor(() -> RecordingMediaStore.last != null && RecordingMediaStore.last.isClosed());
	}

	@Test
	public void toggleInAFreshAdapterFlipsTheSavedState() {
		int key = paths.get(0).hashCode();
		SharedPreferences saved = activity.getSharedPreferences("moobins5411", 0);
		// A fresh instance of each of the four adapters is used, so the saved preference is the
		// only state toggle can go by.
		for (IntConsumer toggle : new IntConsumer[] {new UrlGridAdapter(activity)::toggle, new PathGridAdapter(activity)::toggle,
				new PhotoGridAdapter(activity, null)::toggle, new PhotoListAdapter(activity, 0, null)::toggle}) {
			// Before each adapter the flag is set back to true, so each toggle must turn it to
			// false on its own.
			saved.edit().putBoolean(String.valueOf(key), true).commit();
			toggle.accept(key);
			assertFalse(saved.getBoolean(String.valueOf(key), true));
		}
	}

	@Test
	public void aNinthPhotoIsRefused() {
		// Nine taps against a cap of eight: the counter stops at 8/8, the map holds eight entries
		// and the ninth thumbnail gets no frame.
		select(0, 1, 2, 3, 4, 5, 6, 7, 8);
		assertEquals("8/8", count());
		assertEquals(8, activity.localSelection.size());
		assertFalse(framed(8));
	}

	@Test
	public void tappingAPreviewDeselectsThatPhotoEverywhere() {
		select(0, 1);
		// Tapping the first preview must remove that photo from the strip, the map, the
		// preferences and the grid frame, and photo 1 must stay selected.
		strip().getChildAt(0).findViewById(R.id.imageView1).performClick();
		Host.layout(activity);
		assertEquals("1/8", count());
		assertEquals(1, strip().getChildCount());
		assertFalse(activity.localSelection.containsKey(paths.get(0).hashCode()));
		assertFalse(activity.getSharedPreferences("moobins5411", 0).contains(String.valueOf(paths.get(0).hashCode())));
		assertFalse(framed(0));
		assertTrue(framed(1));
		select(0);
		// invalidateViews makes the grid rebind its items from the adapter, so the frame checked
		// next is the one the adapter gives for the reselected photo.
		grid.invalidateViews();
		Host.layout(activity);
		assertTrue(framed(0));
		assertEquals("2/8", count());
	}

	@Test
	public void clearAllEmptiesTheSelection() {
		select(0, 1, 2);
		// Clear all must empty the preferences as well as the map and the strip.
		shadowOf(activity).clickMenuItem(R.id.clearall);
		Host.layout(activity);
		assertEquals("0/8", count());
		assertEquals(0, strip().getChildCount());
		assertTrue(activity.localSelection.isEmpty());
		assertTrue(activity.getSharedPreferences("moobins5411", 0).getAll().isEmpty());
		assertFalse(framed(0));
	}

	@Test
	public void theSelectButtonNeedsFourPhotosAndPassesTheCollageBack() {
		select(0, 1, 2);
		// With fewer than four photos selected, the button only shows the pleaseselectmore toast
		// and starts nothing.
		activity.findViewById(R.id.selectPhoto).performClick();
		assertEquals(activity.getString(R.string.pleaseselectmore), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		select(3);
		activity.findViewById(R.id.selectPhoto).performClick();
		// With four photos selected, CollageGrid is started with the selected URLs, in selection
		// order, as "imageurls".
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CollageGrid.class.getName(), started.getComponent().getClassName());
		assertEquals(new ArrayList<String>(activity.getLocalSelection()), started.getStringArrayListExtra("imageurls"));
		assertEquals(4, started.getStringArrayListExtra("imageurls").size());

		// This is a result shaped like the one the editor returns, with "partURI" naming the extra
		// that holds the list. On RESULT_OK the picker must finish and pass imageurls and layoutID
		// on unchanged.
		Intent result = new Intent().putExtra("partURI", "imageurls").putExtra("layoutID", R.layout.collage4b)
				.putStringArrayListExtra("imageurls", started.getStringArrayListExtra("imageurls"));
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
		assertTrue(activity.isFinishing());
		Intent passedOn = shadowOf(activity).getResultIntent();
		assertEquals(started.getStringArrayListExtra("imageurls"), passedOn.getStringArrayListExtra("imageurls"));
		assertEquals(R.layout.collage4b, passedOn.getIntExtra("layoutID", 0));
	}
}
