/*
 * Hosts four photo-source tabs (local gallery, Instagram, Facebook, Flickr) and collects the
 * photos the user picks from them. The source fragments record picks in one int-keyed map per
 * source and add urls to a flat list shown in a horizontal strip. The select button merges all
 * four maps, requires at least four photos, loads an interstitial ad and starts CollageGrid with
 * request code 95. When CollageGrid returns OK, its partURI, url list and layoutID are copied into
 * this activity's own result and it finishes. A static counter and a private preferences file
 * keyed by the same ints track selection state; onDestroy and "clear all" reset both.
 */
package com.simple.collage.maker.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.simple.collage.maker.R;
import com.simple.collage.maker.adapters.SelectedPhotoAdapter;
import com.simple.collage.maker.editor.FlickrFragment;
import com.simple.collage.maker.editor.FacebookAlbumsFragment;
import com.simple.collage.maker.editor.InstagramFragment;
import com.simple.collage.maker.editor.LocalGalleryFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class PhotoSelectActivityMultiple extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance; deselectPhoto decrements it, and it is reset to
	 * zero only in onDestroy and "clear all".
	 */
	public static int selectedCount=0;
    Button selectButton;
	ViewPager viewPager;
	SmartTabLayout tabLayout;
	ArrayList<String> imageUrls;
	SelectedPhotoAdapter selectedAdapter;
	TextView countText;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private InterstitialAd interstitialAd;
	private HorizontalListView selectedList;
	/**
	 * Each source map is keyed by an int chosen by the fragments; String.valueOf of that int is
	 * also the key removed from the preferences file whenever a selection is removed.
	 */
	public HashMap<Integer,String> facebookSelection=new HashMap<Integer,String>();
	public HashMap<Integer,String> instagramSelection=new HashMap<Integer,String>();
	public HashMap<Integer,String> flickrSelection=new HashMap<Integer,String>();
	public HashMap<Integer,String> localSelection=new HashMap<Integer,String>();
	LocalGalleryFragment localGalleryFragment = new LocalGalleryFragment();
	 FacebookAlbumsFragment facebookAlbumsFragment = new FacebookAlbumsFragment();
	InstagramFragment instagramFragment = new InstagramFragment();
	FlickrFragment flickrFragment = new FlickrFragment();
	/**
	 * The adapter is built on this same list, so each change here needs notifyDataSetChanged;
	 * remove(url) drops only the first matching entry.
	 */
	ArrayList<String>selectedPhotos=new ArrayList<String>();
    /**
     * The order of the fragments must match the tab icons set in onCreate: 0 local, 1 Instagram, 2
     * Facebook, 3 Flickr.
     */
    public void setupViewPager(){
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(localGalleryFragment);
		fragments.add(instagramFragment);
		fragments.add(facebookAlbumsFragment);
		fragments.add(flickrFragment);
		viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(),fragments));
		tabLayout.setViewPager(viewPager);
	}
	public void removeFacebookSelection(int key){
		facebookSelection.remove(key);
		editor.remove(String.valueOf(key));
		editor.commit();
	}
	public void addFacebookSelection(int key,String url){
		facebookSelection.put(key,url);
	}
	public void addSelectedPhoto(String url){
		selectedPhotos.add(url);
		selectedAdapter.notifyDataSetChanged();
		// Posted so the strip scrolls to the new last item only after it has handled the data
		// change.
		selectedList.post(new Runnable() {
			public void run() {
				selectedList.setSelection(selectedAdapter.getCount() - 1);
			}
		});
	}
	/**
	 * The key is removed from all four source maps and from preferences, whichever source it came
	 * from; the local, Instagram and Flickr fragments are refreshed, Facebook is not.
	 */
	public void deselectPhoto(String url,int key) {
		selectedPhotos.remove(url);
		selectedAdapter.notifyDataSetChanged();
		selectedCount--;
		// The label is the count followed by the outof string, e.g. 3 becomes "3" plus that text.
		countText.setText(selectedCount + getResources().getString(R.string.outof));
		removeFacebookSelection(key);
		removeInstagramSelection(key);
		removeLocalSelection(key);
		removeFlickrSelection(key);
	}
    /**
     * removeAll drops every occurrence of each url, not only the first.
     */
    public void removeSelectedPhotos(ArrayList<String> urls){
		selectedPhotos.removeAll(urls);
		selectedAdapter.notifyDataSetChanged();
	}
    /**
     * Only three fragments are refreshed; the Facebook fragment has no refresh call here.
     */
    public void refreshFragments(){
		localGalleryFragment.refreshGrid();
		instagramFragment.refreshSelection();
		flickrFragment.refreshSelection();
	}
	public void removeFlickrSelection(int key){
		flickrSelection.remove(key);
		editor.remove(String.valueOf(key));
		editor.commit();
		flickrFragment.refreshSelection();

	}
    public void addFlickrSelection(int key,String url){
		flickrSelection.put(key,url);
	}
	public void removeSelectedPhoto(String url) {
		selectedPhotos.remove(url);
		selectedAdapter.notifyDataSetChanged();
	}
    public void clearFacebookSelection() {
		facebookSelection.clear();
	}
	public void removeInstagramSelection(int key){
		instagramSelection.remove(key);
		editor.remove(String.valueOf(key));
		editor.commit();
		instagramFragment.refreshSelection();
	}
	public void addInstagramSelection(int key,String url){
		instagramSelection.put(key,url);
	}
    /**
     * values() is a live view of the HashMap, so a later clear empties it, and its iteration order
     * is not the insertion order.
     */
    public Collection<String> getFacebookSelection(){
		return  facebookSelection.values();
	}
	public void removeLocalSelection(int key){
		localSelection.remove(key);
		editor.remove(String.valueOf(key));
		editor.commit();
		localGalleryFragment.refreshGrid();
	}
	public void addLocalSelection(int key,String url){
		localSelection.put(key,url);
	}
    public void clearFlickrSelection(){
		flickrSelection.clear();
	}
    public Collection<String> getFlickrSelection(){
		return flickrSelection.values();
	}
    public void clearInstagramSelection(){
		instagramSelection.clear();
	}
	public Collection<String> getInstagramSelection() {
		return  instagramSelection.values();
	}
	public void clearLocalSelection(){
		localSelection.clear();
	}
	public Collection<String> getLocalSelection(){
		return  localSelection.values();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 95 is the request code used to launch CollageGrid in onClick.
		if(requestCode==95) {
			if(resultCode == RESULT_OK){
				if(intent!=null){
					String partURI=intent.getStringExtra("partURI");
					// The partURI string is itself the extra key under which the url list is
					// stored, so it is forwarded unchanged and the list is put under the same key.
					ArrayList<String> allUrls=intent.getStringArrayListExtra(partURI);
					Intent i= new Intent();
					i.putExtra("partURI",partURI);
					i.putExtra(partURI,allUrls);
					// layoutID falls back to 0 when CollageGrid did not set it.
					i.putExtra("layoutID",intent.getIntExtra("layoutID",0));
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
		else{
			// Any other request code is passed to every fragment in the manager, but only when an
			// intent came back.
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			for (Fragment fragment : fragments) {
				if(intent!=null)
					fragment.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		// Only the select button is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.selectPhoto:
			// Cleared first so repeated presses don't append duplicates; urls are added local,
			// Instagram, Facebook, then Flickr.
			imageUrls.clear();
			Collection<String> selectedLocalImages = getLocalSelection();
			Collection<String> selectedInstaImages = getInstagramSelection();
			Collection<String> selectedFbImages = getFacebookSelection();
			Collection<String> selectedFlickrImages = getFlickrSelection();
			if(selectedLocalImages!=null){
				for(String s:selectedLocalImages){
					imageUrls.add(s);
				}		
			}
			if(selectedInstaImages!=null){
				for(String s:selectedInstaImages){
					imageUrls.add(s);
				}	
			}
			if(selectedFbImages!=null){
				for(String s:selectedFbImages){
					imageUrls.add(s);
				}	
			}
			if(selectedFlickrImages!=null){
				for(String s:selectedFlickrImages){
					imageUrls.add(s);
				}	
			}
			// For example, 2 local and 1 Flickr photo give a size of 3, which shows the toast and
			// stops; 4 or more go on to launch.
			if(imageUrls.size() < 4){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseselectmore), Toast.LENGTH_SHORT).show();
				break;
			}
			// A new ad is made on each press; it is shown as soon as it loads, while CollageGrid
			// is starting, and the other callbacks do nothing.
			interstitialAd=new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			// Load ads into Interstitial Ads
			interstitialAd.loadAd(adRequest);
			interstitialAd.setAdListener(new AdListener() {
				public void onAdLoaded() {
					interstitialAd.show();
				}

				@Override
				public void onAdClosed() {
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
				@Override
				public void onAdLeftApplication() {
				}
				@Override
				public void onAdOpened() {
				}
			});
			Intent intent = new Intent(getApplicationContext(),CollageGrid.class);
			intent.putStringArrayListExtra("imageurls", imageUrls);
			// The request code 95 here is what onActivityResult matches to forward CollageGrid's
			// result.
			startActivityForResult(intent, 95);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photos);
		// The preferences file is the same one that onDestroy and "clear all" wipe.
		preferences = getSharedPreferences("moobins5411", MODE_PRIVATE);
		editor = preferences.edit();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.left);
		setSupportActionBar(toolbar);
		countText = (TextView) findViewById(R.id.update);
		selectedList = (HorizontalListView) findViewById(R.id.hlvCustomList);
		selectedAdapter = new SelectedPhotoAdapter(this,selectedPhotos);
		selectedList.setAdapter(selectedAdapter);
		imageUrls=new ArrayList<String>();
		viewPager=(ViewPager)findViewById(R.id.pager);
		tabLayout=(SmartTabLayout)findViewById(R.id.tabs);
		// Only positions 0 to 3 occur, because the pager holds four fragments; any other position
		// throws.
		tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
			public View createTabView(ViewGroup container,int position, PagerAdapter adapter) {
				LayoutInflater inflater = getLayoutInflater();
				ImageView image = (ImageView)inflater.inflate(R.layout.custom_tab_icon1,container, false);
				switch (position) {
				case 0:
					image.setImageDrawable(getResources().getDrawable(R.drawable.local_icon));				
					break;
				case 1:
					image.setImageDrawable(getResources().getDrawable(R.drawable.instagram_icon));				
					break;
				case 2:
					image.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
					break;
				case 3:
					image.setImageDrawable(getResources().getDrawable(R.drawable.flickr));				
					break;
				default:
					throw new IllegalStateException("Invalid position: " + position);
				}
				return image;
			}
		});
		selectButton=(Button)findViewById(R.id.selectPhoto);
		selectButton.setOnClickListener(this);
		setupViewPager();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.multipel_select_menu, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		selectedCount=0;
		// Clearing the shared file when the activity is destroyed stops selection keys from
		// carrying over into the next session.
		SharedPreferences.Editor editor=getSharedPreferences("moobins5411", MODE_PRIVATE).edit();
		editor.clear().commit();
	}
	@Override
	protected void onNewIntent(Intent intent) {
	    // Only the stored intent is replaced; nothing is reloaded.
	    setIntent(intent);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home: 
			finish(); overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			 handled=true;
             break;
		// "Clear all" resets the count, the preferences file, the four source maps and the
		// selected strip, then refreshes the fragments and the count label.
		case R.id.clearall:
			 selectedCount=0;
			 SharedPreferences.Editor editor=getSharedPreferences("moobins5411", MODE_PRIVATE).edit();
			 editor.clear().commit();
			 clearFacebookSelection(); clearFlickrSelection();clearInstagramSelection();clearLocalSelection();
			 // Passing the list to its own removeAll empties it.
			 removeSelectedPhotos(selectedPhotos);
			 refreshFragments();
			 countText.setText(selectedCount + getResources().getString(R.string.outof));
			 // falls through to the default handling
    	default:
			 // handled comes from the superclass both for unknown items and after "clear all"
			 // falls through.
			 handled=super.onOptionsItemSelected(item); 
		}
		return handled;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on each resume, including on return from CollageGrid; the next press rebuilds it
		// from the source maps.
		imageUrls.clear();
	}
	/**
	 * Serves a fixed list of fragments in order, so pager position n is list index n.
	 */
	class FragmentListPagerAdapter extends FragmentPagerAdapter {
	    
        private List<Fragment> fragments;
        
        public FragmentListPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }
        
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
