/*
 * Full-screen portrait layout state for the video playlist screen: refreshLayout hides both
 * playlist containers and the details panel, centers the playlist wrapper and paints the unpadded
 * container black, while keeping the action bar shown. Unlike the landscape full-screen state it
 * ignores the portrait-only flag: rotating to landscape always moves to VideoFullScreenLandscape,
 * and enlarge, up, back and end of playlist all return to VideoPlaylistPortrait through
 * VideoPlaylistLayoutContext.setState.
 */
package com.alravik.android.news.ui.videoPlaylistStates;

import android.content.res.Configuration;
import android.graphics.Color;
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
 * ActivityVideoPlaylist should occupy whole screen. Video is shown in portrait orientation.
 * 
 */
public class VideoFullScreenPortrait implements LayoutState {
	private ActivityVideoPlaylist activity;
	private View portraitContainer;
	private View landscapeContainer;
	private View layoutContainer;
	private View playlistWrapper;
	private View videoDetails;
	private TextView videoDescription;
	private CustomVideoPlayer videoPlayer;
	
	public VideoFullScreenPortrait(ActivityVideoPlaylist activity) {
		this.activity = activity;
		portraitContainer = activity.findViewById(R.id.playlist_container_portrait);
		landscapeContainer = activity.findViewById(R.id.playlist_container_landscape);
		layoutContainer = activity.findViewById(R.id.video_playlist_container);
		playlistWrapper = activity.findViewById(R.id.playlist_wrapper);
		videoDetails = activity.findViewById(R.id.video_playlist_details);
		videoDescription = (TextView) activity.findViewById(R.id.video_description);
		videoPlayer = (CustomVideoPlayer) activity.findViewById(R.id.video_player);
	}

	@Override
	public void refreshLayout(VideoPlaylistLayoutContext videoPlaylistContext) {
		// Records one expand action per refresh of this state.
		OmnitureTracker.trackAction("playlistvideoexpand", null, activity.getApplicationContext());
		// Keeps the action bar visible, where VideoFullScreenLandscape hides it; the video
		// container gravity is not touched and stays as the previous state set it, for example
		// CENTER after full-screen landscape.
		videoPlayer.setHideActionBar(false);
		portraitContainer.setVisibility(View.GONE);
		landscapeContainer.setVisibility(View.GONE);
		videoDetails.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		playlistWrapper.setLayoutParams(params);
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
		// A portrait configuration is ignored; landscape always leads to full-screen landscape,
		// even in portrait-only mode.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Rotate to horizontal landscape mode
			videoPlaylistLayoutContext.setState(new VideoFullScreenLandscape(activity));
			videoPlaylistLayoutContext.refreshLayout();
		}
	}

	@Override
	public void enlargeClicked(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		// Leave full screen, back to the portrait playlist
		videoPlaylistLayoutContext.setState(new VideoPlaylistPortrait(activity));
	}

	@Override
	public boolean onUp(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		videoPlaylistLayoutContext.setState(new VideoPlaylistPortrait(activity));
		videoPlaylistLayoutContext.refreshLayout();
		// True tells the caller the up event was consumed.
		return true;
	}

	@Override
	public boolean onBack(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		return onUp(videoPlaylistLayoutContext);
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void videoListComplete(VideoPlaylistLayoutContext videoPlaylistLayoutContext) {
		// When the playlist finishes, full screen is left for the portrait playlist, whose refresh
		// brings back the details panel and the portrait container.
		videoPlaylistLayoutContext.setState(new VideoPlaylistPortrait(activity));
	}

}
