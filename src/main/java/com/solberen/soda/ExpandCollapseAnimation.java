/*
 * Animates a view open or shut inside its LinearLayout: each frame, applyTransformation writes a
 * new bottom margin into the view's own layout params and requests a layout, so the parent reflows
 * around it. The constructor fixes the direction and target margin from the margin and height it
 * reads, and the final frame snaps to the target once.
 */
package com.solberen.soda;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in or out of a LinearLayout by animating its bottom margin. A view whose margin
 * starts negative opens (margin to 0, made VISIBLE at once); any other view closes (margin to
 * minus its height) and is made INVISIBLE when the close ends, the closed state FaqListAdapter
 * uses as well.
 */
public class ExpandCollapseAnimation extends Animation {
	private final View animatedView;
	private final LinearLayout.LayoutParams layoutParams;
	private final int marginStart;
	private final int marginEnd;
	private final boolean opening;
	private boolean ended = false;

	/**
	 * The view's layout params must be LinearLayout.LayoutParams; its height is read now, so the
	 * view should already be laid out.
	 */
	public ExpandCollapseAnimation(View view, int durationMillis) {
		setDuration(durationMillis);
		animatedView = view;
		layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

		marginStart = layoutParams.bottomMargin;
		opening = marginStart < 0;
		// With a height of 120, a margin of 0 closes toward -120, while a margin of -120 opens
		// toward 0.
		marginEnd = opening ? 0 : -view.getHeight();

		if (opening) {
			// An opening view must be visible from the first frame, or its growth would not be
			// seen.
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) {
			// Long arithmetic, since a start of Integer.MIN_VALUE would overflow an int span.
			long span = (long) marginEnd - (long) marginStart;
			// Closing from 0 toward -120, an interpolated time of 0.5 gives a span of -120 and a
			// margin of -60.
			layoutParams.bottomMargin = (int) (marginStart + (long) (span * interpolatedTime));
			// The params object is changed in place, which does not by itself schedule a layout
			// pass.
			animatedView.requestLayout();
		} else if (!ended) {
			layoutParams.bottomMargin = marginEnd;
			animatedView.requestLayout();
			if (!opening) {
				animatedView.setVisibility(View.INVISIBLE);
			}
			// ended makes the final step run once, even if later frames also report a time of 1.0.
			ended = true;
		}
	}
}
