/*
 * Plays video content and IMA video ads in one view, implementing the SDK's VideoAdPlayer over an
 * inflated layout with a TrackingVideoView, VideoControls and a loading overlay. Content and ads
 * share the one video view: loadAd swaps in the ad source, and resumeContent reloads the stored
 * content Uri and seeks back to the position captured when content was paused. A private setState
 * applies each VideoState by changing controls, overlay and touch handling and by starting or
 * pausing playback. When trimBlackBars is set, the view measures itself to a 16:9 frame.
 */
package com.alravik.android.common.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.alravik.android.news.R;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

public class CustomVideoPlayer extends FrameLayout implements VideoAdPlayer
{
	/**
	 * Used only by setState; playContent, pauseContent, playAd or resumeAd, and pauseAd each
	 * select one value.
	 */
	public enum VideoState
	{
		AD_PLAYING, AD_PAUSED, CONTENT_PLAYING, CONTENT_PAUSED
	}

	private FrameLayout adUiContainer;
	private boolean contentIsPaused = false;
	/**
	 * Starts false, becomes true in playContent and resumeContent, and is cleared only by playAd;
	 * pausing content leaves it true.
	 */
	private boolean contentPlaying;
	private Context context;
	private boolean trimBlackBars;
	private boolean hideActionBar;
	/**
	 * Read only in the constructors, which recycle it.
	 */
	private TypedArray attributes;

	private View container;
	private View progressBackground;
	private View progressBar;
	private VideoControls videoControls;
	private TrackingVideoView videoView;
	private View rootView;
	/**
	 * Content position for resumeContent to seek to; -1 means none is pending.
	 */
	private int savedContentPosition = -1;
	/**
	 * Independent of savedContentPosition: written only by savePosition, read only by
	 * restorePosition, starting at 0.
	 */
	private int savedPosition = 0;
	private Uri videoUri;

	public CustomVideoPlayer( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );

		// defStyle is passed as the default style attribute, with no default style resource.
		attributes = context.obtainStyledAttributes( attrs, R.styleable.CustomVideoPlayer, defStyle, 0 );

		try
		{
			// When unset, bar trimming and hiding the action bar default to false and true.
			trimBlackBars = attributes.getBoolean( R.styleable.CustomVideoPlayer_trimBlackBars, false );
			hideActionBar = attributes.getBoolean( R.styleable.CustomVideoPlayer_hideActionBar, true );
		}
		finally
		{
			attributes.recycle();
		}

