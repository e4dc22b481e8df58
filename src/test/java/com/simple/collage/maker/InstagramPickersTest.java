/*
 * Drives the Instagram tab of the multi-photo and single-photo pickers against a local
 * InstagramServer that publishes the sample photos; setUp starts it and puts its base URL in the
 * instagram.url system property, and tearDown stops it and clears the property. Sign-in is played
 * the way a browser would do it: the login button's ACTION_VIEW intent is fetched without
 * following redirects, and the 302 Location is delivered back to the paused activity as a new
 * intent. The resulting access token is kept in the collage-print-studio-pref preferences, which
 * token reads and which the single-picker test writes directly to skip the browser step.
 * selectedCount is a static shared by the picker's tabs, so setUp zeroes it before each test.
 */
package com.simple.collage.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.simple.collage.maker.activities.PhotoSelectActivityMultiple;
import com.simple.collage.maker.editor.InstagramFragment;
import com.simple.collage.maker.selectsingle.PhotoSelectActivitySingle;

import instagram.InstagramServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Instagram tab of both pickers: sign-in, the recent photos, selection and the single pick. */
@RunWith(RobolectricTestRunner.class)
public class InstagramPickersTest {
	/**
	 * The same folder is handed to Host.usePhotos and served by the server, so the local tab and
	 * the Instagram tab see the same files; the grids are expected to hold eight of them.
	 */
	static final File PHOTOS = new File(Host.SAMPLES, "photos");
	InstagramServer server;

	@Before
	public void setUp() throws Exception {
		Host.usePhotos(PHOTOS, new File(Host.SAMPLES, "albums"));
		server = new InstagramServer(PHOTOS);
		server.start();
		// Set before any activity is built, so whatever reads instagram.url when the tab starts
		// already sees the local server's address.
		System.setProperty("instagram.url", server.getBaseUrl());
		// The static count carries over between tests, and a leftover value would change the "n/8"
		// text and when a tap is refused.
		PhotoSelectActivityMultiple.selectedCount = 0;
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the property keeps this server's address from reaching later test classes run
		// in the same JVM.
		System.clearProperty("instagram.url");
	}

	/** What a browser does with the authorisation URL: fetch it and read the redirect's Location. */
	static String redirect(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are turned off so that the Location header, which carries the token, is read
		// instead of being fetched.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	static View instagramTab(android.support.v7.app.AppCompatActivity activity) {
		// The pager holds several fragments, so every fragment is checked and the view of the
		// first InstagramFragment is returned.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof InstagramFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no Instagram tab");
	}

	static String token(Context context) {
		// Mode 0 is MODE_PRIVATE; the result is null when no token is stored.
		return context.getSharedPreferences("collage-print-studio-pref", 0).getString("instagram-accessToken", null);
	}

	@Test
	public void signInShowsPhotosAndTheyAreSelected() throws Exception {
		ActivityController<PhotoSelectActivityMultiple> controller =
				Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup();
		PhotoSelectActivityMultiple activity = controller.get();
		View tab = instagramTab(activity);
		View login = tab.findViewById(R.id.loginButton);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The activity is paused and stopped before newIntent and restarted afterwards, which is
		// how Android hands an intent back to a singleTop activity returning from the browser; the
		// redirect Location becomes the intent's data.
		controller.pause().stop();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect(browse.getDataString()))));
		controller.restart().resume();
		final GridView grid = (GridView) tab.findViewById(R.id.gridView1);
		// Eight items means every served photo has been listed, which can only happen after the
		// token was accepted.
		Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		assertEquals(View.GONE, login.getVisibility());
		assertNotNull(token(activity));

		// Laying out gives the grid child views, and the thumbnail and checkbox are taken from
		// them.
		Host.layout(activity);
		// The selection map is keyed by the hashCode of the full-size media URL and stores that
		// URL as its value.
		String url = server.getBaseUrl() + "/media/photo1.png";
		View thumb = grid.getChildAt(0).findViewById(R.id.photoThumbnail);
		CheckBox check = (CheckBox) grid.getChildAt(0).findViewById(R.id.chkImage);
		thumb.performClick();
		assertTrue(check.isChecked());
		assertEquals(url, activity.instagramSelection.get(url.hashCode()));
		assertEquals(1, PhotoSelectActivityMultiple.selectedCount);
		// The counter shows the selected count over the cap of eight, so one selection reads
		// "1/8".
		assertEquals("1/8", ((TextView) activity.findViewById(R.id.update)).getText().toString());
		thumb.performClick();
		assertFalse(check.isChecked());
		assertTrue(activity.instagramSelection.isEmpty());
		assertEquals(0, PhotoSelectActivityMultiple.selectedCount);
		// With the shared count already at the cap, the tap must leave the checkbox clear, the
		// Instagram selection empty and the count at 8.
		PhotoSelectActivityMultiple.selectedCount = 8; // eight chosen in other tabs: no ninth
		thumb.performClick();
		assertFalse(check.isChecked());
		assertTrue(activity.instagramSelection.isEmpty());
		assertEquals(8, PhotoSelectActivityMultiple.selectedCount);
	}

	@Test
	public void singlePickerReturnsTheFullSizeUrl() throws Exception {
		// The authorise request is sent without a browser; the token comes back in the Location's
		// fragment after "access_token=", and that prefix is cut off so that only the token is
		// stored.
		String location = redirect(server.getBaseUrl() + "/oauth/authorize/?client_id=c&redirect_uri=x%3A%2F%2Fy&response_type=token");
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("collage-print-studio-pref", 0).edit()
				.putString("instagram-accessToken", Uri.parse(location).getFragment().substring("access_token=".length())).commit();
		PhotoSelectActivitySingle activity = Robolectric.buildActivity(PhotoSelectActivitySingle.class).setup().get();
		final GridView grid = (GridView) instagramTab(activity).findViewById(R.id.gridView1);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		Host.layout(activity);
		// Tapping position 1, photo2, must finish the single picker with RESULT_OK and that
		// photo's full-size URL in the "imageurl" extra.
		grid.getChildAt(1).findViewById(R.id.photoThumbnail).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(server.getBaseUrl() + "/media/photo2.png", shadowOf(activity).getResultIntent().getStringExtra("imageurl"));
	}

	@Test
	public void refusedTokenLeavesTheLoginButton() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The server is expected to refuse the token "wrong"; the tab must then drop the stored
		// token, so token returns null, and show the login button again.
		context.getSharedPreferences("collage-print-studio-pref", 0).edit().putString("instagram-accessToken", "wrong").commit();
		PhotoSelectActivityMultiple activity = Robolectric.buildActivity(PhotoSelectActivityMultiple.class).setup().get();
		final View login = instagramTab(activity).findViewById(R.id.loginButton);
		Host.waitFor(() -> login.getVisibility() == View.VISIBLE);
		assertNull(token(activity));
	}
}
