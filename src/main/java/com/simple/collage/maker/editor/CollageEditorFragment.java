/*
 * Runs a collage editing screen. onCreateView inflates the grid layout named in the fragment
 * arguments, loads each image URL into its matching cell through Glide, and reveals the grid once
 * the last image arrives. Tapping a cell picks a photo for an empty cell or opens a popup menu to
 * crop, replace, flip, rotate or delete, and long-pressing a filled cell drags it onto another
 * cell to swap the two. Each edit records the target cell in selectedId, which is looked up again
 * when the menu action or activity result arrives. Border width and background color persist in
 * shared preferences, and three background tasks render the laid-out grid to a JPEG to save, share
 * or set as wallpaper.
 */
package com.simple.collage.maker.editor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.larswerkman.lobsterpicker.LobsterPicker;
import com.larswerkman.lobsterpicker.OnColorListener;
import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;
import com.simple.collage.maker.R;
import com.simple.collage.maker.activities.CollageGrid;
import com.simple.collage.maker.activities.CropDialogFragment;
import com.simple.collage.maker.selectsingle.PhotoSelectActivitySingle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CollageEditorFragment extends Fragment implements PopupMenu.OnMenuItemClickListener, OnClickListener, OnLongClickListener

{
	/**
	 * View id of the cell the pending edit applies to; it is set before a picker or crop dialog
	 * opens so that onActivityResult can find the same cell afterwards.
	 */
	int selectedId;
	ImageView selectedImage;
	MenuItem settingsItem;
	/**
	 * Backed by the "collagesettings" file, which holds "borders" and "currentColor".
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Taken once in onCreateView and used as the output file name by every export task, so
	 * repeated exports from one screen write to the same file within their folder.
	 */
	long createdTime;
	LinearLayout collageLayout;
	ProgressDialog progressDialog;
	/**
	 * URL list from the arguments; index i belongs to cellViews[i], and its size decides how many
	 * cells get listeners, margins and images.
	 */
	ArrayList<String> imageUrls=new ArrayList<String>();
	int borderWidth,currentColor,layoutId;
	ImageView imageCell1,imageCell2,imageCell3,imageCell4,imageCell5,imageCell6,imageCell7,imageCell8,imageCell9;
	/**
	 * The initializer copies imageCell fields that have not been assigned yet, so every slot is
	 * null until onCreateView fills it with the nine image views.
	 */
	private ImageView[] cellViews={imageCell1,imageCell2,imageCell3,imageCell4,imageCell5,imageCell6,imageCell7,imageCell8,imageCell9};
	boolean hasChanges=false,wallpaperReady=false;
	int pageWidth=842;
	int pageHeight=1191;
	int posterWidth=1263;
	int posterHeight=1786;
	/**
	 * Starts at 1 so that the post-increment in the Glide callback returns 1 for the first
	 * finished load and imageUrls.size() for the last one.
	 */
	int loadedCount=1;
	int layoutType;
	View rootView;
	View clickedView;
	/**
	 * Draws a plain light-gray rectangle the size of the dragged cell in place of a snapshot of
	 * its image.
	 */
	private class DragShadow extends DragShadowBuilder
	  {

	    ColorDrawable shadowDrawable;

	    public DragShadow(View view)
	     {
	        super(view);
	        shadowDrawable = new ColorDrawable(Color.LTGRAY);
	    }

	    @Override
	    public void onDrawShadow(Canvas canvas) {
	        shadowDrawable.draw(canvas);             
	    }


	    @Override
	   public void onProvideShadowMetrics(Point size, Point touch) {
	        // getView() returns the cell passed to the constructor. For a 300x300 cell the shadow
	        // is 300x300 and is held at (150,150), its center.
	        View view = getView();                
	        int height = view.getHeight();                 
	        int width = view.getWidth();                   
	        shadowDrawable.setBounds(0, 0, width, height); 
	        size.set(width, height);                       
	        touch.set(width / 2, height / 2);        
	    }
	  }
	/**
	 * Shared by every loaded cell. A drop swaps the two cells' drawables, their content
	 * descriptions (the image URLs) and, if the target was empty, their empty markers.
	 */
	View.OnDragListener dragListener=new View.OnDragListener()
	      {
	        @Override
	         public boolean onDrag(View view, DragEvent event) {
	       
	            // Returning true for every action, ACTION_DRAG_STARTED included, keeps each cell
	            // registered for the rest of the drag, so it still receives ACTION_DROP.
	            switch(event.getAction())
	             {
	              case DragEvent.ACTION_DRAG_STARTED:

	                 break;

	              case DragEvent.ACTION_DRAG_ENTERED:
	            	  
	  	            Log.i("Drag Event","Entered");
	                 break;

	              case DragEvent.ACTION_DRAG_EXITED:
	            	  
		  	          Log.i("Drag Event","Exited");
	                 break;

	              case DragEvent.ACTION_DROP:
	            		
	            	ImageView target = (ImageView) view;  
	                // The local state is the view that onLongClick handed to startDrag, which is
	                // the cell being dragged.
	                ImageView dragged = (ImageView) event.getLocalState();
	                Bitmap targetBitmap = ((BitmapDrawable)target.getDrawable()).getBitmap();
	                Bitmap draggedBitmap = ((BitmapDrawable)dragged.getDrawable()).getBitmap();
		 			int draggedWidth=draggedBitmap.getWidth();
		 			int draggedHeight=draggedBitmap.getHeight();
					// The target's size defaults to 0x0 when its bitmap is null, which makes the
					// red filter below apply to the dragged cell once it takes the target's
					// picture.
					int targetWidth=0;
					int targetHeight=0;
					if(targetBitmap!=null)
					{
						targetWidth=targetBitmap.getWidth();
						targetHeight=targetBitmap.getHeight();
					}
	              
	                Drawable targetDrawable = target.getDrawable();
		            Drawable draggedDrawable = dragged.getDrawable();
		            
	                dragged.setImageDrawable(targetDrawable);
	                // An empty target ("zero") gives its empty marker to the source cell and
	                // becomes filled, so the tags keep tracking which cell holds a picture.
	                if(target.getTag().equals("zero"))
	                {
	                  dragged.setTag("zero");
	                  target.setTag(1);
	                }
		            target.setImageDrawable(draggedDrawable);
		              
		            String draggedUrl=String.valueOf(dragged.getContentDescription());
		            dragged.setContentDescription(String.valueOf(target.getContentDescription()));
		            target.setContentDescription(draggedUrl);
	                
	                // A tint marks a cell whose new bitmap is small: width plus height under 1000
	                // gives a red LIGHTEN filter. A 600x600 bitmap sums to 1200 and is left
	                // untinted, while a 400x500 bitmap sums to 900 and is tinted.
	                if((draggedWidth+draggedHeight)<1000)
	                {
	               	 target.setColorFilter(Color.RED, PorterDuff.Mode.LIGHTEN);
	                }
	                else
	                {
	               	 target.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.LIGHTEN);
	                }
	                
	                if((targetWidth+targetHeight)<1000)
	                {
	               	 dragged.setColorFilter(Color.RED, PorterDuff.Mode.LIGHTEN);
	                }
	                else
	                {
	               	 dragged.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.LIGHTEN);
	                }

	                break;

	              default: 
	            	  
	                break;
	              }
	            return true;
	        }
	    };
	/**
	 * Returns a new bitmap, and a quarter turn swaps the dimensions: a 600x400 source comes back
	 * as 400x600. Filtering is turned on to smooth the resampled pixels.
	 */
	public static Bitmap rotateBitmap(Bitmap original,float degrees)
	{
		 Matrix matrix = new Matrix();
         matrix.postRotate(degrees);

         return Bitmap.createBitmap(original, 0, 0, 
        		 original.getWidth(), original.getHeight(), matrix, true);
	}
	
	/**
	 * Opens the system "Set as" chooser for a JPEG. setDataAndType replaces the type set just
	 * before it, and the read-permission flag lets the chosen app open the URI.
	 */
	private void setAs(Uri uri) {
	    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	    intent.setType("image/*");
	    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
	    intent.setDataAndType(uri, mimeType);
	    intent.putExtra("mimeType", mimeType);
	    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    startActivity(Intent.createChooser(intent, "Set as"));
	}
	
	 /**
	  * Has no effect when the view's layout params do not support margins; otherwise requestLayout
	  * makes the new margins take effect on the next layout pass.
	  */
	 private void setViewMargins(View v,int left,int top,int right,int bottom)
	 {
		  
		 if(v.getLayoutParams() instanceof MarginLayoutParams)
		 {
			 ((MarginLayoutParams)v.getLayoutParams()).setMargins(left,top,right,bottom);
			 v.requestLayout();
		 }
	 }
	 
	 private void loadCurrentColor()
	 {
		 currentColor=prefs.getInt("currentColor",Color.WHITE);
	 }
	 /**
	  * flip 1 mirrors top to bottom, flip 2 mirrors left to right, and any other value returns
	  * null without creating a bitmap.
	  */
	 public Bitmap flipBitmap(Bitmap source,int flip)
	 {
	    Matrix matrix = new Matrix();
	    if(flip==1)
	    {
	        matrix.preScale(1.0f, -1.0f);
	    }
	    else if(flip ==2)
	    {
	        matrix.preScale(-1.0f, 1.0f);
	    }
	    else {
	        return null;
	    }
	    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	  }
	/**
	 * Re-measures and lays out the view at its current size with its origin at (0,0), then draws
	 * it into an ARGB_8888 bitmap. The view must already have a size, because a zero width or
	 * height makes Bitmap.createBitmap throw.
	 */
	Bitmap captureView(View v) {
        int width = v.getWidth(), height = v.getHeight();
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(bitmap);
        //Render the view on the canvas
        v.draw(canvas);
        return bitmap;
    }
	

	/**
	 * Called after the crop dialog returns result 50. It reloads the cell from the activity's
	 * bitmap cache, using the cell's content description (its image URL) as the key.
	 */
	public void refreshSelectedCell()
	{
		selectedImage=(ImageView) rootView.findViewById(selectedId);
		Bitmap bitmap=((CollageGrid)getActivity()).getCachedBitmap(String.valueOf(selectedImage.getContentDescription()));
		selectedImage.setImageBitmap(bitmap);
		selectedImage.setScaleType(ScaleType.CENTER_CROP);
	}
	
	/**
	 * The URL is written to the cell first so that a later crop or drag uses it. The progress
	 * dialog stays up until Glide delivers the 600x600 center-cropped bitmap, and the tag becomes
	 * 1 so the cell counts as filled.
	 */
	public void setSelectedImage(String url)
	{
		progressDialog.show();
		selectedImage=(ImageView) rootView.findViewById(selectedId);
		selectedImage.setContentDescription(url);

		Glide.with(getActivity())
		 .load(url)
	     .asBitmap()
		 .centerCrop()
	     .into(new SimpleTarget<Bitmap>(600, 600){
	          
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				
				 progressDialog.dismiss();
				 selectedImage.setImageBitmap(resource);
				 selectedImage.setScaleType(ScaleType.CENTER_CROP);
				 selectedImage.setTag(1);
				
			 }
	       });    
	}
	
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		// Every case reads clickedView, which onClick set just before it showed this popup.
		switch (item.getItemId()) {
		
		case R.id.crop:
						
			 selectedId=clickedView.getId();
			 selectedImage=(ImageView) rootView.findViewById(selectedId);
			
			 Bundle args =new Bundle();
		     args.putString("url", String.valueOf(selectedImage.getContentDescription()));
			 CropDialogFragment cropDialog=new CropDialogFragment();
			 // Request code 1 sends the dialog's result to onActivityResult, which shares that
			 // code with the photo picker.
			 cropDialog.setTargetFragment(this, 1);
			 cropDialog.setArguments(args);
			 cropDialog.show(getFragmentManager(), "");
			 
			return true;
			
		case R.id.change_image:
			
			selectedId=clickedView.getId();
			Intent i = new Intent(getActivity(), PhotoSelectActivitySingle.class);
    	    startActivityForResult(i,1);
			return true;
			
		case R.id.flip_horizontal:
		
			selectedId=clickedView.getId();
			selectedImage=(ImageView) rootView.findViewById(selectedId);
			
			// flipBitmap mode 2 is the left-to-right mirror, and mode 1 below is the top-to-bottom
			// mirror.
			selectedImage.setImageBitmap(flipBitmap(((BitmapDrawable)selectedImage.getDrawable()).getBitmap(),2));
			
			return true;
			
		case R.id.flip_vertical:
			
			selectedId=clickedView.getId();
			selectedImage=(ImageView) rootView.findViewById(selectedId);
			
			selectedImage.setImageBitmap(flipBitmap(((BitmapDrawable)selectedImage.getDrawable()).getBitmap(),1));
			
			return true;
			
		case R.id.rotateplus:

			selectedId=clickedView.getId();
			selectedImage=(ImageView) rootView.findViewById(selectedId);
			
	        // rotateplus turns the image by -90 degrees and rotateminus by +90. On screen a
	        // positive angle turns clockwise, so rotateplus turns counterclockwise.
	        selectedImage.setImageBitmap(rotateBitmap(((BitmapDrawable)selectedImage.getDrawable()).getBitmap(), -90.0f));
			
			return true;
			
		case R.id.rotateminus:

			selectedId=clickedView.getId();
			selectedImage=(ImageView) rootView.findViewById(selectedId);

			
	        selectedImage.setImageBitmap(rotateBitmap(((BitmapDrawable)selectedImage.getDrawable()).getBitmap(), 90.0f));
			
			return true;
			
		case R.id.delete:
			
			 // The cell is cleared only after the user confirms. It then loses its bitmap and is
			 // tagged "zero", so the next tap opens the photo picker instead of this menu.
			 new AlertDialog.Builder(getActivity())
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setMessage(R.string.confirmdelete)
		    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		          
		        	selectedId=clickedView.getId();
					selectedImage=(ImageView) rootView.findViewById(selectedId);
					
					selectedImage.setImageBitmap(null);
					selectedImage.setTag("zero");
		        	
		        }
		     })
		    .setNegativeButton(R.string.cancel,null).show();
			 
			return true;

		default:
			break;
		}
		return true;
	}
	/**
	 * settingsItem is set only when the collage_settings option has been selected, so this must
	 * not run before that has happened once.
	 */
	public void setSettingsChecked(boolean checked)
	{
		if(checked)
		{
			settingsItem.setChecked(true);
		}
		else
		{
			settingsItem.setChecked(false);
		}
		
	}
	/**
	 * The picker opens on the last saved color. Every change is saved and applied to the collage
	 * background immediately, so no confirm step is needed.
	 */
	public void showColorPicker()
	{
		loadCurrentColor();
		Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.color_picker_dialog,(ViewGroup) rootView.findViewById(R.id.rootlayout));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The copied window attributes, set to full width and wrap-content height, are put back on
        // the window once show() has created it.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.show();
        dialog.getWindow().setAttributes(lp);
        
        
        final LobsterPicker lobsterPicker = (LobsterPicker) view.findViewById(R.id.lobsterpicker);
		final LobsterShadeSlider lobsterShadeSlider = (LobsterShadeSlider) view.findViewById(R.id.shadeslider);
	 
		lobsterPicker.setColor(currentColor);
		lobsterPicker.addDecorator(lobsterShadeSlider);
						
		lobsterPicker.addOnColorListener(new OnColorListener() {
			@Override
			public void onColorChanged(int color) {
			
				prefsEditor.putInt("currentColor", color);
				prefsEditor.apply();
				collageLayout.setBackgroundColor(color);
				
			}

			@Override
			public void onColorSelected(int color) {
				
			}
		});
        
	}
	/**
	 * The seek bar starts from the border width read in onCreateView. Each change is saved as
	 * "borders" and applied as equal margins on all four sides of each cell that has an image URL.
	 */
	public void showBorderPicker()
	{
	
        Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.seekbar_dialog,(ViewGroup) rootView.findViewById(R.id.rootlayout));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.show();
        dialog.getWindow().setAttributes(lp);
        
        
        SeekBar seekBar=(SeekBar) view.findViewById(R.id.mSeekBar); 
        seekBar.setProgress(borderWidth);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
               
             }

             @Override
             public void onStartTrackingTouch(SeekBar seekBar) {
             
             }

             @Override
             public void onProgressChanged(SeekBar seekBar, int progress,
                      boolean fromUser) { 
                 
            	 prefsEditor.putInt("borders",progress);
            	 prefsEditor.apply();
            	 for(int i=0;i<imageUrls.size();i++)
				  {
            		 setViewMargins(cellViews[i],progress,progress,progress,progress);
				  }
             }
         });
      
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	  super.onActivityResult(requestCode, resultCode, data);
      
      // Request code 1 covers both the crop dialog (result 50 means the cropped bitmap is in the
      // activity cache) and the single-photo picker (RESULT_OK carries the chosen path in
      // "imageurl").
      if(requestCode==1)
      {
    	if(resultCode==50)
    	{
    		refreshSelectedCell();
    	}
    	
    	if(resultCode==Activity.RESULT_OK&&data!=null)
    	{
    		setSelectedImage(data.getStringExtra("imageurl")); 
    	}
      }
	}

	
	@Override
	public void onClick(View v)
	{
		// Cells tagged "zero" count as empty. Tapping one goes straight to the photo picker, and
		// tapping any other cell opens the edit popup anchored to it.
		selectedImage=(ImageView) rootView.findViewById(v.getId());
		
		if(selectedImage.getTag().equals("zero"))
		{
			selectedId=v.getId();
			Intent i = new Intent(getActivity(), PhotoSelectActivitySingle.class);
        	startActivityForResult(i,1);
		}
		else
		{
		
			clickedView=v;
			PopupMenu editPopupMenu=new PopupMenu(getActivity(), v);
		
			editPopupMenu.inflate(R.menu.pop_menu);
			editPopupMenu.setOnMenuItemClickListener(this);
			editPopupMenu.show();
		
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clears what the menu already holds so that only the collage_menu items are shown.
		menu.clear();
		
		inflater.inflate(R.menu.collage_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		// Reads the "layoutType", "imageurls" and "layoutID" arguments. There must be at most nine
		// URLs, because each one is placed in cellViews by index.
		layoutType=getArguments().getInt("layoutType");
		imageUrls=getArguments().getStringArrayList("imageurls");
		layoutId=getArguments().getInt("layoutID");

		setHasOptionsMenu(true);
		
		createdTime=System.currentTimeMillis();
		
		rootView=inflater.inflate(layoutId,container, false);
        
		collageLayout=(LinearLayout) rootView.findViewById(R.id.layout);
        
        prefs=getActivity().getSharedPreferences("collagesettings", Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
        
        borderWidth=prefs.getInt("borders", 6);
        loadCurrentColor();
	
        final Animation fadeIn=AnimationUtils.loadAnimation(getActivity(),R.anim.fade_in);
        collageLayout.setVisibility(View.INVISIBLE);
        collageLayout.setBackgroundColor(currentColor);
        
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
		Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width = 0;
        int height = 0;
        
        display.getSize(size);
        width = size.x;
        height = size.y;
        
        // Makes the collage a square that is as wide as the screen. On a 1080-pixel-wide display
        // it becomes 1080x1080, and the display height is not used.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
        collageLayout.setLayoutParams(params);

        cellViews[0]=(ImageView) rootView.findViewById(R.id.imageView1);
        cellViews[1]=(ImageView) rootView.findViewById(R.id.imageView2);
        cellViews[2]=(ImageView) rootView.findViewById(R.id.imageView3);
        cellViews[3]=(ImageView) rootView.findViewById(R.id.imageView4);
        cellViews[4]=(ImageView) rootView.findViewById(R.id.imageView5);
        cellViews[5]=(ImageView) rootView.findViewById(R.id.imageView6);
        cellViews[6]=(ImageView) rootView.findViewById(R.id.imageView7);
        cellViews[7]=(ImageView) rootView.findViewById(R.id.imageView8);
        cellViews[8]=(ImageView) rootView.findViewById(R.id.imageView9);

        // Only the first imageUrls.size() cells receive listeners, margins and an image, so the
        // other cells in the layout stay inert.
        for(int i=0;i<imageUrls.size();i++)
	     {
        	 cellViews[i].setContentDescription(imageUrls.get(i));
        	 System.out.println(imageUrls.get(i));
        	 
        	 cellViews[i].setOnClickListener(this);
        	 cellViews[i].setOnLongClickListener(this);
        	 cellViews[i].setOnDragListener(dragListener);
        	 
        	 setViewMargins(cellViews[i], borderWidth, borderWidth, borderWidth, borderWidth);
	
        	 // The final copy of i lets the asynchronous Glide callback fill the right cell after
        	 // the loop has finished.
        	 final int cellIndex=i;
        	 
	         Glide.with(getActivity())
	            .load(imageUrls.get(i))
	     		.asBitmap()
        	    .centerCrop()
        		.into(new SimpleTarget<Bitmap>(600, 600){
        		     
        		@Override
        		public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        				    					    
        			cellViews[cellIndex].setScaleType(ScaleType.CENTER_CROP);		
        			cellViews[cellIndex].setImageBitmap(resource);
        			cellViews[cellIndex].setTag(1);
        			// Counts finished loads. With three URLs the callbacks see 1, 2 and 3 in turn,
        			// and only the one that sees 3 reveals the collage, whatever the order the
        			// images arrive in.
        			int currentCount=loadedCount++;
        				    					
        			int bitmapheight=resource.getHeight();
        			int bitmapwidth=resource.getWidth();
        				    					
        			System.out.println(bitmapwidth+" "+bitmapheight);
        			
        			// show the collage once the last image has loaded
        			if(currentCount==imageUrls.size())
        	         {
        				 // The 250 ms delay runs on the main thread before the hidden layout is
        				 // shown, the loading dialog is closed and the fade-in starts.
        				 new Handler().postDelayed(new Runnable() {
                             @Override
                             public void run() {
            		  
                            	 collageLayout.setVisibility(View.VISIBLE);
       				             progressDialog.dismiss();
       				             collageLayout.startAnimation(fadeIn);
       				             
                               }
                            }, 250);
        	         }
        			
        			
        	        
        		}
        	       });		    	 
	    }
     
		return rootView;
	}
	/**
	 * Only filled cells can be dragged. The cell itself is passed as the local state that the drop
	 * handler swaps with, and true consumes the press so that no click follows.
	 */
	@Override
	public boolean onLongClick(View view)
	{
		if(!view.getTag().equals("zero"))
		{
			view.startDrag(ClipData.newPlainText("", ""), new DragShadow(view), view, 0);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		// Each export action asks for confirmation first and then starts its task with the
		// activity as the context for its dialogs and toasts.
		case R.id.save_image:
			
			new AlertDialog.Builder(getActivity())
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setMessage(R.string.saveimageto)
		    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
			
		        	new SaveImageTask(getActivity()).execute();
		        }
		     })
		    .setNegativeButton(R.string.cancel, null).show();

			break;
			     
		case R.id.set_wallpaper:
			
			new AlertDialog.Builder(getActivity())
			
		    .setMessage(R.string.setwallpaperinfo)
		    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        
		        	new SetAsWallpaperTask(getActivity()).execute();
		        	
		        }
		     })
		    .setNegativeButton(R.string.cancel, null).show();
			
			break;
			
		case R.id.share:
			
			new AlertDialog.Builder(getActivity())
		   
		    .setMessage(R.string.shareinfo)
		    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		      {
		        @Override
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	new ShareCollageTask(getActivity()).execute();
		        }
		      })
		    .setNegativeButton(R.string.cancel, null).show();
			
			break;
			
		case R.id.collage_settings:
			
			// Keeps the item so that setSettingsChecked can update it later. The check mark
			// toggles together with the activity's options panel.
			settingsItem=item;
			
			if(item.isChecked())
			{
				((CollageGrid) getActivity()).hideOptions();
				item.setChecked(false);
			}
			else
			{
				item.setChecked(true);
				((CollageGrid) getActivity()).showOptions();
			}
				
			break;
					
					
		default:
			break;
		}
		
		return true;
	}
	/**
	 * Writes the collage as a JPEG at quality 90 under the external "Simpe Collage/savedcollages"
	 * folder and returns the file path, or null when writing fails.
	 */
	public class SaveImageTask extends AsyncTask<String, Void, String> {
		Bitmap collageBitmap=null;
		File savedFile;
		private ProgressDialog progressDialog;
		private Context context;
		ArrayList<String> paths=new ArrayList<String>();
		
		public SaveImageTask(Context context)
		{
			this.context=context;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Please wait...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			// The view is captured in onPreExecute because that runs on the UI thread;
			// doInBackground only compresses and writes the captured bitmap.
			collageBitmap=captureView(collageLayout);
	
			}
		protected String doInBackground(String... params) {
			
			FileOutputStream fOut = null;
			
			try {
			
	
				String fName=String.valueOf(createdTime);
				// createdTime contains no '/', so lastIndexOf gives -1 and the substring starts at
				// 0: a timestamp such as 1500000000000 becomes the file name unchanged, with no
				// extension.
				String imageName = fName.substring(fName.lastIndexOf('/')+1);
				  
				File root = Environment.getExternalStorageDirectory();
				File dir = new File (root.getAbsolutePath()+"/Simpe Collage/savedcollages/");
				dir.mkdirs();
				
				File image = new File(dir, imageName);
				
		        fOut = new FileOutputStream(image);
				collageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
		        fOut.flush();
				fOut.close();
				
				savedFile = image;
				// Registers the new file with the media scanner as image/jpeg so that gallery apps
				// can list it.
				MediaScannerConnection.scanFile(getActivity(),new String[] { savedFile.getPath() }, new String[] { "image/jpeg" }, null);	
			
				
			} catch (Exception e) {
				e.printStackTrace();
	
			}
			finally
			{
				if(fOut!=null)
				{
					try {
						fOut.close();	
					} catch (Exception e) {
					}
				}
			}
			// Glide requires clearDiskCache to be called off the main thread, which doInBackground
			// satisfies. The cache is cleared whether or not the write succeeded.
			Glide.get(getActivity()).clearDiskCache();
			
			return savedFile != null ? savedFile.getAbsolutePath() : null;
		}
		protected void onPostExecute(String result) {
		
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
				
			// A null result means an exception stopped the write before savedFile was assigned.
			if (result == null) {
				Toast.makeText(context, "The collage could not be saved",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "Wallpaper Successfully Saved",Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * Writes the same file name and folder as SaveImageTask but at quality 60, then hands the file
	 * to a send intent. The outcome is read from savedFile, because doInBackground always returns
	 * null.
	 */
	public class ShareCollageTask extends AsyncTask<String, Void, String> {
		Bitmap collageBitmap=null;
		File savedFile;
		private ProgressDialog progressDialog;
		private Context context;
		
		public ShareCollageTask(Context context)
		{
			this.context=context;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getResources().getString(R.string.pleasewait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			collageBitmap=captureView(collageLayout);
	
			}
		protected String doInBackground(String... params) {
			FileOutputStream fOut = null;
			
			try {
			
				String fName=String.valueOf(createdTime);
				String imageName = fName.substring(fName.lastIndexOf('/')+1);
				  
				File root = Environment.getExternalStorageDirectory();
				File dir = new File (root.getAbsolutePath()+"/Simpe Collage/savedcollages/");
				dir.mkdirs();
				
				File image = new File(dir, imageName);
				
		        fOut = new FileOutputStream(image);
				collageBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
		        fOut.flush();
				fOut.close();
				
				savedFile = image;
				MediaScannerConnection.scanFile(context,new String[] { savedFile.getPath() }, new String[] { "image/jpeg" }, null);	
			
				
			} catch (Exception e) {
				e.printStackTrace();
	
			}
			finally
			{
				if(fOut!=null)
				{
					try {
						fOut.close();	
					} catch (Exception e) {
					}
				}
			}
			
			return null;
		}
		protected void onPostExecute(String result) {
			// collageBitmap is null only when nothing was captured, and savedFile when the write failed.
			// In either case no share is attempted.
			if(collageBitmap==null)
			{
				Toast.makeText(context, "Image still loading...",Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
			else if(savedFile==null)
			{
				Toast.makeText(context, "The collage could not be saved",Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
			else
			{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedFile));
				shareIntent.setType("image/jpeg");
				startActivity(shareIntent);
			
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			
			}
		}
	}
	/**
	 * Writes the collage at quality 70 to its own folder under external storage and then passes
	 * the file to setAs, so the user chooses the app that applies it. Success is read from
	 * savedFile, not from the returned value.
	 */
	public class SetAsWallpaperTask extends AsyncTask<String, Void, String> {
		Bitmap collageBitmap=null;
		File savedFile;
		private ProgressDialog progressDialog;
		private Context context;
		
		public SetAsWallpaperTask(Context context)
		{
			this.context=context;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getResources().getString(R.string.pleasewait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			collageBitmap=captureView(collageLayout);
	
			}
		protected String doInBackground(String... params) {
			FileOutputStream fOut = null;
			
			try {
			
				String fName=String.valueOf(createdTime);
				String imageName = fName.substring(fName.lastIndexOf('/')+1);
				  
				File root = Environment.getExternalStorageDirectory();
				File dir = new File (root.getAbsolutePath()+"/MINEMANOOEY/");
				dir.mkdirs();
				
				File image = new File(dir, imageName);
				
		        fOut = new FileOutputStream(image);
				collageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
		        fOut.flush();
				fOut.close();
				
				savedFile = image;
				MediaScannerConnection.scanFile(context,new String[] { savedFile.getPath() }, new String[] { "image/jpeg" }, null);	
			
				
			} catch (Exception e) {
				e.printStackTrace();
	
			}
			finally
			{
				if(fOut!=null)
				{
					try {
						fOut.close();	
					} catch (Exception e) {
					}
				}
			}
			
			return null;
		}
		protected void onPostExecute(String result) {
			// The checks run in order: no captured bitmap, then a failed write, and only when both
			// pass is the chooser opened. The progress dialog is dismissed on every path.
			if(collageBitmap==null)
			{
				Toast.makeText(context, "Image still loading...",Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
			else if(savedFile==null)
			{
				Toast.makeText(context, "The collage could not be saved",Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
			else
			{
				
				Uri uri = Uri.fromFile(savedFile);
				 
				setAs(uri);
	
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			
			}
		}
	}
}
