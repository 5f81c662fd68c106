/*
 * Inflates the control layout and connects its buttons and seek bar to the MediaPlayerControl
 * given through setMediaPlayer. show makes the bar visible and starts progressRunnable, which
 * refreshes the seek bar and times every 500 ms while the bar stays visible; hide cancels both
 * runnables. updateShowState shows the bar and queues hideRunnable, but only while the player
 * plays and no drag is in progress. Seeking maps the bar's 0–1000 range onto the player's
 * duration.
 */
package com.alravik.android.common.video;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alravik.android.news.R;

import java.util.Locale;

/**
 * The player's control bar: play/pause, elapsed time, seek bar, duration and an optional enlarge
 * button. While the player plays, updateShowState hides the bar again after a timeout. With
 * hideActionBar set, the activity's action bar shows and hides together with the bar.
 */
public class VideoControls extends FrameLayout {

	/**
	 * How long updateShowState with no argument waits before hiding the bar.
	 */
	private static final int DEFAULT_TIMEOUT_MS = 3000;
	private static final int PROGRESS_INTERVAL_MS = 500;
	/**
	 * Seek bar resolution: progress runs from 0 to 1000 whatever the video's length.
	 */
	private static final int SEEK_BAR_MAX = 1000;

	private MediaController.MediaPlayerControl player;
	private boolean hideActionBar;
	/**
	 * True while the user drags the seek bar. It pauses progress updates and the auto-hide, so
	 * neither fights the drag.
	 */
	private boolean dragging;

	private Button pausePlayButton;
	private Button enlargeButton;
	private SeekBar seekBar;
	private TextView currentTime;
	private TextView endTime;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			// Reschedules itself only while the bar is visible, so the loop stops once the bar is
			// hidden.
			if (getVisibility() == View.VISIBLE) {
				postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	public VideoControls(Context context) {
		super(context);
		init(context);
	}

	public VideoControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoControls(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.video_controls, this, true);
		pausePlayButton = (Button) findViewById(R.id.video_controls_pause_play);
		enlargeButton = (Button) findViewById(R.id.video_controls_enlarge);
		seekBar = (SeekBar) findViewById(R.id.video_controls_seek_bar);
		currentTime = (TextView) findViewById(R.id.video_controls_current_time);
		endTime = (TextView) findViewById(R.id.video_controls_end_time);

		seekBar.setMax(SEEK_BAR_MAX);
		pausePlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				// Refreshes the button text and restarts the hide timer. After a pause nothing is
				// queued; after a start the bar hides after the default timeout.
				updatePausePlay();
				updateShowState();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only user drags seek. Progress set by updateProgress arrives with fromUser false
				// and must not move playback.
				if (fromUser && player != null) {
					// Widened to long before multiplying, so long durations do not overflow. For
					// example, 120000 ms at progress 250 seeks to 30000 ms.
					long position = (long) player.getDuration() * progress / SEEK_BAR_MAX;
					player.seekTo((int) position);
					// Shows the new time at once, because updateProgress skips its updates while
					// dragging.
					currentTime.setText(formatTime((int) position));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				dragging = true;
				// Keeps the bar from hiding in the middle of a drag.
				removeCallbacks(hideRunnable);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				dragging = false;
				// Restarts the hide timer now that dragging is false.
				updateShowState();
			}
		});
		// Hidden until setEnlargeListener gives it a listener.
		enlargeButton.setVisibility(View.GONE);
	}

	public void setHideActionBar(boolean hideActionBar) {
		this.hideActionBar = hideActionBar;
	}

	public void setMediaPlayer(MediaController.MediaPlayerControl player) {
		this.player = player;
		updatePausePlay();
	}

	/**
	 * The enlarge button shows only once it has a listener.
	 */
	public void setEnlargeListener(View.OnClickListener listener) {
		enlargeButton.setOnClickListener(listener);
		enlargeButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
	}

	public void show() {
		// Cancels any pending hide, so an older timer cannot hide a bar that was just shown.
		removeCallbacks(hideRunnable);
		setVisibility(View.VISIBLE);
		setActionBarShown(true);
		updatePausePlay();
		// Removing before posting keeps a single progress loop running when show is called again.
		removeCallbacks(progressRunnable);
		post(progressRunnable);
	}

	public void hide() {
		removeCallbacks(hideRunnable);
		removeCallbacks(progressRunnable);
		setVisibility(View.GONE);
		setActionBarShown(false);
	}

	public void updateShowState() {
		updateShowState(DEFAULT_TIMEOUT_MS);
	}

	/**
	 * Shows the bar; while the player plays it hides again after timeoutMs.
	 */
	public void updateShowState(int timeoutMs) {
		// show cancels the previous hide timer, so each call restarts the countdown.
		show();
		if (player != null && player.isPlaying() && !dragging) {
			postDelayed(hideRunnable, timeoutMs);
		}
	}

	public void updatePausePlay() {
		boolean playing = player != null && player.isPlaying();
		pausePlayButton.setText(playing ? R.string.video_controls_pause : R.string.video_controls_play);
	}

	private void updateProgress() {
		if (player == null || dragging) {
			return;
		}
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		if (duration > 0) {
			// Scaled in long; for example, 45000 ms of 180000 ms puts the bar at 250. A duration
			// of zero or less leaves the bar where it was.
			seekBar.setProgress((int) ((long) SEEK_BAR_MAX * position / duration));
		}
		// Maps the buffer percentage from 0–100 onto 0–1000; for example, 40% gives 400.
		seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_BAR_MAX / 100);
		currentTime.setText(formatTime(position));
		// A negative duration is shown as 00:00.
		endTime.setText(formatTime(Math.max(duration, 0)));
	}

	private void setActionBarShown(boolean shown) {
		// Acts only with an Activity context that has an action bar; otherwise nothing changes.
		if (hideActionBar && getContext() instanceof Activity) {
			ActionBar actionBar = ((Activity) getContext()).getActionBar();
			if (actionBar != null) {
				if (shown) {
					actionBar.show();
				} else {
					actionBar.hide();
				}
			}
		}
	}

	private static String formatTime(int ms) {
		// Truncates to whole seconds. For example, 3725000 ms is 3725 s and is shown as 1:02:05,
		// while 125000 ms is shown as 02:05.
		int totalSeconds = ms / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds / 60) % 60;
		int seconds = totalSeconds % 60;
		return hours > 0
				? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
