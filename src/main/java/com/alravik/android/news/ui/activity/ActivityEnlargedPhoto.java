/*
 * Shows one photo full screen with its byline and caption, and all three are read from the
 * launching intent's extras. The image loads through StyledNetworkImageView. If loading throws,
 * the image is swapped for an inline error view whose retry button relaunches the same intent.
 * Whether the byline and caption are hidden is carried across recreation in the saved-state
 * bundle, and closing fades out.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alravik.android.content.news.articles.entities.ImageResizeType;
import com.alravik.android.content.ui.ScalingNetworkImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.InlineErrorView;
import com.alravik.android.news.ui.view.StyledNetworkImageView;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ErrorMessageUtility;

public class ActivityEnlargedPhoto extends BaseActivity {

	private StyledNetworkImageView imageView;
	private TextView bylineView;
	private TextView captionView;
	/**
	 * True while byline and caption are shown; it is written to saved state and flipped by
	 * toggleTextShowing.
	 */
	private boolean textVisible = true;

	private InlineErrorView viewGroupInlineError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_enlarged_photo);

		Bundle passedInBundle = getIntent().getExtras();

		updateSectionIndicators(currentSection);

		bylineView = (TextView) findViewById(R.id.byline);
		String byline = passedInBundle.getString(StringTags.BYLINE);
		bylineView.setText(byline);

		captionView = (TextView) findViewById(R.id.caption);
		String caption = passedInBundle.getString(StringTags.CAPTION);
		captionView.setText(caption);

		// On recreation, a saved false means the text was hidden; the views start visible and
		// textVisible starts true, so one toggle restores the hidden state. With no saved state,
		// or a saved true, nothing changes.
		if (savedInstanceState != null && !savedInstanceState.getBoolean(StringTags.GENERIC_BOOLEAN)) {
			toggleTextShowing();
		}

		imageView = (StyledNetworkImageView) findViewById(R.id.imageViewArticleEnlarged);

		String imageUrl = passedInBundle.getString(StringTags.IMAGE_URL);
		// The handler reads viewGroupInlineError when an exception arrives, not now; the field is
		// assigned below, before setImageUrl starts the load.
		imageView.setExceptionHandler(new ScalingNetworkImageView.ExceptionHandler() {

			@Override
			public void onException(Exception e) {
				viewGroupInlineError.setErrorMessage(ErrorMessageUtility.getErrorMessageWithException(getApplicationContext(), e));
				imageView.setVisibility(View.INVISIBLE);
				viewGroupInlineError.setVisibility(View.VISIBLE);
			}
		});

		viewGroupInlineError = (InlineErrorView) findViewById(R.id.viewGroupInlineError);

		// Default text for the error view; an image exception replaces it with a message built
		// from that exception.
		viewGroupInlineError.setErrorMessage(R.string.error_message_no_network);

		viewGroupInlineError.configureButton(0, R.string.retry_button_label, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry finishes this activity and starts it again with the same intent, so the
				// image load starts afresh, with a fade between the two.
				Intent intent = getIntent();
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

		// Called last so the exception handler and the error view are both ready before loading
		// begins.
		imageView.setImageUrl(imageUrl, ImageResizeType.FITSINSIDEORIENTATIONINDEPENDENT);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtility.trackEnlargedPhotoScreen();
	}

	@Override
	public boolean onBackPressedAndHandled() {
		this.finish();
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		return true;
	}

	/**
	 * Flips byline and caption together between VISIBLE and INVISIBLE; INVISIBLE keeps their
	 * layout space, so the image does not move.
	 */
	private void toggleTextShowing() {
		if (textVisible) {
			bylineView.setVisibility(View.INVISIBLE);
			captionView.setVisibility(View.INVISIBLE);
			this.textVisible = false;
		} else {
			bylineView.setVisibility(View.VISIBLE);
			captionView.setVisibility(View.VISIBLE);
			this.textVisible = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(StringTags.GENERIC_BOOLEAN, textVisible);
	}

	@Override
	public void onNavigateWithinActivity(Intent data, boolean resetDestinationActivity) {
		super.onNavigateWithinActivity(data, resetDestinationActivity);
		updateSectionIndicators(currentSection);

	}

	@Override
	protected boolean getSmallNormalPortraitOnly() {
		return false;
	}

	@Override
	public ActivityUpBehavior getActivityNavType() {
		return ActivityUpBehavior.BACK;
	}

}
