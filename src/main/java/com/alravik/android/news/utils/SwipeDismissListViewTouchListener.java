/*
 * Turns horizontal drags on ListView rows into swipe-to-dismiss. On a down event it picks the row
 * under the finger, if canDismiss allows it, and starts a VelocityTracker. A move marks a swipe
 * once the drag passes the touch slop and is mostly horizontal, then shifts and fades the row. On
 * the up event the row either slides out or springs back. A row that slid out goes to
 * performDismiss, which collapses its height and records it, and dismissAnimationRefCount holds
 * onDismiss back until every row in flight has collapsed. The listener from makeScrollListener
 * shares the paused flag with onTouch.
 */
package com.alravik.android.news.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Touch listener of a ListView that lets a row be swiped off to the left or the right. A row
 * swiped past half the list's width, or flung, slides out and collapses; the callbacks then get
 * the dismissed positions, highest first.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        /**
         * Asked on the down event, and a row that gets false never tracks the touch, so it cannot
         * be swiped.
         */
        boolean canDismiss(int position);

        /**
         * Positions come highest first, so removing them in that order keeps the lower positions
         * valid.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Duration of the slide, the spring-back and the collapse, taken from the platform's short
     * animation time.
     */
    private final long animationTime;

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * Starts at 1 so the first touch reads the list's width, and any value below 2 is read again,
     * which covers a list not yet laid out with width 0.
     */
    private int viewWidth = 1;

    // rows collapsing now; onDismiss runs once the last of them has collapsed
    private final List<PendingDismiss> pendingDismisses = new ArrayList<>();
    /**
     * Raised when a slide-out starts and lowered when a collapse ends, so zero means no dismiss is
     * in flight.
     */
    private int dismissAnimationRefCount = 0;

    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * The slop with the swipe's sign, subtracted from the drag so the row moves from where the
     * swipe was detected instead of jumping by the slop.
     */
    private int swipingSlop;
    private VelocityTracker velocityTracker;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    /**
     * While true, no new touch is tracked and moves are ignored.
     */
    private boolean paused;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only a fast flick counts as a fling.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    /**
     * A scroll listener for the same ListView: no swipe starts while the list is being scrolled.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only touch scrolling disables swiping, and the idle and fling states enable it
                // again.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                int position = listView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                if (position != ListView.INVALID_POSITION && callbacks.canDismiss(position)) {
                    // Children are indexed from the first visible row: position 12 with first
                    // visible 10 is child 2.
                    downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    downPosition = position;
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }
                // Returns false so the list still gets the down event for its own press and scroll
                // handling.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (downView != null && swiping) {
                    // A swipe that is canceled springs the row back to its place at full opacity.
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                resetTouch();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // Units of 1000 give pixels per second, the units of the fling limits.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance is checked first: on a 1080 wide list, a drag of more than 540
                // dismisses at any speed.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // a fling counts only in the direction the row was dragged
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // Direction follows the fling, and the line above already requires it to match
                    // the drag.
                    dismissRight = velocityX > 0;
                }
                if (dismiss && downView != null) {
                    final View dismissView = downView;
                    final int dismissPosition = downPosition;
                    // Counted before the slide starts, so a row swiped during this slide waits for
                    // this one as well.
                    ++dismissAnimationRefCount;
                    downView.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // After sliding out, the row collapses in height so the rows
                                    // below move up before onDismiss runs.
                                    performDismiss(dismissView, dismissPosition);
                                }
                            });
                } else if (downView != null) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                resetTouch();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // Mostly horizontal means deltaY under half of deltaX: with a slop of 16, a move
                // of 40 across and 15 down starts a swipe, but 40 across and 25 down does not.
                if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = deltaX > 0 ? slop : -slop;
                    // Stops the list's parents from taking over the gesture.
                    listView.requestDisallowInterceptTouchEvent(true);

                    // the list must not take the swipe as a press or a scroll
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping && downView != null) {
                    downView.setTranslationX(deltaX - swipingSlop);
                    // Alpha reaches 0 at half the list width: a drag of 270 on a 1080 wide list
                    // gives 1 - 2 * 270 / 1080 = 0.5.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // Consumes the move so the list does not scroll with it.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void resetTouch() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    private class PendingDismiss implements Comparable<PendingDismiss> {
        private final int position;
        private final View view;
        /**
         * The layout height before the collapse, put back afterwards because the collapse
         * overwrites it.
         */
        private final int layoutHeight;

        PendingDismiss(int position, View view, int layoutHeight) {
            this.position = position;
            this.view = view;
            this.layoutHeight = layoutHeight;
        }

        @Override
        public int compareTo(PendingDismiss other) {
            // highest position first
            return other.position - position;
        }
    }

    private void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        // Shrinks from the row's measured height down to 1 pixel.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the last collapse to finish reports, so rows dismissed close together
                // arrive in one onDismiss call.
                --dismissAnimationRefCount;
                if (dismissAnimationRefCount == 0) {
                    Collections.sort(pendingDismisses);
                    int[] dismissPositions = new int[pendingDismisses.size()];
                    // After the sort the array holds positions highest first: pending positions 3,
                    // 7 and 5 give {7, 5, 3}.
                    for (int i = pendingDismisses.size() - 1; i >= 0; i--) {
                        dismissPositions[i] = pendingDismisses.get(i).position;
                    }
                    callbacks.onDismiss(listView, dismissPositions);

                    // the row views are recycled: give them back their look and height
                    for (PendingDismiss pendingDismiss : pendingDismisses) {
                        pendingDismiss.view.setAlpha(1f);
                        pendingDismiss.view.setTranslationX(0);
                        ViewGroup.LayoutParams params = pendingDismiss.view.getLayoutParams();
                        params.height = pendingDismiss.layoutHeight;
                        pendingDismiss.view.setLayoutParams(params);
                    }
                    pendingDismisses.clear();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the smaller height into the same params and applies them
                // again, so the list lays out again.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });

        // Stores the height from the layout params, which may be a constant such as WRAP_CONTENT,
        // rather than the measured height.
        pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView, lp.height));
        animator.start();
    }
}
