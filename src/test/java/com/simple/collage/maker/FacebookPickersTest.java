/*
 * Tests the Facebook tab of the multiple and the single picker against album folders built before
 * each test. Helper methods tap the tab, sign in, find the footer's load-more button and open an
 * album dialog. Host.waitFor drives the main looper while background requests run. Going offline
 * is simulated by clearing the shadow ConnectivityManager's active network, and a saved
 * NetworkInfo is restored to come back online. Each test starts a fresh activity after the token
 * and the static selection count are reset.
 */
package com.simple.collage.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.simple.collage.maker.activities.PhotoSelectActivityMultiple;
import com.simple.collage.maker.selectsingle.PhotoSelectActivitySingle;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The Facebook tab of both pickers: albums a00..a25 (one photo each, a00 26), 24 a page. */
@RunWith(RobolectricTestRunner.class)
public class FacebookPickersTest {
	/**
	 * TemporaryFolder gives each test a new folder and deletes it afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File root;

	@Before
	public void albums() throws Exception {
		root = tmp.newFolder("albums");
		File png = new File(Host.SAMPLES, "albums/Family/family1.png");
		// a runs from 0 to 25, so %02d names the folders a00 to a25. a00 gets p00 to p25, which is
		// two pages of photos; every other folder gets only p00.
		for (int a = 0; a < 26; a++) {
			File dir = new File(root, String.format("a%02d", a));
			dir.mkdir();
			for (int p = 0; p < (a == 0 ? 26 : 1); p++)
				Files.copy(png.toPath(), new File(dir, String.format("p%02d.png", p)).toPath());
		}
		Host.usePhotos(new File(Host.SAMPLES, "photos"), root);
		// Each test starts signed out, so the login button shows.
		AccessToken.setCurrentAccessToken(null);
		// The count is static and survives between tests in the same JVM. Resetting it lets the
		// counter text start at "0".
		PhotoSelectActivityMultiple.selectedCount = 0;
	}

	/** The Facebook page's view, after a tap on its tab. */
	static View tab(AppCompatActivity activity) throws Exception {
		// The tab strip's first child holds the tab views, and index 2 is the one the pager's item
		// 2 matches.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		tabs.getChildAt(2).performClick();
		// A condition that is always true just idles the main looper once, so the tab change takes
		// effect.
		Host.waitFor(() -> true);
		ViewPager pager = activity.findViewById(R.id.pager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
	}

	/** Taps the LoginButton and returns the album grid once it has albums. */
	static GridView signIn(AppCompatActivity activity) throws Exception {
		View page = tab(activity);
		page.findViewById(R.id.loginButton).performClick();
		GridView grid = page.findViewById(R.id.gridView1);
		// The adapter is set only once the albums have arrived.
		Host.waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	/** The grid's "load more" button (the footer takes the last row of 3). */
	static View loadMore(GridView grid) {
		// With 24 albums the wrapped adapter counts 27: 24 albums plus a 3-cell footer row. 27 - 3
		// = 24 is the footer's first cell, which holds the button.
		return grid.getAdapter().getView(grid.getAdapter().getCount() - 3, null, grid).findViewById(R.id.footerbutton);
	}

	static int items(GridView grid) {
		// The original adapter counts only albums or photos, without the footer cells.
		return ((GridViewWithHeaderAndFooter) grid).getOriginalAdapter().getCount();
	}

	/** Taps an album and returns the grid of the dialog it opens. */
	static GridView openAlbum(AppCompatActivity activity, GridView albums, int position) throws Exception {
		albums.performItemClick(null, position, position);
		Host.waitFor(() -> true);
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// The album dialog is the fragment most recently added.
		return fragments.get(fragments.size() - 1).getView().findViewById(R.id.gridView1);
	}

	static ConnectivityManager network() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static boolean framed(View item) {
		ImageView image = item.findViewById(R.id.photoThumbnail);
		// Drawables loaded from the same resource share one ConstantState, so this is true only
		// when the background is photo_frame.
		return image.getBackground().getConstantState()
				== image.getContext().getDrawable(R.drawable.photo_frame).getConstantState();
	}

	@Test
	public void signInShowsAlbumsWithCoverNameAndCount() throws Exception {
		PhotoSelectActivityMultiple activity = Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup().get();
		View page = tab(activity);
		assertEquals(View.VISIBLE, page.findViewById(R.id.loginButton).getVisibility());
		GridView grid = signIn(activity);
		assertEquals(View.GONE, page.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Only the first page of 24 of the 26 albums is loaded.
		assertEquals(24, items(grid));
		View album = grid.getAdapter().getView(0, null, grid);
		assertEquals("a00", ((TextView) album.findViewById(R.id.albumname)).getText().toString());
		assertEquals("26", ((TextView) album.findViewById(R.id.photocount)).getText().toString());
		ImageView cover = album.findViewById(R.id.coveralbum);
		Host.waitFor(() -> cover.getDrawable() != null);
		// Position 24 is the footer's first cell; the click opens no dialog.
		grid.performItemClick(null, 24, 24); // the footer's row: no album
		Host.waitFor(() -> true);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aFailedFirstPageOffersTheNoConnectionRetry() throws Exception {
		PhotoSelectActivityMultiple activity = Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup().get();
		View page = tab(activity);
		NetworkInfo online = network().getActiveNetworkInfo();
		// With no active network the app sees itself as offline. The saved info restores the
		// connection later.
		shadowOf(network()).setActiveNetworkInfo(null);
		page.findViewById(R.id.loginButton).performClick(); // signs in, then the albums request fails
		View noConnection = page.findViewById(R.id.noconnectionAvailable);
		Host.waitFor(() -> noConnection.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.spinnercontainer).getVisibility());
		shadowOf(network()).setActiveNetworkInfo(online);
		noConnection.performClick();
		GridView grid = page.findViewById(R.id.gridView1);
		// Waits for the albums and for the no-connection notice to be hidden again.
		Host.waitFor(() -> grid.getAdapter() != null && noConnection.getVisibility() == View.GONE);
		assertEquals(24, items(grid));
	}

	@Test
	public void loadMoreAppendsAlbumsToTheEndAndAFreshTabPagesAgain() throws Exception {
		PhotoSelectActivityMultiple activity = Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup().get();
		GridView grid = signIn(activity);
		View more = loadMore(grid);
		more.performClick();
		// 24 + 2 = 26 once the second page is appended.
		Host.waitFor(() -> items(grid) == 26);
		assertEquals("a25", ((Album) grid.getItemAtPosition(25)).getName());
		// The footer row hides when no more pages remain.
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
		// back on the tab after its view was dropped: the first page again, and it pages on
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
		// The recreated page view starts again from the first page.
		GridView again = tab(activity).findViewById(R.id.gridView1);
		Host.waitFor(() -> again.getAdapter() != null);
		assertEquals(24, items(again));
		View moreAgain = loadMore(again);
		assertEquals(View.VISIBLE, ((View) moreAgain.getParent()).getVisibility());
		moreAgain.performClick();
		Host.waitFor(() -> items(again) == 26);
	}

	@Test
	public void photosDialogPagesAndSelectsLikeTheLocalTab() throws Exception {
		PhotoSelectActivityMultiple activity = Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup().get();
		// Position 0 is a00, the only album with a second page.
		GridView photos = openAlbum(activity, signIn(activity), 0);
		Host.waitFor(() -> photos.getAdapter() != null);
		assertEquals(24, items(photos));
		View photo = photos.getAdapter().getView(3, null, photos);
		photo.findViewById(R.id.photoThumbnail).performClick();
		// The selection map is keyed by the URL's hashCode, so the next asserts look the URL up
		// that way.
		String url = "file://" + new File(root, "a00/p03.png").getAbsolutePath();
		assertTrue(framed(photo));
		// The counter shows the selected count followed by the outof string.
		assertEquals("1" + activity.getString(R.string.outof), ((TextView) activity.findViewById(R.id.update)).getText().toString());
		assertEquals(url, activity.facebookSelection.get(url.hashCode()));
		// The strip's first child holds one thumbnail for each selected photo.
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.hlvCustomList)).getChildAt(0);
		assertEquals(1, strip.getChildCount());

		View more = loadMore(photos);
		NetworkInfo online = network().getActiveNetworkInfo();
		shadowOf(network()).setActiveNetworkInfo(null);
		more.performClick();
		// After the failed page, the button shows again so the page can be asked for once more.
		Host.waitFor(() -> more.getVisibility() == View.VISIBLE); // a failed page can be asked for again
		shadowOf(network()).setActiveNetworkInfo(online);
		more.performClick();
		Host.waitFor(() -> items(photos) == 26);
		assertEquals(View.GONE, ((View) more.getParent()).getVisibility());
		View rebound = photos.getAdapter().getView(3, null, photos);
		// A newly bound view for position 3 still shows the frame, because the selection outlives
		// the rebinding.
		assertTrue(framed(rebound));
		rebound.findViewById(R.id.photoThumbnail).performClick();
		// A second tap deselects the photo: the frame, the map entry and the strip thumbnail are
		// all gone.
		assertTrue(!framed(rebound) && activity.facebookSelection.isEmpty() && strip.getChildCount() == 0);
		assertEquals("0" + activity.getString(R.string.outof), ((TextView) activity.findViewById(R.id.update)).getText().toString());
	}

	@Test
	public void offlineShowsNoConnectionAndATapRetries() throws Exception {
		// With a token set before the activity starts, the tab goes straight to loading. Offline,
		// it shows the no-connection notice instead of the login button.
		AccessToken.setCurrentAccessToken(new AccessToken("100000000000001", "Local User", null));
		ConnectivityManager cm = network();
		shadowOf(cm).setActiveNetworkInfo(null);
		PhotoSelectActivityMultiple activity = Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup().get();
		View page = tab(activity);
		View noConnection = page.findViewById(R.id.noconnectionAvailable);
		assertEquals(View.VISIBLE, noConnection.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.loginButton).getVisibility());
		noConnection.performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.spinnercontainer).getVisibility());
		// Advances the main looper by one second; still offline, the retry fails and the notice
		// shows again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, noConnection.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		noConnection.performClick();
		GridView grid = page.findViewById(R.id.gridView1);
		Host.waitFor(() -> grid.getAdapter() != null);
		assertEquals(24, items(grid));
		assertEquals(View.GONE, noConnection.getVisibility());
	}

	@Test
	public void singlePickerReturnsTheTappedPhotosUrlAfterLoadMore() throws Exception {
		PhotoSelectActivitySingle activity = Robolectric.buildActivity(PhotoSelectActivitySingle.class).setup().get();
		GridView photos = openAlbum(activity, signIn(activity), 0);
		Host.waitFor(() -> photos.getAdapter() != null);
		assertEquals(24, items(photos));
		loadMore(photos).performClick();
		Host.waitFor(() -> items(photos) == 26);
		// Position 25 is p25, which is on the second page.
		photos.getAdapter().getView(25, null, photos).findViewById(R.id.photoThumbnail).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("file://" + new File(root, "a00/p25.png").getAbsolutePath(),
				shadowOf(activity).getResultIntent().getStringExtra("imageurl"));
	}

	@Test
	public void anUnknownAlbumLeavesItsGridUntouched() throws Exception {
		PhotoSelectActivitySingle activity = Robolectric.buildActivity(PhotoSelectActivitySingle.class).setup().get();
		GridView albums = signIn(activity);
		// a01 is deleted after the album list has loaded, so opening it fails.
		for (File f : new File(root, "a01").listFiles()) f.delete();
		new File(root, "a01").delete();
		GridView photos = openAlbum(activity, albums, 1);
		// Waits until no thread whose name starts with "GraphRequest" is alive, so the album
		// request has finished before the assert.
		Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("GraphRequest")));
		// The failed album leaves the dialog's grid without an adapter.
		assertNull(photos.getAdapter());
	}
}
