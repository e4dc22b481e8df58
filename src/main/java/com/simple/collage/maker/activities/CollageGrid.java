package com.simple.collage.maker.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.simple.collage.maker.R;
import com.simple.collage.maker.adapters.ImageChoiceAdapter;
import com.simple.collage.maker.editor.CollageEditorFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the collage editor for the photos in "imageurls", in a layout that holds that many photos,
 * with an options panel for another such layout, the background colour and the border. It keeps
 * the bitmaps that the crop dialog hands back, and on leaving hands back the cells' URLs and the
 * layout.
 */
public class CollageGrid extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The layouts for 4 to 8 photos, at index count - 4, and the pictures that stand for them.
	 */
	static final int[][] LAYOUTS = {
			{R.layout.collage4a, R.layout.collage4b}, {R.layout.collage5a, R.layout.collage5b},
			{R.layout.collage6a, R.layout.collage6b}, {R.layout.collage7a, R.layout.collage7b},
			{R.layout.collage8a, R.layout.collage8b}};
	/**
	 * Must stay in step with LAYOUTS: the row is picked by count - 4, and position i in the choice
	 * grid is column i of both.
	 */
	static final int[][] PICTURES = {
			{R.drawable.layout4a, R.drawable.layout4b}, {R.drawable.layout5a, R.drawable.layout5b},
			{R.drawable.layout6a, R.drawable.layout6b}, {R.drawable.layout7a, R.drawable.layout7b},
			{R.drawable.layout8a, R.drawable.layout8b}};
	/**
	 * Cell ids in order; finish reads the first imageUrls.size() of them, so it can hold at most 8
	 * photos.
	 */
	static final int[] CELLS = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4,
			R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8};
	ArrayList<String> imageUrls;
	int layoutIndex, layoutId;
	CollageEditorFragment editor;
	ImageChoiceAdapter choiceAdapter;
	View options;
	/**
	 * Keyed by URL; a later bitmap for the same URL replaces the earlier one. Nothing here ever
	 * removes an entry.
	 */
	HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	public void cacheBitmap(String url, Bitmap bitmap) {
		bitmapCache.put(url, bitmap);
	}

	public Bitmap getCachedBitmap(String url) {
		return bitmapCache.get(url);
	}

	public void showOptions() {
		options.setVisibility(View.VISIBLE);
	}

	public void hideOptions() {
		options.setVisibility(View.GONE);
	}

	/**
	 * Creates the editor anew over the chosen layout of this many photos.
	 */
	void showLayout(int index) {
		layoutIndex = index;
		// imageUrls.size() must be 4 to 8. For example, 6 photos at index 1 give collage6b; 3 or 9
		// photos fall outside LAYOUTS and throw ArrayIndexOutOfBoundsException.
		layoutId = LAYOUTS[imageUrls.size() - 4][index];
		choiceAdapter.setSelectedIndex(index);
		choiceAdapter.notifyDataSetChanged();
		Bundle args = new Bundle();
		args.putInt("layoutType", imageUrls.size());
		args.putStringArrayList("imageurls", imageUrls);
		args.putInt("layoutID", layoutId);
		editor = new CollageEditorFragment();
		editor.setArguments(args);
		// replace removes any earlier editor from R.id.container, so only the newest one is shown.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, editor).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collage_grid);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.left);
		setSupportActionBar(toolbar);
		imageUrls = getIntent().getStringArrayListExtra("imageurls");
		options = findViewById(R.id.options);
		// The same rule of 4 to 8 photos applies here, since the row of PICTURES is picked by size
		// - 4.
		choiceAdapter = new ImageChoiceAdapter(this, PICTURES[imageUrls.size() - 4]);
		GridView choices = (GridView) findViewById(R.id.layoutchoices);
		choices.setAdapter(choiceAdapter);
		choices.setOnItemClickListener(this);
		findViewById(R.id.backgroundcolor).setOnClickListener(this);
		findViewById(R.id.border).setOnClickListener(this);
		// Layout 0 is shown first. After that, onItemClick ignores taps on the layout that is
		// already shown.
		showLayout(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on the layout already shown does nothing, instead of creating the editor anew.
		if (position != layoutIndex) {
			showLayout(position);
		}
	}

	@Override
	public void onClick(View v) {
		// Only these two views register this listener, so any view other than backgroundcolor is
		// the border button.
		if (v.getId() == R.id.backgroundcolor) {
			editor.showColorPicker();
		} else {
			editor.showBorderPicker();
		}
	}

	/**
	 * Each new editor inflates the menu afresh, so the settings item's check mark is set from the
	 * options panel, which stays open across a change of layout.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem settings = menu.findItem(R.id.collage_settings);
		if (settings != null) {
			settings.setChecked(options.getVisibility() == View.VISIBLE);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The finish override below sets the result, so leaving by the toolbar's back arrow
			// also hands back the cells.
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hands back the URLs of the filled cells under the extra that "partURI" names, and the layout.
	 */
	@Override
	public void finish() {
		ArrayList<String> cellUrls = new ArrayList<String>();
		for (int i = 0; i < imageUrls.size(); i++) {
			View cell = findViewById(CELLS[i]);
			// Missing cells and cells tagged "zero" are skipped. The list can therefore be shorter
			// than imageUrls: 5 photos with one empty cell give 4 URLs.
			if (cell != null && !"zero".equals(cell.getTag())) {
				cellUrls.add(String.valueOf(cell.getContentDescription()));
			}
		}
		Intent data = new Intent();
		// The caller finds the list by reading this extra first, which gives the name of the extra
		// that holds it.
		data.putExtra("partURI", "imageurls");
		data.putStringArrayListExtra("imageurls", cellUrls);
		data.putExtra("layoutID", layoutId);
		// RESULT_OK is set on every finish, including finishes through the back arrow.
		setResult(RESULT_OK, data);
		super.finish();
	}
}
