/*
 * Shows one photo full screen, with a button that closes it. Callers build the launch intent with
 * intent(), which stores the photo as a file URI string. onCreate decodes that file unless
 * onRetainNonConfigurationInstance kept a bitmap across a configuration change.
 */
package com.melsavia.parcparcours.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melsavia.parcparcours.R;

import java.io.File;
import java.net.URI;

/**
 * Fullscreen photographs display
 * 
 */
public class FullscreenPhotoActivity extends BaseActivity {

	private static final String EXTRA_PHOTO_PATH = "photoPath";

	public static Intent intent(Context context, String photoPath) {
		Intent intent = new Intent(context, FullscreenPhotoActivity.class);
		intent.putExtra(FullscreenPhotoActivity.EXTRA_PHOTO_PATH, photoPath);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_photo);

		// Non-null only after a configuration change, when the bitmap kept below is handed back
		// instead of decoding the file again.
		Bitmap bm = (Bitmap) getLastNonConfigurationInstance();
		
		if (bm == null) {
			File imgFile = new File(URI.create(getPhotoPath()));
			if (!imgFile.exists()) {
				finish();
				return;
			}
			bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		}
		
        ImageView photo = (ImageView) findViewById(R.id.fullscreen_photo_image);
        photo.setImageBitmap(bm);

        findViewById(R.id.fullscreen_photo_close).setOnClickListener(
                new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					  finish();
					}
				}
        );
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		ImageView photo = (ImageView) findViewById(R.id.fullscreen_photo_image);
		// Returns null when no bitmap drawable is shown, so the next instance decodes from the
		// file.
		Bitmap bm = null;
		if (photo != null && photo.getDrawable() instanceof BitmapDrawable)
			bm = ((BitmapDrawable)photo.getDrawable()).getBitmap();
		
	    return bm;
	}

	private String getPhotoPath() {
		return getIntent().getStringExtra(EXTRA_PHOTO_PATH);
	}

}
