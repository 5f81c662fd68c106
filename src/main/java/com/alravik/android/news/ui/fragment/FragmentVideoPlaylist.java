/*
 * Shows the host's video playlist as a RecyclerView grid and keeps the host activity, cast to
 * VideoPlaylistTracker in onAttach, in step with it. The tracker supplies the playlist and the
 * current video. It receives the scroll position as the list scrolls and card clicks through
 * VideoItemOnClickListener, and its stored position is used to restore scrolling when the view is
 * rebuilt. highlightVideo walks the attached cards, highlights the one whose id matches the video
 * and deselects the rest, then scrolls to that video's position if its card is not fully on
 * screen.
 */
package com.alravik.android.news.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.VideoPlaylistAdapter;
import com.alravik.android.news.utils.VideoPlaylistTracker;

public class FragmentVideoPlaylist extends BaseFragment {

	private RecyclerView rv;
	private RecyclerView.LayoutManager rvLayoutMananger;
	private VideoPlaylistAdapter rvAdapter;
	private VideoPlaylistTracker videoPlaylistTracker;

	public static FragmentVideoPlaylist newInstance() {
		return new FragmentVideoPlaylist();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_playlist, container, false);
		rv = (RecyclerView) view.findViewById(R.id.video_list);
		// The column count comes from a boolean resource, so configurations flagged as two-pane
		// get a two-column grid and all others get one column.
		int cols = getResources().getBoolean(R.bool.isVideoTwoPane) ? 2 : 1;
		rvLayoutMananger = new GridLayoutManager(getActivity().getApplicationContext(), cols);
		rv.setLayoutManager(rvLayoutMananger);
		rv.setHasFixedSize(true);
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				videoPlaylistTracker.setScrollPosition(
						recyclerView.getChildViewHolder(
								recyclerView.getChildAt(0))
								.getPosition());
			}
		});
		// Depends on onAttach having set the tracker, which Android does before onCreateView.
		rv.scrollToPosition(videoPlaylistTracker.getScrollPosition());
		// Without a playlist no adapter is attached, so the list stays empty.
		if (videoPlaylistTracker.getVideoPlaylist() != null) {
			rvAdapter = new VideoPlaylistAdapter(getActivity().getApplicationContext(), videoPlaylistTracker.getVideoPlaylist(), new VideoItemOnClickListener(videoPlaylistTracker), videoPlaylistTracker);
			rvAdapter.notifyDataSetChanged();
			rv.setAdapter(rvAdapter);
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		videoPlaylistTracker.getScrollPosition();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement VideoPlaylistTracker, or this cast throws
		// ClassCastException.
		videoPlaylistTracker = (VideoPlaylistTracker) activity;

	}

	public void highlightVideo() {
		highlightVideo(videoPlaylistTracker.getCurrentVideo());
	}
	public void highlightVideo(Video video) {
		if (video == null) {
			video = videoPlaylistTracker.getCurrentVideo();
		}
		if (rv!= null) {
			//highlight the video card for the video that is being clicked
			int childCount = rv.getChildCount();
			// indexOf returns -1 when the video is not in the playlist.
			int position = videoPlaylistTracker.getVideoPlaylist().getAssetVideos().indexOf(video);
			boolean isInView = false;

			for (int i = 0; i < childCount; i++) {
				VideoPlaylistAdapter.PlaylistCardViewHolder pcViewHolder =
						((VideoPlaylistAdapter.PlaylistCardViewHolder)rv.getChildViewHolder(rv.getChildAt(i)));
				if (getResources().getBoolean(R.bool.isVideoTwoPane)) {
				}

				long vidID = video.getId();
				long ID = pcViewHolder.currentId;
				// A card counts as in view only when both its top and bottom lie inside the
				// RecyclerView, so a card that is partly clipped still causes a scroll.
				if (pcViewHolder.getPosition() == position && rv.getChildAt(i).getTop() >= 0 && rv.getChildAt(i).getBottom() <= rv.getHeight()) {
					isInView = true;
				}
				// Highlighting is decided by video id, while the in-view check above uses the
				// adapter position.
				if (vidID == ID) {
					rvAdapter.highlightView(pcViewHolder);
				} else {
					rvAdapter.deselectView(pcViewHolder);
				}
			}
			if (!isInView) {

				rv.smoothScrollToPosition(position);
			}
			videoPlaylistTracker.setScrollPosition(position);
		}
	}

	/**
	 * Passes the id of a clicked card to the tracker, which sets the current video from it.
	 */
	public class VideoItemOnClickListener implements VideoPlaylistAdapter.VideoCardHolderClickListener {

		private VideoPlaylistTracker videoTracker;

		public VideoItemOnClickListener(VideoPlaylistTracker videoTracker) {
			this.videoTracker = videoTracker;
		}

		@Override
		public void onCardClick(long currentId) {
			videoTracker.setCurrentVideo(currentId);
		}
	}



}
