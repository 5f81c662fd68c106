/*
 * Activity screen whose only work, in onCreate, is to inflate the photo gallery picker layout; no
 * listeners or view lookups are set up here.
 */
package com.alravik.android.news.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.alravik.android.news.R;

public class ActivityPhotoGalleryPicker extends Activity {
	
	private Button dayInPicturesButton;
	private Button dayInSportsButton;
	private Button dayInCelebritiesButton;
	private Button weekInTravelButton;
	private Button editorialCartoonsButton;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating the layout is the whole setup, so any gallery buttons act only through what
		// the layout itself declares.
		setContentView(R.layout.activity_photo_gallery_picker);
	}
}
