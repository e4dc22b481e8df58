/*
 * Exercises the collage editor opened by Host.openCollage with four or five photos, rendering with
 * Robolectric's native graphics so that bitmap pixels can be compared. Each cell is an ImageView
 * whose id is taken from CollageGrid.CELLS and whose content description is the URL of the photo
 * it shows; cell, bitmap and assertShows read these back. Cell actions go through pick, which taps
 * a filled cell, fires the chosen item of its popup menu and drains the main looper, while the
 * options panel goes through toggleSettings and chooseLayout. The tests cover layout switching and
 * the result intent, flips and rotations checked pixel by pixel, delete and change image through
 * the single picker, crop followed by a drag-and-drop swap, and the colour and border kept in the
 * collagesettings preferences.
 */
package com.simple.collage.maker.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;
import com.simple.collage.maker.Host;
import com.simple.collage.maker.R;
import com.simple.collage.maker.selectsingle.PhotoSelectActivitySingle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BiFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The collage screen, its options and the cells' actions, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageGridTest {
	/**
	 * Each test assigns it from Host.openCollage, and the helper methods read it.
	 */
	CollageGrid collage;

	ImageView cell(int i) {
		return (ImageView) collage.findViewById(CollageGrid.CELLS[i]);
	}

	static Bitmap bitmap(ImageView cell) {
		return ((BitmapDrawable) cell.getDrawable()).getBitmap();
	}

	/** A pixel of the photo at url, and where centre-cropping to 600x600 puts it (give or take). */
	static void assertShows(String url, ImageView cell) {
		assertEquals(url, cell.getContentDescription());
		// The pixel at (180,140) of the source file is compared with the pixel at (350,350) of the
		// cell's bitmap. The sum of the absolute channel differences must stay under 8, so a
		// difference of 3, 2 and 2 passes while 4, 4 and 0 fails, which allows for resampling.
		int a = BitmapFactory.decodeFile(Uri.parse(url).getPath()).getPixel(180, 140), b = bitmap(cell).getPixel(350, 350);
		assertTrue(Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 8);
	}

	/** Taps a filled cell and picks the item of its popup menu. */
	void pick(ImageView cell, int item) {
		cell.performClick();
		// The latest popup is the one this tap just opened. Its listener is called directly with
		// the item found by id, and the looper is then drained so that the posted work has run
		// before the caller asserts anything.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		shadowOf(getMainLooper()).idle();
	}

	void toggleSettings() {
		((Toolbar) collage.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.collage_settings, 0);
	}

	/** Picks a layout among the options and waits until the new editor shows the collage. */
	void chooseLayout(int position) throws Exception {
		GridView choices = (GridView) collage.findViewById(R.id.layoutchoices);
		// The position is passed as both the item position and its id.
		choices.performItemClick(choices.getChildAt(position), position, position);
		shadowOf(getMainLooper()).idle();
		// Each check first advances the main looper by 50 ms so that delayed posts run. The wait
		// ends once R.id.layout is visible again, and the layout call that follows gives the new
		// cells their sizes.
		Host.waitFor(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			return collage.findViewById(R.id.layout).getVisibility() == View.VISIBLE;
		});
		Host.layout(collage);
	}

	@Test
	public void collageShowsEveryPhotoAndTheOptionsOfferTheOtherLayout() throws Exception {
		collage = Host.openCollage(5);
		ArrayList<String> urls = collage.getIntent().getStringArrayListExtra("imageurls");
		for (int i = 0; i < 5; i++) {
			assertShows(urls.get(i), cell(i));
		}
		View options = collage.findViewById(R.id.options);
		toggleSettings();
		assertEquals(View.VISIBLE, options.getVisibility());
		Host.layout(collage);
		chooseLayout(1);
		GridView choices = (GridView) collage.findViewById(R.id.layoutchoices);
		// With five photos only two layouts are offered. The chosen one, at position 1, is marked
		// with a BitmapDrawable background while the other keeps a transparent ColorDrawable.
		assertEquals(2, choices.getCount());
		assertTrue(choices.getChildAt(1).findViewById(R.id.imageView1).getBackground() instanceof BitmapDrawable);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) choices.getChildAt(0).findViewById(R.id.imageView1).getBackground()).getColor());
		for (int i = 0; i < 5; i++) {
			assertShows(urls.get(i), cell(i));
		}
		toggleSettings();
		assertEquals(View.GONE, options.getVisibility());

		// Finishing returns RESULT_OK. The "partURI" extra names the extra that holds the URL
		// list, so the list is looked up through that name, and layoutID is collage5b, the layout
		// chosen at position 1.
		collage.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(collage).getResultCode());
		Intent result = shadowOf(collage).getResultIntent();
		assertEquals(urls, result.getStringArrayListExtra(result.getStringExtra("partURI")));
		assertEquals(R.layout.collage5b, result.getIntExtra("layoutID", 0));
	}

	@Test
	public void flipAndRotateTurnTheCellsBitmap() throws Exception {
		collage = Host.openCollage(4);
		ImageView cell = cell(0);
		// The cell bitmaps are 600x600, so a horizontal flip sends x to 599 - x; for example, the
		// new pixel at (5, 64) must equal the old one at (594, 64).
		assertTurns(cell, R.id.flip_horizontal, (x, y) -> new Point(599 - x, y));
		assertTurns(cell, R.id.flip_vertical, (x, y) -> new Point(x, 599 - y));
		// the code turns rotate +90 by -90 degrees (counterclockwise on screen), rotate -90 by +90
		assertTurns(cell, R.id.rotateplus, (x, y) -> new Point(599 - y, x));
		// For example, after rotate plus the pixel at (5, 64) must equal the old pixel at (535,
		// 5). Each turn is compared with the bitmap left by the turn before it, so the four checks
		// chain.
		assertTurns(cell, R.id.rotateminus, (x, y) -> new Point(y, 599 - x));
	}

	/** Picks the item; each pixel of the cell's new bitmap is the old one at the point from gives. */
	void assertTurns(ImageView cell, int item, BiFunction<Integer, Integer, Point> from) {
		Bitmap before = bitmap(cell);
		pick(cell, item);
		Bitmap after = bitmap(cell);
		// Samples an 11 by 11 grid at 5, 64, up to 595, so every mapped point stays within 0 to
		// 599.
		for (int x = 5; x < 600; x += 59) {
			for (int y = 5; y < 600; y += 59) {
				Point p = from.apply(x, y);
				assertEquals(before.getPixel(p.x, p.y), after.getPixel(x, y));
			}
		}
	}

	@Test
	public void deleteEmptiesTheCellAndChangeImageTakesTheSinglePickersPhoto() throws Exception {
		collage = Host.openCollage(4);
		ImageView deleted = cell(1);
		// Delete asks for confirmation first; only after the positive button does the cell get the
		// "zero" tag and lose its bitmap.
		pick(deleted, R.id.delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("zero", deleted.getTag());
		// The drawable is still a BitmapDrawable, since the cast in bitmap succeeds, but it holds
		// no bitmap.
		assertNull(bitmap(deleted));
		// An emptied cell opens no popup; a tap on it starts the single picker for a result
		// instead.
		deleted.performClick();
		assertEquals(PhotoSelectActivitySingle.class.getName(),
				shadowOf(collage).getNextStartedActivityForResult().intent.getComponent().getClassName());

		ImageView changed = cell(2);
		Bitmap before = bitmap(changed);
		pick(changed, R.id.change_image);
		IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
		// The picker is built from the very intent the editor started, so it receives the same
		// extras.
		PhotoSelectActivitySingle single = Robolectric.buildActivity(PhotoSelectActivitySingle.class, started.intent).setup().get();
		GridView grid = (GridView) single.findViewById(R.id.gridView1);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		Host.layout(single);
		grid.getChildAt(7).findViewById(R.id.photoThumbnail).performClick();
		String url = "file://" + grid.getAdapter().getItem(7);
		assertEquals(url, shadowOf(single).getResultIntent().getStringExtra("imageurl"));
		// The picker's result is passed back to the editor as its activity result. The wait then
		// runs until the cell holds a different bitmap object, because the new photo loads in the
		// background.
		shadowOf(collage).receiveResult(started.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
		Host.waitFor(() -> bitmap(changed) != before);
		assertShows(url, changed);
	}

	@Test
	public void cropShowsTheCroppedBitmapAndADropSwapsTheCells() throws Exception {
		collage = Host.openCollage(4);
		ImageView dragged = cell(0), target = cell(1);
		ArrayList<String> urls = collage.getIntent().getStringArrayListExtra("imageurls");
		pick(dragged, R.id.crop);
		Dialog crop = ShadowDialog.getLatestDialog();
		// The cropper library's image view must have a drawable before the dialog is laid out, so
		// that the crop area has something to size against.
		Host.waitFor(() -> ((ImageView) crop.findViewById(com.edmodo.cropper.R.id.ImageView_image)).getDrawable() != null);
		Host.layout(crop.getWindow().getDecorView());
		crop.findViewById(R.id.button).performClick();
		// The cropped bitmap replaces the cache entry for the photo's URL, and it is the very
		// object the cell shows.
		Bitmap cropped = collage.getCachedBitmap(urls.get(0));
		assertSame(cropped, bitmap(dragged));
		assertFalse(crop.isShowing());
		// Width plus height under 1000, compared with 1200 for a 600x600 cell, shows that the crop
		// produced a smaller bitmap.
		assertTrue(cropped.getWidth() + cropped.getHeight() < 1000);

		Bitmap other = bitmap(target);
		// DragEvent.obtain is hidden API, so it is reached by reflection with this
		// twelve-parameter signature. The dragged cell is passed as the local state, which is how
		// the drop target learns which cell to swap with.
		DragEvent drop = (DragEvent) DragEvent.class.getMethod("obtain", int.class, float.class, float.class,
				float.class, float.class, int.class, Object.class, android.content.ClipDescription.class,
				android.content.ClipData.class, SurfaceControl.class,
				com.android.internal.view.IDragAndDropPermissions.class, boolean.class)
				.invoke(null, DragEvent.ACTION_DROP, 0f, 0f, 0f, 0f, 0, dragged, null, null, null, null, false);
		// A drop on the target swaps the bitmaps of the two cells.
		target.dispatchDragEvent(drop);
		assertSame(cropped, bitmap(target));
		assertSame(other, bitmap(dragged));
		// the small cropped bitmap is tinted red; the 600x600 one is left as it is
		assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.LIGHTEN), target.getColorFilter());
		assertEquals(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.LIGHTEN), dragged.getColorFilter());
		collage.finish();
		// The swap also reorders the returned imageurls: the first two URLs change places and the
		// rest stay where they were.
		assertEquals(Arrays.asList(urls.get(1), urls.get(0), urls.get(2), urls.get(3)),
				shadowOf(collage).getResultIntent().getStringArrayListExtra("imageurls"));
	}

	@Test
	public void colourAndBorderAreKeptForTheNextEditor() throws Exception {
		collage = Host.openCollage(4);
		SharedPreferences prefs = collage.getSharedPreferences("collagesettings", 0);
		toggleSettings();
		Host.layout(collage);
		collage.findViewById(R.id.backgroundcolor).performClick();
		LobsterShadeSlider shade = (LobsterShadeSlider) ShadowDialog.getLatestDialog().findViewById(R.id.shadeslider);
		// Moving the slider to whichever of positions 0 and 1 it is not at guarantees a change,
		// and the colour stored in "currentColor" must then differ from the WHITE default.
		shade.setShadePosition(shade.getShadePosition() == 0 ? 1 : 0);
		int colour = prefs.getInt("currentColor", Color.WHITE);
		assertNotEquals(Color.WHITE, colour);
		collage.findViewById(R.id.border).performClick();
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.mSeekBar)).setProgress(20);
		// The seek bar's progress of 20 is stored under "borders".
		assertEquals(20, prefs.getInt("borders", 0));
		// Round 0 checks the current editor. chooseLayout(1) then opens a new editor, and round 1
		// checks that it kept the same background colour and 20 px margins on all four sides of
		// every cell.
		for (int round = 0; round < 2; round++) {
			assertEquals(colour, ((ColorDrawable) collage.findViewById(R.id.layout).getBackground()).getColor());
			for (int i = 0; i < 4; i++) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) cell(i).getLayoutParams();
				assertEquals(Arrays.asList(20, 20, 20, 20), Arrays.asList(margins.leftMargin,
						margins.topMargin, margins.rightMargin, margins.bottomMargin));
			}
			chooseLayout(1);
		}
	}
}
