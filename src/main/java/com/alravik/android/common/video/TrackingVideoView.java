/*
 * Wraps VideoView's playback calls to keep a three-state playback state, and turns each change of
 * that state into an IMA VideoAdPlayerCallback event. A start from STOPPED reports play, a start
 * from PAUSED reports resume, and a pause while PLAYING reports pause. The completion and error
 * listeners installed at construction report ended and error. Callers add and remove ad callbacks
 * and set one CompleteCallback, which hears only completion.
 */
package com.alravik.android.common.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A VideoView that reports play, pause, resume, end and error to the IMA player callbacks, and
 * tells a CompleteCallback when the current source (ad or content) has played to its end.
 */
public class TrackingVideoView extends VideoView {

	public interface CompleteCallback {
		void onComplete();
	}

	private enum PlaybackState {
		STOPPED, PAUSED, PLAYING
	}

	/**
	 * Each registered IMA callback is told of every reported playback event, in the order the
	 * callbacks were added.
	 */
	private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<>(1);
	private CompleteCallback completeCallback;
	/**
	 * Starts as STOPPED, so the first start reports onPlay.
	 */
	private PlaybackState playbackState = PlaybackState.STOPPED;

	public TrackingVideoView(Context context) {
		super(context);
		init();
	}

	public TrackingVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TrackingVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Back to STOPPED, so the next start reports onPlay rather than onResume.
				playbackState = PlaybackState.STOPPED;
				for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
					callback.onEnded();
				}
				if (completeCallback != null) {
					completeCallback.onComplete();
				}
			}
		});
		super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				playbackState = PlaybackState.STOPPED;
				for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
					callback.onError();
				}
				// Not consumed: VideoView shows its error and then reports completion.
				return false;
			}
		});
	}

	public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
		adCallbacks.add(callback);
	}

	public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
		adCallbacks.remove(callback);
	}

	public void setCompleteCallback(CompleteCallback callback) {
		this.completeCallback = callback;
	}

	@Override
	public void start() {
		super.start();
		PlaybackState previous = playbackState;
		playbackState = PlaybackState.PLAYING;
		for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
			// A start while already PLAYING reports nothing, so calling start twice gives no
			// second onPlay.
			if (previous == PlaybackState.PAUSED) {
				callback.onResume();
			} else if (previous == PlaybackState.STOPPED) {
				callback.onPlay();
			}
		}
	}

	@Override
	public void pause() {
		super.pause();
		// Only a pause that interrupts playback is reported. Pausing while stopped or already
		// paused stays silent, and a STOPPED view does not become PAUSED.
		if (playbackState == PlaybackState.PLAYING) {
			playbackState = PlaybackState.PAUSED;
			for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
				callback.onPause();
			}
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		// No callback hears of a stop; resetting the state only makes the next start report
		// onPlay.
		playbackState = PlaybackState.STOPPED;
	}

	public void togglePlayback() {
		// Chooses the action from VideoView's isPlaying, not from the tracked state.
		if (isPlaying()) {
			pause();
		} else {
			start();
		}
	}
}