		// Must come before initializeView, which reads context and hideActionBar.
		this.context = context;
		initializeView();
	}

	public CustomVideoPlayer( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		attributes = context.obtainStyledAttributes( attrs, R.styleable.CustomVideoPlayer );

		try
		{
			trimBlackBars = attributes.getBoolean( R.styleable.CustomVideoPlayer_trimBlackBars, false );
			hideActionBar = attributes.getBoolean( R.styleable.CustomVideoPlayer_hideActionBar, true );
		}
		finally
		{
			attributes.recycle();
		}

		this.context = context;
		initializeView();
	}

	public CustomVideoPlayer( Context context )
	{
		// No attributes are read here, so trimBlackBars and hideActionBar keep their field default
		// of false.
		super( context );

		this.context = context;
		initializeView();
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		float width = MeasureSpec.getSize( widthMeasureSpec );
		float height = MeasureSpec.getSize( heightMeasureSpec );
		// A height size of 0 gives an infinite float ratio rather than an exception.
		float viewRatio = width / height;

		if ( trimBlackBars )
		{
			// shrink the view to a 16:9 frame
			if ( viewRatio < 16f / 9 || MeasureSpec.getMode( heightMeasureSpec ) == MeasureSpec.UNSPECIFIED )
			{
				height = Math.round( (9f * width) / 16 );
			}

			else
			{
				width = Math.round( (16f * height) / 9 );
			}
			// AT_MOST caps both dimensions at the computed frame instead of forcing them.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec( (int) height, MeasureSpec.AT_MOST );
			widthMeasureSpec = MeasureSpec.makeMeasureSpec( (int) width, MeasureSpec.AT_MOST );
		}

		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
	}

	@Override
	public void addCallback( VideoAdPlayer.VideoAdPlayerCallback callback )
	{
		videoView.addCallback( callback );
	}

	public void setVideoInfo( final Uri videoUri )
	{
		this.videoUri = videoUri;
		// Cleared so the new video does not inherit a pending seek from the previous one.
		savedContentPosition = -1;
		
		final Animation anim = AnimationUtils.loadAnimation( context, R.anim.fade_in );

		progressBar.setVisibility( View.VISIBLE );
		progressBackground.setVisibility( View.VISIBLE );
		progressBackground.setAnimation( anim );

		// The real source is set only after the fade-in ends, so the overlay covers the view
		// before the new video loads.
		videoView.setVideoURI( null );
		anim.setAnimationListener( new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart( Animation animation )
			{
			}

			@Override
			public void onAnimationRepeat( Animation animation )
			{
			}

			@Override
			public void onAnimationEnd( Animation animation )
			{
				// Once loaded, the prepared listener in initializeView hides the spinner and
				// starts playback.
				videoView.setVideoURI( videoUri );
				progressBar.setVisibility( View.INVISIBLE );
				
				Animation anim = AnimationUtils.loadAnimation( context, R.anim.fade_out );
				progressBackground.setAnimation( anim );
				anim.setAnimationListener( new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart( Animation animation )
					{
					}

					@Override
					public void onAnimationRepeat( Animation animation )
					{
					}

					@Override
					public void onAnimationEnd( Animation animation )
					{
						progressBackground.setVisibility( View.INVISIBLE );
					}
				} );
				// The fade-out starts 500 ms late, and its end hides the background.
				anim.setStartOffset( 500 );
				anim.start();
			}
		} );
		anim.start();
	}

	public void play()
	{
		videoView.start();
	}

	public void playContent()
	{
		contentIsPaused = false;
		contentPlaying = true;
		setState( VideoState.CONTENT_PLAYING );
	}

	public void pauseContent()
	{
		contentIsPaused = true;
		setState( VideoState.CONTENT_PAUSED );
	}

	public void resumeContent()
	{
		contentIsPaused = false;
		contentPlaying = true;
		// The source is reloaded because loadAd may have replaced it; the seek uses the position
		// that CONTENT_PAUSED recorded.
		videoView.setVideoURI( videoUri );
		seekTo( savedContentPosition );
		setState( VideoState.CONTENT_PLAYING );
	}

	public boolean isContentPlaying()
	{
		// Stays true while content is paused; videoViewIsActuallyPlaying asks the view instead.
		return contentPlaying;
	}

	public void savePosition()
	{
		savedPosition = videoView.getCurrentPosition();
	}

	public void restorePosition()
	{
		videoView.seekTo( savedPosition );
	}

	public boolean videoViewIsActuallyPlaying()
	{
		return videoView.isPlaying();
	}

	/**
	 * Init
	 */
	@SuppressLint( { "InflateParams", "ClickableViewAccessibility" } )
	protected void initializeView()
	{
		LayoutInflater videoPlayerLayoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflated with no parent and then added, so layout params come from addView.
		rootView = videoPlayerLayoutInflater.inflate( R.layout.video_player, null );
		addView( rootView );

		videoView = (TrackingVideoView) rootView.findViewById( R.id.video_view );
		videoView.getHolder().addCallback( new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceCreated( SurfaceHolder holder )
			{

			}

			@Override
			public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
			{
				SurfaceHolder videoViewHolder = videoView.getHolder();
				// Resets the surface to the view's layout size on each change.
				videoViewHolder.setSizeFromLayout();
			}

			@Override
			public void surfaceDestroyed( SurfaceHolder holder )
			{

			}
		} );

		videoControls = (VideoControls) rootView.findViewById( R.id.video_controls );
		progressBar = rootView.findViewById( R.id.video_progress_bar );
		progressBackground = rootView.findViewById( R.id.video_progress_background );

		container = rootView.findViewById( R.id.videoPlayerRelativeLayout );

		videoControls.setHideActionBar( hideActionBar );
		videoControls.setMediaPlayer( videoView );
		// Runs for any prepared source, content or ad, and starts playback at once.
		videoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared( MediaPlayer mp )
			{
				progressBar.setVisibility( View.INVISIBLE );
				play();
			}
		} );
		videoView.setOnTouchListener( new OnTouchListener()
		{

			@SuppressLint( "ClickableViewAccessibility" )
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				// Toggles only while contentPlaying is false, before content starts or after
				// playAd; returning false leaves the event for other handlers.
				if ( !contentPlaying )
				{
					videoView.togglePlayback();
				}

				return false;
			}
		} );

		adUiContainer = new FrameLayout( getContext() );
		// Index -1 appends the container last, so it draws above the player layout; getUiContainer
		// returns it.
		addView( adUiContainer, -1 );
	}

	public void setEnlargeVideoListener( OnClickListener clickListener )
	{
		videoControls.setEnlargeListener( clickListener );
	}

	public ViewGroup getUiContainer()
	{
		return adUiContainer;
	}

	public void setCompletionCallback( TrackingVideoView.CompleteCallback callback )
	{
		videoView.setCompleteCallback( callback );
	}

	@SuppressLint( "ClickableViewAccessibility" )
	private void setState( VideoState state )
	{
		// Ad states hide controls and clear the container's touch listener; content states show
		// controls and install one that refreshes them, returning false so touches are not
		// consumed.
		switch ( state ) {
			case AD_PLAYING:
				progressBackground.setVisibility( View.INVISIBLE );
				progressBar.setVisibility( View.INVISIBLE );
				videoControls.hide();
				videoView.start();
				container.setOnTouchListener( null );
				break;
			case CONTENT_PLAYING:
				progressBackground.setVisibility( View.INVISIBLE );
				progressBar.setVisibility( View.INVISIBLE );
				container.setOnTouchListener( new OnTouchListener()
				{
					@Override
					public boolean onTouch( View v, MotionEvent event )
					{
						// Passes 3000 here, while the paused listener calls updateShowState with
						// no argument.
						videoControls.updateShowState( 3000 );

						return false;
					}
				} );
				videoControls.show();
				videoView.start();
				videoControls.updatePausePlay();
				videoControls.updateShowState();
				break;
			case CONTENT_PAUSED:
				// Captured before pausing so resumeContent can seek back here after the source
				// changes.
				savedContentPosition = videoView.getCurrentPosition();
				videoView.pause();
				videoControls.show();
				progressBackground.setVisibility( View.INVISIBLE );
				progressBar.setVisibility( View.INVISIBLE );

				container.setOnTouchListener( new OnTouchListener()
				{

					@Override
					public boolean onTouch( View v, MotionEvent event )
					{
						videoControls.updateShowState();

						return false;
					}
				} );
				break;
			case AD_PAUSED:
				progressBar.setVisibility( View.INVISIBLE );
				progressBackground.setVisibility( View.INVISIBLE );
				videoControls.hide();
				videoView.pause();
				container.setOnTouchListener( null );
				break;
		}

		Log.i( "Velmar", "setState" + state.toString() );
	}

	@Override
	public void loadAd( String url )
	{
		// The view now holds the ad source. The pending content seek is kept for resumeContent.
		videoView.setVideoPath( url );
	}

	@Override
	public void playAd()
	{
		// Clearing the flag lets taps on the video view toggle ad playback.
		contentPlaying = false;
		setState( VideoState.AD_PLAYING );
	}

	@Override
	public void pauseAd()
	{
		setState( VideoState.AD_PAUSED );
	}

	@Override
	public void removeCallback( VideoAdPlayer.VideoAdPlayerCallback callback )
	{
		videoView.removeCallback( callback );
	}

	@Override
	public void resumeAd()
	{
		setState( VideoState.AD_PLAYING );
	}

	@Override
	public void stopAd()
	{
		// Only stops the view; flags, controls and touch listeners keep the last state set.
		videoView.stopPlayback();
	}

	@Override
	public VideoProgressUpdate getAdProgress()
	{
		int duration = 0;
		if ( videoView != null )
		{
			duration = videoView.getDuration();
		}
		VideoProgressUpdate result;
		// A zero or negative duration, including a missing view, reports VIDEO_TIME_NOT_READY;
		// otherwise position 12000 of 30000 gives VideoProgressUpdate(12000, 30000).
		if ( duration <= 0 )
		{
			result = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
		}
		else
		{
			result = new VideoProgressUpdate( videoView.getCurrentPosition(), duration );
			Log.i( "PLAYER", result.toString() );
		}
		return result;
	}

	public void seekTo( int position )
	{
		videoView.seekTo( position );
		// If the view reports a different position right after seeking, the target is kept pending
		// for resumeContent; otherwise the pending seek is cleared.
		if ( videoView.getCurrentPosition() != position )
		{
			savedContentPosition = position;
		}
		else
		{
			savedContentPosition = -1;
		}
	}

	public int getCurrentPosition()
	{
		return videoView.getCurrentPosition();
	}

	public int getDuration()
	{
		int duration = 0;

		if ( videoView != null )
		{
			duration = videoView.getDuration();
		}

		return duration;
	}

	public int getVideoControlsVisibility()
	{
		return videoControls.getVisibility();
	}

	public void setHideActionBar( boolean hideActionBar )
	{
		// Updates the controls only; the hideActionBar field keeps its constructor value.
		videoControls.setHideActionBar( hideActionBar );
	}
}
