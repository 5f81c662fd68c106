/*
 * Full-screen landscape layout state for the video playlist screen: refreshLayout hides both
 * playlist containers and the details panel, centers the player on a black, unpadded background
 * and asks the player to hide the action bar. Every way out of this state depends on the
 * portrait-only flag held by VideoPlaylistLayoutContext. With the flag off, enlarge, up, back and
 * end of playlist switch to VideoPlaylistLandscape through setState, which refreshes the new
 * layout at once. With the flag on, they only request portrait orientation, and the change of
 * state is left to rotate(Configuration) once a portrait configuration arrives.
 */
package com.alravik.android.news.ui.videoPlaylistStates;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.common.video.CustomVideoPlayer;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist;
import com.alravik.android.news.ui.interfaces.LayoutState;

/**
 * ActivityVideoPlaylist should occupy whole screen. Video is shown in landscape orientation.
 * 
 */
public class VideoFullScreenLandscape implements LayoutState {
	private ActivityVideoPlaylist activity;
	private View portraitContainer;
	private View landscapeContainer;
	private View layoutContainer;
	private View playlistWrapper;
	private View videoDetails;
	private TextView videoDescription;
	private RelativeLayout videoContainer;
	private CustomVideoPlayer videoPlayer;

	public VideoFullScreenLandscape(ActivityVideoPlaylist activity) {
		this.activity = activity;
		portraitContainer = activity.findViewById(R.id.playlist_container_portrait);
		landscapeContainer = activity.findViewById(R.id.playlist_container_landscape);
		layoutContainer = activity.findViewById(R.id.video_playlist_container);
		playlistWrapper = activity.findViewById(R.id.playlist_wrapper);
		videoDetails = activity.findViewById(R.id.video_playlist_details);
		videoDescription = (TextView) activity.findViewById(R.id.video_description);
		videoContainer = (RelativeLayout) activity.findViewById(R.id.video_container);
		videoPlayer = (CustomVideoPlayer) activity.findViewById(R.id.video_player);
	}

	@Override
	public void refreshLayout(VideoPlaylistLayoutContext videoPlaylistContext) {
		// Runs on every refresh of this state, so each entry into it records one expand action.
		OmnitureTracker.trackAction("playlistvideoexpand", null, activity.getApplicationContext());
		videoPlayer.setHideActionBar(true);
		portraitContainer.setVisibility(View.GONE);
		landscapeContainer.setVisibility(View.GONE);
		videoDetails.setVisibility(View.GONE);
		// A fresh LayoutParams with a CENTER_IN_PARENT rule replaces whatever rules the playlist
		// states put on the wrapper; the playlist states in turn replace it with params that have
		// no rules.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		playlistWrapper.setLayoutParams(params);
		videoContainer.setGravity(Gravity.CENTER);
		layoutContainer.setPadding(0, 0, 0, 0);
		layoutContainer.setBackgroundColor(Color.BLACK);
	}

	@Override
	public void rotate(VideoPlaylistLayoutContext videoPlaylistContext, int rotation) {
	}

	@Override
	public void rotate(
			VideoPlaylistLayoutContext videoPlaylistLayoutContext,
			Configuration config) {
		// Only a move to portrait changes state; a landscape configuration leaves this state as it
		// is. Portrait-only mode falls back to the portrait playlist, otherwise playback stays
		// full screen in VideoFullScreenPortrait.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Rotate to vertical portrait mode
			if(videoPlaylistLayoutContext.getPortraitOnlyModeStatus()){
				videoPlaylistLayoutContext.setState(new VideoPlaylistPortrait(activity));
			} else {
				videoPlaylistLayoutContext.setState(new VideoFullScreenPortrait(activity));
			}
		}
	}

	@Override
	public void enlargeClicked(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		// Rotate to vertical portrait mode
		if(videoPlaylistLayoutContext.getPortraitOnlyModeStatus()){
			// No setState here: the layout stays full-screen landscape until a portrait
			// configuration reaches rotate(Configuration).
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			videoPlaylistLayoutContext.setState(new VideoPlaylistLandscape(activity));
		}
	}

	@Override
	public boolean onUp(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		if(videoPlaylistLayoutContext.getPortraitOnlyModeStatus()){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			videoPlaylistLayoutContext.setState(new VideoPlaylistLandscape(activity));
		}
		// Returning true marks the up event as handled, whichever branch ran.
		return true;
	}

	@Override
	public boolean onBack(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		// Back behaves exactly as up, including the true result.
		return onUp(videoPlaylistLayoutContext);
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void videoListComplete(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		if(videoPlaylistLayoutContext.getPortraitOnlyModeStatus()){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			videoPlaylistLayoutContext.setState(new VideoPlaylistLandscape(activity));
		}
	}

}
