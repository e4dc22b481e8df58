/*
 * Hosts a four-tab image picker that returns a single choice to whichever activity started it.
 * onCreate inflates the layout and installs a tab provider that draws one icon per position.
 * setupPager then builds the local, Instagram, Facebook and Flickr fragments in that order and
 * binds them to the pager and the tab strip. Fragments close the activity themselves when a
 * picture is chosen. onActivityResult either relays a part URI back up with code 95 or hands other
 * results to the attached fragments.
 */
package com.simple.collage.maker.selectsingle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.simple.collage.maker.R;
import com.simple.collage.maker.selectsingle.flickr.FacebookFragment;
import com.simple.collage.maker.selectsingle.flickr.FlickrFragment;
import com.simple.collage.maker.selectsingle.flickr.InstagramFragment;
import com.simple.collage.maker.selectsingle.fragments.LocalFragment;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectActivitySingle extends AppCompatActivity {

	ViewPager pager;
	SmartTabLayout tabLayout;

	/**
	 * Serves a fixed, caller-built fragment list: page n is simply element n, so the list order
	 * decides both the page order and which icon each tab gets.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}

	/**
	 * The add order here must match the cases in the tab provider: 0 local, 1 Instagram, 2
	 * Facebook, 3 Flickr. Adding a fifth fragment without a new case makes createTabView throw
	 * IllegalStateException for position 4.
	 */
	public void setupPager() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		Fragment localFragment = new LocalFragment();
		fragments.add(localFragment);

		Fragment instagramFragment = new InstagramFragment();
		fragments.add(instagramFragment);
		
		Fragment fbFragment = new FacebookFragment();
		fragments.add(fbFragment);

		FlickrFragment flickr = new FlickrFragment();
		fragments.add(flickr);

		TabPagerAdapter adapter = new TabPagerAdapter(
				getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// The tab strip is bound last, so the adapter already holds all four pages when the strip
		// creates its tabs.
		tabLayout.setViewPager(pager);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result code 95 carries a part URI that is passed straight back to the caller
		if (resultCode == 95) {
			// This branch reads data without a null check, so any caller that returns 95 must
			// attach an Intent.
			String partURI = data.getStringExtra("partURI");
			Intent result = new Intent();
			result.putExtra("partURI", partURI);
			setResult(95, result);
			finish();
		} else {
			// Other results go to every fragment the support manager currently holds, and only
			// when an Intent came back; a null data skips every fragment.
			List<Fragment> fraglist = getSupportFragmentManager()
					.getFragments();
			for (Fragment fragment : fraglist) {
				if (data != null)
					fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The fade runs after super, matching the fade used when the toolbar home button closes
		// the screen.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_single);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.left);
		setSupportActionBar(toolbar);

		pager = (ViewPager) findViewById(R.id.pager);
		tabLayout = (SmartTabLayout) findViewById(R.id.tabs);

		// The provider is set before setupPager runs, so it is in place when setViewPager builds
		// the tabs. Each tab is an ImageView inflated from custom_tab_icon1, with its icon chosen
		// by position.
		tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
			@Override
			public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
				ImageView icon = (ImageView) getLayoutInflater().inflate(
						R.layout.custom_tab_icon1, container, false);
				switch (position) {
				case 0:
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.local_icon));
					break;
				case 1:
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.instagram_icon));
					break;
				case 2:
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.facebook));
					break;
				case 3:
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.flickr));
					break;
				default:
					throw new IllegalStateException("Invalid position: "
							+ position);
				}

				return icon;
			}
		});

		setupPager();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.multipel_select_menu, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces the stored Intent so later getIntent calls see it; the pager and fragments
		// are not rebuilt.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		switch (id) {

		// The navigation icon set on the toolbar in onCreate arrives as android.R.id.home and
		// closes the picker without calling setResult.
		case android.R.id.home:
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
