package com.alravik.android.news.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class GraphicalUtilities {

	/**
	 * Maximizes the given target width and height to the aspect ratio given by the source dimensions. If only one
	 * target dimension is positive, the other is derived from it. If both are positive, one of them is enlarged so the
	 * result covers the target; either the resulting width or height may then exceed the original bounds, and it is
	 * the caller's responsibility to handle that, e.g. by cropping.
	 *
	 * @param targetWidth  the width we are trying to maximize size to
	 * @param targetHeight same for the height
	 * @param sourceWidth  the width of the object supplying the aspect ratio
	 * @param sourceHeight same for the height
	 * @return resulting target width/height
	 */
	public static int[] getMaximizedSizeToFitDimensions( int targetWidth, int targetHeight, int sourceWidth,
														 int sourceHeight ) {
		// The XOR is true when exactly one target dimension is positive. Target width 300 with a
		// 1600x900 source gives height 300*900/1600 = 168, truncated by integer division. A source
		// dimension of 0 throws ArithmeticException.
		if( targetHeight > 0 ^ targetWidth > 0 ) { // if only one of them is specified, derive the other to preserve aspect ratio
			if( targetWidth > 0 ) {
				targetHeight = targetWidth * sourceHeight / sourceWidth;
			} else if( targetHeight > 0 ) {
				targetWidth = targetHeight * sourceWidth / sourceHeight;
			}
		} else if( targetWidth > 0 ) { // only compare aspect ratios if both targetWidth and targetHeight are named.
			float targetAspectRatio = (float) targetHeight / targetWidth;
			float sourceAspectRatio = (float) sourceHeight / sourceWidth;
			// For a 300x300 target and 1600x900 source, the ratio 1.0 exceeds 0.5625, so width
			// becomes 533 and the result 533x300 covers the target.
			if( targetAspectRatio > sourceAspectRatio ) { // target is taller than source, scale width from height
				targetWidth = targetHeight * sourceWidth / sourceHeight;
			} else { // target is wider than source, scale height from width
				targetHeight = targetWidth * sourceHeight / sourceWidth;
			}
		}
		int[] result = { targetWidth, targetHeight };
		return result;
	}

	/**
	 * Returns the width and height of the default display, in pixels.
	 *
	 * @param context_in the context
	 * @return the width and height as ints
	 */
	public static int[] getScreenWidthAndHeight( Context context_in ) {
		WindowManager wm = (WindowManager) context_in.getSystemService( Context.WINDOW_SERVICE );
		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		int[] widthAndHeight = { width, height };
		return widthAndHeight;
	}

	public static int largerOf2( int x, int y ) {
		return x > y ? x : y;
	}
}
