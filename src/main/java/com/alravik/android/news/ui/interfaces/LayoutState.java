package com.alravik.android.news.ui.interfaces;

import android.content.res.Configuration;

import com.alravik.android.news.ui.videoPlaylistStates.VideoPlaylistLayoutContext;

/**
 * One layout of the video playlist screen (playlist or full screen, portrait or landscape).
 * VideoPlaylistLayoutContext holds the current state and forwards each event to it; a state moves
 * to another one through VideoPlaylistLayoutContext.setState.
 */
public interface LayoutState {

	/**
	 * Applies this state's layout to the activity's views.
	 */
	void refreshLayout(VideoPlaylistLayoutContext videoPlaylistContext);

	void rotate(VideoPlaylistLayoutContext videoPlaylistContext, int rotation);

	void rotate(VideoPlaylistLayoutContext videoPlaylistLayoutContext, Configuration config);

	/**
	 * The player's enlarge button was tapped.
	 */
	void enlargeClicked(VideoPlaylistLayoutContext videoPlaylistLayoutContext);

	/**
	 * @return true when the state consumed Up
	 */
	boolean onUp(VideoPlaylistLayoutContext videoPlaylistLayoutContext);

	/**
	 * @return true when the state consumed Back
	 */
	boolean onBack(VideoPlaylistLayoutContext videoPlaylistLayoutContext);

	boolean isFullScreen();

	/**
	 * The last video of the playlist has finished.
	 */
	void videoListComplete(VideoPlaylistLayoutContext videoPlaylistLayoutContext);
}
