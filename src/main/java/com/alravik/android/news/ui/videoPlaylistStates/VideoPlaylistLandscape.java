/*
 * Landscape playlist layout state: refreshLayout pads the container by the action bar height,
 * shows the landscape playlist container and a details panel that fills the space below the
 * player, and hides the portrait decorations and click handling. It is one of the two states
 * VideoPlaylistLayoutContext can start in, chosen when the configuration is not portrait. Rotating
 * to portrait always moves to VideoPlaylistPortrait and enlarge always moves to
 * VideoFullScreenLandscape, regardless of the portrait-only flag; up and back return false so the
 * caller handles them.
 */
package com.alravik.android.news.ui.videoPlaylistStates;

import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alravik.android.common.video.CustomVideoPlayer;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist;
import com.alravik.android.news.ui.interfaces.LayoutState;

/**
 * Landscape playlist layout. Video details and playlist are shown below the video.
 * 
 * Clicking the Maximize button will open the full screen player (VideoFullScreenLandscape).
 * 
 */
public class VideoPlaylistLandscape implements LayoutState {
	private ActivityVideoPlaylist activity;
	private View portraitContainer;
	private View landscapeContainer;
	private ViewGroup layoutContainer;
	private View videoDetails;
	private TextView videoDescription;
	private RelativeLayout videoContainer;
	private CustomVideoPlayer videoPlayer;
	private View descriptionScrollView;
	private ViewGroup videoInfoDrawables;
	private View descriptionGradient;
	private View descriptionShadow;
	private View playlistWrapper;

	public VideoPlaylistLandscape(ActivityVideoPlaylist activity) {
		this.activity = activity;
		portraitContainer = activity.findViewById(R.id.playlist_container_portrait);
		landscapeContainer = activity.findViewById(R.id.playlist_container_landscape);
		layoutContainer = (ViewGroup) activity.findViewById(R.id.video_playlist_container);
		videoDetails = activity.findViewById(R.id.video_playlist_details);
		videoDescription = (TextView) activity.findViewById(R.id.video_description);
		videoContainer = (RelativeLayout) activity.findViewById(R.id.video_container);
		videoPlayer = (CustomVideoPlayer) activity.findViewById(R.id.video_player);
		descriptionScrollView = activity.findViewById(R.id.video_description_scroll_view);
		videoInfoDrawables = (ViewGroup) activity.findViewById(R.id.video_info_drawables);
		descriptionGradient = activity.findViewById(R.id.video_description_gradient);
		descriptionShadow = activity.findViewById(R.id.description_shadow);
		playlistWrapper = activity.findViewById(R.id.playlist_wrapper);
	}

	@Override
	public void refreshLayout(VideoPlaylistLayoutContext videoPlaylistContext) {
		videoPlayer.setHideActionBar(false);
		// Stays 0 when the theme does not resolve actionBarSize, so the container then gets no top
		// padding.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			// The resolved dimension is converted to pixels with the current display metrics; for
			// example a 56dp value at density 2.0 gives 112 pixels.
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
			Log.i("VideoPlaylist", "l " + actionBarHeight);
		}

		// Reserves the action bar height at the top of the container; the full-screen states reset
		// the padding to zero.
		layoutContainer.setPadding(0, actionBarHeight, 0, 0);
		layoutContainer.setBackgroundColor(Color.WHITE);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.video_player);
		videoDetails.setLayoutParams(params);
		
		// Params without rules drop the CENTER_IN_PARENT rule the full-screen states put on the
		// wrapper.
		LayoutParams wrapperParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		playlistWrapper.setLayoutParams(wrapperParams);
		
		portraitContainer.setVisibility(View.GONE);
		landscapeContainer.setVisibility(View.VISIBLE);
		videoDetails.setVisibility(View.VISIBLE);
		// These decorations belong to the portrait layout, whose refresh makes them visible again.
		videoInfoDrawables.setVisibility(View.GONE);
		descriptionGradient.setVisibility(View.GONE);
		descriptionShadow.setVisibility(View.GONE);
		// Top gravity places the player at the top of the video container, replacing the CENTER
		// gravity set by full-screen landscape.
		videoContainer.setGravity(Gravity.TOP);

		// Clearing the listeners undoes the expand/collapse toggle that VideoPlaylistPortrait
		// attaches, so taps on the details do nothing here.
		videoDetails.setOnClickListener(null);
		videoDescription.setOnClickListener(null);
	}

	@Override
	public void rotate(VideoPlaylistLayoutContext videoPlaylistContext, int rotation) {
	}

	@Override
	public void rotate(
			VideoPlaylistLayoutContext videoPlaylistLayoutContext,
			Configuration config) {
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Rotate to vertical portrait mode
			videoPlaylistLayoutContext.setState(new VideoPlaylistPortrait(activity));
		}
	}

	@Override
	public void enlargeClicked(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		videoPlaylistLayoutContext.setState(new VideoFullScreenLandscape(activity));
	}

	@Override
	public boolean onUp(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		// False leaves the up event to the caller.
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

}
