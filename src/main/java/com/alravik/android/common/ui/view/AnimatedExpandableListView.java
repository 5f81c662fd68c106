/*
 * Animates the opening and closing of groups in an expandable list. expandGroupWithAnimation and
 * collapseGroupWithAnimation mark the group in the adapter's animations map. While a group is
 * marked, the adapter reports a single child of its own view type: a ChildrenView into which it
 * measures and lays out the real child views. The first build of that view starts a
 * HeightAnimation from 0 to the children's total height, or back to 0, and later builds reuse the
 * height the animation last reached. When the animation ends, the mark is removed, a collapsing
 * group is collapsed for real, and the list refreshes to show the real children.
 */
package com.alravik.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ExpandableListView whose groups can open and close with a height animation. While a group
 * animates, its adapter reports one child: a placeholder view that draws the real children and
 * grows (or shrinks) to their height. Use it with an {@link AnimatedExpandableListAdapter}.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Length in milliseconds of each expand or collapse height animation.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Set only when setAdapter receives an AnimatedExpandableListAdapter. While this is null, both
     * animated methods fall back to a plain expand or collapse.
     */
    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
        }
    }

    /**
     * Expands the group, animating its children open. Returns what expandGroup returns.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (adapter == null || !isGroupOnScreen(groupPos)) {
            return expandGroup(groupPos);
        }
        // The mark must be in place before expandGroup, so that when the list next asks for the
        // group's children it gets the single growing placeholder instead of the real rows.
        adapter.startAnimation(groupPos, true);
        return expandGroup(groupPos);
    }

    /**
     * Animates the group's children closed; the group collapses when the animation ends. A group
     * that is not expanded or not on screen collapses at once.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        if (adapter == null || !isGroupExpanded(groupPos) || !isGroupOnScreen(groupPos)) {
            return collapseGroup(groupPos);
        }
        // The group stays expanded for now. Marking it and refreshing swaps its real children for
        // one shrinking placeholder, and the animation's end handler in getChildView does the
        // actual collapseGroup.
        adapter.startAnimation(groupPos, false);
        adapter.notifyDataSetChanged();
        // Reports success even though the group is still expanded at this point; it collapses when
        // the animation ends.
        return true;
    }

    private boolean isGroupOnScreen(int groupPos) {
        // Positions outside the adapter's group range count as off screen, so the caller does a
        // plain expand or collapse.
        if (groupPos < 0 || groupPos >= adapter.getGroupCount()) {
            return false;
        }
        // Converts the group to its flat list position, then to an index among the list's child
        // views, which hold only the visible rows. For example, flat position 12 with first
        // visible position 10 is child view 2.
        int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        int index = flatPos - getFirstVisiblePosition();
        // the children have room to show only below a group that is on screen above the bottom
        return index >= 0 && index < getChildCount() && getChildAt(index).getBottom() < getHeight();
    }

    /**
     * Base for adapters of an AnimatedExpandableListView: subclasses give their children through
     * getRealChildrenCount and getRealChildView.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Separate view types keep recycling apart: a placeholder is never passed to
         * getRealChildView as convertView, and a real row never reaches the animating path.
         */
        private static final int TYPE_REAL = 0;
        private static final int TYPE_ANIMATING = 1;

        /**
         * Maps a group position to its running animation. A group present here reports one child,
         * the placeholder.
         */
        private final SparseArray<GroupAnimation> animations = new SparseArray<>();

        /**
         * Used in place of getChildrenCount, which this class makes final so that it can
         * substitute the placeholder during an animation.
         */
        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        /**
         * Replaces any earlier animation for the same group. The new one is not started yet, so
         * the next getChildView call starts a fresh height animation.
         */
        void startAnimation(int groupPosition, boolean expanding) {
            GroupAnimation animation = new GroupAnimation();
            animation.expanding = expanding;
            animations.put(groupPosition, animation);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // One child while animating: the placeholder view that draws all the real children.
            return animations.get(groupPosition) != null ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return animations.get(groupPosition) != null ? TYPE_ANIMATING : TYPE_REAL;
        }

        @Override
        public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, final ViewGroup parent) {
            final GroupAnimation animation = animations.get(groupPosition);
            if (animation == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }

            // A recycled placeholder is reused; otherwise a new one is made.
            final ChildrenView childrenView = convertView instanceof ChildrenView
                    ? (ChildrenView) convertView : new ChildrenView(parent.getContext());
            // Height 0 is only a starting value. HeightAnimation, or the stored height further
            // down, sets the real height.
            childrenView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            // The real child views are rebuilt on every call, so the views kept from the previous
            // call are dropped.
            childrenView.clearViews();
            // Children are measured at the list's exact width with unlimited height, so each one
            // reports its natural height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            int count = getRealChildrenCount(groupPosition);
            // Stops once the summed heights reach the list's height. For example, with a
            // 1000-pixel list and 300-pixel rows, four rows are measured (the total is 0, 300, 600
            // and 900 before each), giving 1200.
            for (int i = 0; i < count && totalHeight < parent.getHeight(); i++) {
                // A null convertView is passed, so the subclass cannot reuse a view here.
                View child = getRealChildView(groupPosition, i, i == count - 1, null, parent);
                child.measure(widthSpec, heightSpec);
                childrenView.addChild(child);
                totalHeight += child.getMeasuredHeight();
            }

            // Only the first build of the placeholder starts the animation; later builds while it
            // runs take the else branch.
            if (!animation.started) {
                animation.started = true;
                // Expanding grows from 0 to the measured total; collapsing shrinks from that total
                // to 0.
                int from = animation.expanding ? 0 : totalHeight;
                int to = animation.expanding ? totalHeight : 0;
                HeightAnimation heightAnimation = new HeightAnimation(childrenView, animation, from, to);
                heightAnimation.setDuration(ANIMATION_DURATION);
                heightAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        // Removing the mark first makes getChildrenCount report the real children
                        // again. A collapsing group is then collapsed for real, and
                        // notifyDataSetChanged redraws the list without the placeholder.
                        animations.remove(groupPosition);
                        if (!animation.expanding) {
                            ((ExpandableListView) parent).collapseGroup(groupPosition);
                        }
                        notifyDataSetChanged();
                    }
                });
                childrenView.startAnimation(heightAnimation);
            } else {
                // Rebuilds during the animation keep the height it last reached, so a relayout
                // does not snap the placeholder back to the 0 set above.
                childrenView.getLayoutParams().height = animation.height;
            }
            return childrenView;
        }

        /**
         * Per-group animation state: the direction, whether its HeightAnimation has begun, and the
         * height it last applied.
         */
        private static class GroupAnimation {
            boolean expanding;
            boolean started;
            int height;
        }

        /**
         * Grows or shrinks the children view's height.
         */
        private class HeightAnimation extends Animation {
            private final View view;
            private final GroupAnimation animation;
            private final int from;
            private final int to;

            HeightAnimation(View view, GroupAnimation animation, int from, int to) {
                this.view = view;
                this.animation = animation;
                this.from = from;
                this.to = to;
                // Sets the starting height at once. Without this, a collapsing group's first frame
                // would show the 0 height set in getChildView rather than its full height.
                animation.height = from;
                view.getLayoutParams().height = from;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Linear in the interpolated time. For example, going from 0 to 600 at time 0.5
                // gives 300.
                int height = from + (int) ((to - from) * interpolatedTime);
                // Stored so that a placeholder rebuilt in getChildView can pick up the current
                // height.
                animation.height = height;
                view.getLayoutParams().height = height;
                view.requestLayout();
            }
        }
    }

    /**
     * Draws a group's real children one below the other while they animate.
     */
    private static class ChildrenView extends View {
        /**
         * These views are only drawn, never attached as children, so addChild lays them out by
         * hand.
         */
        private final List<View> children = new ArrayList<>();

        ChildrenView(Context context) {
            super(context);
        }

        void clearViews() {
            children.clear();
        }

        void addChild(View child) {
            // Lays the child out at its measured size, because no parent layout pass will do it.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            children.add(child);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The clip hides any part of the children that lies below the current animated height.
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getHeight());
            // Each child is drawn at the top, then the canvas moves down by its height for the
            // next one. The save and restore undo these translations.
            for (View child : children) {
                child.draw(canvas);
                canvas.translate(0, child.getMeasuredHeight());
            }
            canvas.restore();
        }
    }
}
