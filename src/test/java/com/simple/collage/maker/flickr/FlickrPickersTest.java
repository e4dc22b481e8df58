/*
 * Drives the Flickr tab of both pickers over a photo folder that photos fills with count copies of
 * the sample photos, named p00.png, p01.png and so on, and hands to Host.usePhotos. start builds a
 * picker, taps its fourth tab and waits until the FlickrFragment has a view. signIn taps Log in,
 * takes the browser intent and delivers its data, the OAuth callback, through pause, stop,
 * newIntent, restart and resume. shown reports how many items the grid's own adapter holds, or -1
 * while there is no adapter or the grid is hidden. With 40 photos the tests expect a first page of
 * 31 and a total of 40 after loading more. They also cover a callback without a query, a refused
 * verifier, a changed token secret, an offline start with a saved login, and picking in both
 * pickers.
 */
package com.simple.collage.maker.flickr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simple.collage.maker.Host;
import com.simple.collage.maker.R;
import com.simple.collage.maker.activities.PhotoSelectActivityMultiple;
import com.simple.collage.maker.selectsingle.PhotoSelectActivitySingle;
import com.simple.collage.maker.selectsingle.flickr.FlickrFragment;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Flickr tab of both pickers: OAuth sign-in through the callback, paging, picking. */
@RunWith(RobolectricTestRunner.class)
public class FlickrPickersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void reset() {
		// The selection count is a static shared across pickers and tests, so it is zeroed before
		// each test.
		PhotoSelectActivityMultiple.selectedCount = 0;
	}

	/** The stand-ins over a folder of {@code count} copies of the sample photos. */
	private void photos(int count) throws Exception {
		File dir = tmp.newFolder("photos");
		// listFiles gives no fixed order, so which sample ends up in which pNN file is not known;
		// the tests identify photos only by their new names.
		File[] samples = new File(Host.SAMPLES, "photos").listFiles();
		for (int i = 0; i < count; i++) {
			// i % samples.length cycles through the samples, and %02d keeps the names two digits
			// long, from p00 upwards.
			Files.copy(samples[i % samples.length].toPath(), new File(dir, String.format("p%02d.png", i)).toPath());
		}
		Host.usePhotos(dir, new File(Host.SAMPLES, "albums"));
	}

	/** Starts the picker and taps its Flickr tab (page 3). */
	private <A extends AppCompatActivity> ActivityController<A> start(Class<A> type, Intent intent) throws Exception {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.tabs)).getChildAt(0);
		// Tab index 3 is Flickr. The fragment and its view may appear only after the pager
		// switches, so the method waits for both.
		tabs.getChildAt(3).performClick();
		Host.waitFor(() -> flickr(controller.get()) != null && flickr(controller.get()).getView() != null);
		return controller;
	}

	private static FlickrFragment flickr(AppCompatActivity activity) {
		// Returns null when no FlickrFragment exists yet, which lets start's wait ask again before
		// the fragment is created.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof FlickrFragment) {
				return (FlickrFragment) f;
			}
		}
		return null;
	}

	private static View view(AppCompatActivity activity, int id) {
		return flickr(activity).getView().findViewById(id);
	}

	/** The grid laid out tall enough to hold every item and the footer, as if scrolled through. */
	private static GridViewWithHeaderAndFooter grid(AppCompatActivity activity) {
		GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) view(activity, R.id.gridView1);
		// Exact specs of 1080 by 5000 make the grid create child views for every item and for the
		// footer, so items and the footer's button can be found with getChildAt and findViewById.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 5000);
		return grid;
	}

	private static int shown(AppCompatActivity activity) {
		GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) view(activity, R.id.gridView1);
		// -1 separates "no listing" from a listing that is empty.
		return grid.getOriginalAdapter() == null || grid.getVisibility() != View.VISIBLE ? -1 : grid.getOriginalAdapter().getCount();
	}

	/**
	 * Taps "Log in", follows the authorisation URL (the stand-in's leads straight to the callback,
	 * whose verifier {@code verifier} may replace) and delivers the callback to the activity as
	 * Android does to a singleTop activity that is back on top.
	 */
	private void signIn(ActivityController<? extends AppCompatActivity> controller, String verifier) throws Exception {
		AppCompatActivity activity = controller.get();
		assertEquals(View.VISIBLE, view(activity, R.id.loginButton).getVisibility());
		view(activity, R.id.loginButton).performClick();
		Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Uri callback = browser.getData();
		if (verifier != null) {
			// ".*" matches up to the end of the URI, so any parameters after oauth_verifier are
			// dropped as well; for example "...&oauth_verifier=abc" with "forged" becomes
			// "...&oauth_verifier=forged".
			callback = Uri.parse(callback.toString().replaceFirst("oauth_verifier=.*", "oauth_verifier=" + verifier));
		}
		controller.pause().stop();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, callback));
		controller.restart().resume();
	}

	@Test
	public void signInShowsFirstPageAndSavedLoginShowsItOnNextStart() throws Exception {
		photos(40);
		ActivityController<PhotoSelectActivityMultiple> controller = start(PhotoSelectActivityMultiple.class, null);
		signIn(controller, null);
		// With 40 photos the first page shows 31, and once it is listed the login button must be
		// gone.
		Host.waitFor(() -> shown(controller.get()) == 31);
		assertEquals(View.GONE, view(controller.get(), R.id.loginButton).getVisibility());
		controller.pause().stop().destroy();

		// A new picker built after the first is destroyed must list the page without signing in
		// again, because the login was saved.
		PhotoSelectActivityMultiple next = start(PhotoSelectActivityMultiple.class, null).get();
		Host.waitFor(() -> shown(next) == 31);
		assertEquals(View.GONE, view(next, R.id.loginButton).getVisibility());
	}

	@Test
	public void loadMoreAppendsNextPage() throws Exception {
		photos(40);
		ActivityController<PhotoSelectActivityMultiple> controller = start(PhotoSelectActivityMultiple.class, null);
		signIn(controller, null);
		Host.waitFor(() -> shown(controller.get()) == 31);
		// The load-more button is found in the footer of the tall grid. After the click the grid
		// holds all 40 items, and the button stays visible.
		View more = grid(controller.get()).findViewById(R.id.footerbutton);
		more.performClick();
		Host.waitFor(() -> shown(controller.get()) == 40);
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void declinedCallbackAndFailedPagesLeaveAWayToAskAgain() throws Exception {
		photos(40);
		ActivityController<PhotoSelectActivityMultiple> controller = start(PhotoSelectActivityMultiple.class, null);
		PhotoSelectActivityMultiple activity = controller.get();
		controller.pause().stop();
		// A callback with no query is declined. The next signIn still finds the login button
		// visible, which shows that sign-in remains available.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("collage-print-studio-oauth://oauth"))); // no query
		controller.restart().resume();
		signIn(controller, null);
		Host.waitFor(() -> shown(activity) == 31);
		SharedPreferences saved = activity.getSharedPreferences("collage-print-studio-pref", 0);
		String secret = saved.getString("collage-print-studio-tokenSecret", null);
		// Replacing the saved token secret with "revoked" makes the next page request fail, and
		// the footer button must come back.
		saved.edit().putString("collage-print-studio-tokenSecret", "revoked").commit();
		View more = grid(activity).findViewById(R.id.footerbutton);
		more.performClick();
		Host.waitFor(() -> more.getVisibility() == View.VISIBLE);
		// With the real secret restored, a second tap must load page 2 and bring the total to 40,
		// so the failed request did not advance the page.
		saved.edit().putString("collage-print-studio-tokenSecret", secret).commit();
		more.performClick();
		Host.waitFor(() -> shown(activity) == 40); // page 2, not the one after it
		// refresh starts over from the first page, so the grid goes back to 31 items.
		flickr(activity).refresh(); // as the no-connection view's tap does
		Host.waitFor(() -> shown(activity) == 31);
		// With the secret revoked, a refresh must end at the login button with the spinner hidden.
		saved.edit().putString("collage-print-studio-tokenSecret", "revoked").commit();
		flickr(activity).refresh();
		Host.waitFor(() -> view(activity, R.id.loginButton).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(activity, R.id.spinnercontainer).getVisibility());
	}

	@Test
	public void refusedVerifierEndsInFailedToastAndLoginButton() throws Exception {
		photos(3);
		ActivityController<PhotoSelectActivityMultiple> controller = start(PhotoSelectActivityMultiple.class, null);
		signIn(controller, "forged");
		// The verifier "forged" is expected to be refused: the toast says "Authorization failed",
		// the login button stays visible and no listing is shown.
		Host.waitFor(() -> "Authorization failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, view(controller.get(), R.id.loginButton).getVisibility());
		assertEquals(-1, shown(controller.get()));
	}

	@Test
	public void offlineWithSavedLoginShowsNoConnection() throws Exception {
		photos(3);
		ActivityController<PhotoSelectActivityMultiple> controller = start(PhotoSelectActivityMultiple.class, null);
		signIn(controller, null);
		Host.waitFor(() -> shown(controller.get()) == 3);
		controller.pause().stop().destroy();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the next picker start without a connection.
		shadowOf(cm).setActiveNetworkInfo(null);

		PhotoSelectActivityMultiple next = start(PhotoSelectActivityMultiple.class, null).get();
		// The spinner shows first; after one second of looper time the no-connection view must be
		// showing, and the login button stays hidden because a login is saved.
		assertEquals(View.VISIBLE, view(next, R.id.spinnercontainer).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, view(next, R.id.noconnectionAvailable).getVisibility());
		assertEquals(View.GONE, view(next, R.id.loginButton).getVisibility());
	}

	@Test
	public void multiPickerSelectsAndDeselectsAPhoto() throws Exception {
		photos(3);
		ActivityController<PhotoSelectActivityMultiple> controller = start(PhotoSelectActivityMultiple.class, null);
		PhotoSelectActivityMultiple activity = controller.get();
		signIn(controller, null);
		Host.waitFor(() -> shown(activity) == 3);
		GridViewWithHeaderAndFooter grid = grid(activity);
		View photo = grid.getChildAt(1).findViewById(R.id.photoThumbnail);
		String url = "file://" + new File(tmp.getRoot(), "photos/p01.png").getAbsolutePath();
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.hlvCustomList)).getChildAt(0);
		TextView count = (TextView) activity.findViewById(R.id.update);

		photo.performClick();
		// The thumbnail background switches between the photo_frame and photo_unframe resources as
		// it is selected and deselected.
		assertEquals(R.drawable.photo_frame, shadowOf(photo.getBackground()).getCreatedFromResId());
		assertEquals("1/8", count.getText().toString());
		assertEquals(1, strip.getChildCount());
		assertTrue(activity.getFlickrSelection().contains(url));
		photo.performClick();
		assertEquals(R.drawable.photo_unframe, shadowOf(photo.getBackground()).getCreatedFromResId());
		assertEquals("0/8", count.getText().toString());
		assertEquals(0, strip.getChildCount());
		assertTrue(activity.getFlickrSelection().isEmpty());
	}

	@Test
	public void singlePickerReturnsTheTappedPhotosLargeUrl() throws Exception {
		photos(3);
		// The single picker is opened with an explicit intent aimed at its own class, like the one
		// the editor sends.
		Intent fromEditor = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectActivitySingle.class);
		ActivityController<PhotoSelectActivitySingle> controller = start(PhotoSelectActivitySingle.class, fromEditor);
		PhotoSelectActivitySingle activity = controller.get();
		signIn(controller, null);
		Host.waitFor(() -> shown(activity) == 3);
		GridViewWithHeaderAndFooter grid = grid(activity);
		grid.getChildAt(2).findViewById(R.id.photoThumbnail).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("file://" + new File(tmp.getRoot(), "photos/p02.png").getAbsolutePath(),
				shadowOf(activity).getResultIntent().getStringExtra("imageurl"));
	}
}
