package com.alravik.android.news.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Custom page transformer that cross-fades pages while sliding them.
 */
public class CrossFadePageTransformer implements ViewPager.PageTransformer {

	private final boolean useHardwareLayer;

	public CrossFadePageTransformer( boolean useHardwareLayer_in ) {
		useHardwareLayer = useHardwareLayer_in;
	}

	@Override
	public void transformPage( View view, float position ) {
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();

		// The layer type is set on every call; the position 0 block below may switch it back to
		// none.
		if( useHardwareLayer ) {
			view.setLayerType( View.LAYER_TYPE_HARDWARE, null );
		} else {
			view.setLayerType( View.LAYER_TYPE_NONE, null );
		}

		if( position < -1 ) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha( 0 );

		} else if( position <= 1 ) { // [-1,1]

			view.setVerticalScrollBarEnabled( false );
			// Alpha is 1 + 1.3 * position, clamped to [0, 1]: position -0.5 gives 0.35, and -1
			// gives 0.
			if( position <= 0 ) { // [-1, 0]
				// This page is moving out to the left
				view.setAlpha( Math.min( 1, Math.max( 0, 1 + ( position * 1.3f ) ) ) );
				if( position == -1f ) {
					view.setVisibility( View.INVISIBLE );
				} else {
					view.setVisibility( View.VISIBLE );
				}
				// Applies a counter-translation of 0.8 page widths per unit of position, so pages
				// move at a fifth of normal speed. For example, width 1000 at -0.5 gives +400, a
				// net shift of -100.
				view.setTranslationX( pageWidth * -position + pageWidth * position / 5f );
			} else if( position <= 1 ) { // (0,1]
				// This page is moving in from the right

				view.setTranslationX( pageWidth * -position + pageWidth * position / 5f );
				view.setAlpha( Math.min( 1f, Math.max( 0, 1 - ( position * 1.3f ) ) ) );
			}
			// Once the page settles at 0, this restores full alpha and the scroll bar and drops
			// any layer.
			if( position == 0f ) {
				view.setAlpha( 1f );
				view.setVerticalScrollBarEnabled( true );
				view.setLayerType( View.LAYER_TYPE_NONE, null );
			}
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha( 0 );
		}
	}
}
