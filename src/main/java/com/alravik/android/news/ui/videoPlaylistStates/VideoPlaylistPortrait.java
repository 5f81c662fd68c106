/*
 * Portrait playlist layout state and the start state for a portrait configuration: refreshLayout
 * pads the container by the action bar height, shows the portrait playlist container and a
 * fixed-height details panel below the player with its drawables, gradient and shadow, and makes
 * taps on the details call the activity's expand/collapse toggle. In portrait-only mode it never
 * switches straight to a landscape layout: enlarge requests landscape orientation, and a later
 * landscape rotate call leads to VideoFullScreenLandscape. Otherwise enlarge opens
 * VideoFullScreenPortrait and rotating to landscape opens VideoPlaylistLandscape.
 */
package com.alravik.android.news.ui.videoPlaylistStates;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alravik.android.common.video.CustomVideoPlayer;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist;
import com.alravik.android.news.ui.interfaces.LayoutState;

public class VideoPlaylistPortrait implements LayoutState {
	private ActivityVideoPlaylist activity;
	private View portraitContainer;
	private View landscapeContainer;
	private View layoutContainer;
	private View playlistWrapper;
	private View videoDetails;
	private TextView videoDescription;
	private View descriptionScrollView;
	private CustomVideoPlayer videoPlayer;
	private ViewGroup videoInfoDrawables;
	private View descriptionGradient;
	private View descriptionShadow;
	/**
	 * One listener is created per state object and reattached on every refresh;
	 * VideoPlaylistLandscape clears it again.
	 */
	private ExpandCollapseClickListener clickListener;

	public VideoPlaylistPortrait(ActivityVideoPlaylist activity) {
		this.activity = activity;
		portraitContainer = activity.findViewById(R.id.playlist_container_portrait);
		landscapeContainer = activity.findViewById(R.id.playlist_container_landscape);
		layoutContainer = activity.findViewById(R.id.video_playlist_container);
		playlistWrapper = activity.findViewById(R.id.playlist_wrapper);
		videoDetails = activity.findViewById(R.id.video_playlist_details);
		videoDescription = (TextView) activity.findViewById(R.id.video_description);
		descriptionScrollView = activity.findViewById(R.id.video_description_scroll_view);
		videoPlayer = (CustomVideoPlayer) activity.findViewById(R.id.video_player);
		videoInfoDrawables = (ViewGroup) activity.findViewById(R.id.video_info_drawables);
		descriptionGradient = activity.findViewById(R.id.video_description_gradient);
		descriptionShadow = activity.findViewById(R.id.description_shadow);
		clickListener = new ExpandCollapseClickListener();
	}

	@Override
	public void refreshLayout(VideoPlaylistLayoutContext videoPlaylistContext) {
		videoPlayer.setHideActionBar(false);
		// Stays 0 when the theme has no actionBarSize, leaving the container unpadded at the top.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					activity.getResources().getDisplayMetrics());
			Log.i("VideoPlaylist", "p " + actionBarHeight);
		}
		layoutContainer.setPadding(0, actionBarHeight, 0, 0);
		layoutContainer.setBackgroundColor(Color.WHITE);
		
		LayoutParams wrapperParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Params without rules drop any CENTER_IN_PARENT rule left on the wrapper by a full-screen
		// state.
		playlistWrapper.setLayoutParams(wrapperParams);
		
		// Unlike the landscape state, the details panel gets a fixed height from video_info_height
		// instead of filling the parent, and sits below video_player.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 
				activity.getResources().getDimensionPixelSize(R.dimen.video_info_height));
		params.addRule(RelativeLayout.BELOW, R.id.video_player);
		videoDetails.setLayoutParams(params);
		
		portraitContainer.setVisibility(View.VISIBLE);
		videoDetails.setVisibility(View.VISIBLE);
		landscapeContainer.setVisibility(View.GONE);
		videoInfoDrawables.setVisibility(View.VISIBLE);
		descriptionGradient.setVisibility(View.VISIBLE);
		descriptionShadow.setVisibility(View.VISIBLE);
		
		// Both the details panel and the description text react to taps, each calling the same
		// toggle.
		videoDetails.setOnClickListener(clickListener);
		videoDescription.setOnClickListener(clickListener);
	}

	@Override
	public void rotate(VideoPlaylistLayoutContext videoPlaylistContext, int rotation) {
	}

	@Override
	public void rotate(
			VideoPlaylistLayoutContext videoPlaylistLayoutContext,
			Configuration config) {
		// Only a landscape configuration changes state; from here, portrait-only mode turns a
		// landscape rotation into full screen.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Rotate to horizontal landscape mode
			if(videoPlaylistLayoutContext.getPortraitOnlyModeStatus()){
				videoPlaylistLayoutContext.setState(new VideoFullScreenLandscape(activity));
			} else {
				videoPlaylistLayoutContext.setState(new VideoPlaylistLandscape(activity));
			}
		}
	}

	@Override
	public void enlargeClicked(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		// Rotate to horizontal landscape mode
		if(videoPlaylistLayoutContext.getPortraitOnlyModeStatus()){
			// No state change here; the layout stays portrait until a landscape configuration
			// reaches rotate(Configuration).
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			videoPlaylistLayoutContext.setState(new VideoFullScreenPortrait(activity));
		}
	}

	@Override
	public boolean onUp(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		// False lets the caller handle up; onBack below returns false too.
		return false;
	}

	@Override
	public boolean onBack(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		return false;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void videoListComplete(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		// Do nothing
	}
	
	private class ExpandCollapseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The toggle itself lives in the activity; the listener only forwards the click.
			activity.expandCollapseToggle();
		}
		
	}

}
