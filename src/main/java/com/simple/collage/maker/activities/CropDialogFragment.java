/*
 * Shows a dialog that loads the image named by the "url" argument into a crop view and, when the
 * button is pressed, crops it. It stores the cropped bitmap in the host activity's cache under
 * that same url, reports result code 50 to the target fragment and closes. The host activity has
 * to be a CollageGrid, and a target fragment has to be set.
 */
package com.simple.collage.maker.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.edmodo.cropper.CropImageView;
import com.simple.collage.maker.R;

public class CropDialogFragment extends DialogFragment {
    View rootView;
    CropImageView cropImageView;
    Button cropButton;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window keeps its content width and fills the screen height; the title feature is
        // requested here because requestFeature has to run before the dialog's content is set.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.activity_crop, container, false);
        cropImageView = (CropImageView)rootView.findViewById(R.id.CropImageView);
        cropButton = (Button) rootView.findViewById(R.id.button);

        // The caller must pass arguments holding a "url" string; the same string is both the load
        // source and the cache key on crop.
        final String url = getArguments().getString("url");
        // Load the image as a bitmap of at most 1200x1200 into the crop view; the crop button
        // waits for it
        cropButton.setEnabled(false);
        Glide.with(this).load(url).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>(1200, 1200) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                System.out.println("Width = "+resource.getWidth());
                System.out.println("Height = "+resource.getHeight());
                cropImageView.setImageBitmap(resource);
                cropButton.setEnabled(true);
            }
        });

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = cropImageView.getCroppedImage();
                ((CollageGrid) getActivity()).cacheBitmap(url,bitmap);
                Intent intent = new Intent();
                // The target fragment must have been set with setTargetFragment and must check
                // result code 50; the intent carries no extras, because the bitmap goes through
                // the activity cache.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 50, intent);
                dismiss();
            }
        });
        return rootView;
    }
}
