/*
 * Interpolates a view's layout height between two fixed values over the set duration, writing the
 * height into its layout params and asking for a layout on each frame.
 */
package com.alravik.android.news.ui.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from one value to another, relaying out on every frame.
 */
public class ExpandCollapseAnimation extends Animation {

	private final View target;
	private final int fromHeight;
	private final int toHeight;

	public ExpandCollapseAnimation(View target, int fromHeight, int toHeight, int durationMs) {
		this.target = target;
		this.fromHeight = fromHeight;
		this.toHeight = toHeight;
		setDuration(durationMs);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// Linear in the interpolated time: from 100 to 300 at 0.25 gives 100 + 200 × 0.25 = 150.
		params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
		target.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
