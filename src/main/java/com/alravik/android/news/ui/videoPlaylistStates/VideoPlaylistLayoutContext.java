/*
 * Holds the current LayoutState of the video playlist screen and forwards every event to it,
 * passing itself so the state can read the portrait-only flag and replace itself via setState.
 * setState always refreshes the layout of the new state at once, and the constructor picks the
 * portrait or landscape playlist state from the current configuration and refreshes it before
 * returning.
 */
package com.alravik.android.news.ui.videoPlaylistStates;

import android.content.res.Configuration;

import com.alravik.android.news.ui.activity.ActivityVideoPlaylist;
import com.alravik.android.news.ui.interfaces.LayoutState;

public class VideoPlaylistLayoutContext {
	LayoutState state;
	/**
	 * Fixed at construction; states read it through getPortraitOnlyModeStatus.
	 */
	boolean inPortraitOnlyMode;
	
	public VideoPlaylistLayoutContext(ActivityVideoPlaylist activity, boolean inPortraitOnlyMode) {
		state = (activity.getResources().getConfiguration().orientation
			== Configuration.ORIENTATION_PORTRAIT) ? new VideoPlaylistPortrait(activity) : new VideoPlaylistLandscape(activity);
		this.inPortraitOnlyMode = inPortraitOnlyMode;
		refreshLayout();
	}
	
	public void enlargeClicked() {
		state.enlargeClicked(this);
	}
	
	public void rotate(int rotation) {
		state.rotate(this, rotation);
	}
	
	public void rotate(Configuration config) {
		state.rotate(this, config);
	}
	
	public void refreshLayout() {
		state.refreshLayout(this);
	}

	public void setState(LayoutState state) {
		this.state = state;
		refreshLayout();
	}

	public LayoutState getState() {
		return state;
	}
	
	public boolean onUp() {
		return state.onUp(this);
	}

	public boolean onBack() {
		return state.onBack(this);
	}

	public boolean getPortraitOnlyModeStatus() {
		return inPortraitOnlyMode;
	}
	
	public boolean isFullScreen() {
		return state.isFullScreen();
	}

	public void videoListComplete() {
		state.videoListComplete(this);
	}
	
}
