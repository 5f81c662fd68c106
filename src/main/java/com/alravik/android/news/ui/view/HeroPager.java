package com.alravik.android.news.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A ViewPager that wraps the caller's adapter so page width follows a set aspect ratio, and that
 * decides per move whether a touch belongs to it or to a vertically scrolling parent.
 */
public class HeroPager extends ViewPager{

    private PagerAdapter internalPagerAdapter;
    private PagerAdapter pagerAdapter;
    private float startX, startY;
    private boolean isDragging;
    private float widthRatio, heightRatio;
    private int w, h;
    private int slop;
    private ViewConfiguration config;
    private float currentY;
    private float currentX;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (internalPagerAdapter != null) {
                internalPagerAdapter.notifyDataSetChanged();
            }
        }
    };

    public HeroPager(Context context) {
        super(context);
        init();
    }

    public HeroPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        config = ViewConfiguration.get(getContext());
        // Paging slop is already scaled for screen density. It is used below as the vertical
        // threshold.
        slop = ViewConfigurationCompat.getScaledPagingTouchSlop(config);
        // Keeps two pages alive on each side, since pages narrower than the pager leave neighbours
        // visible.
        setOffscreenPageLimit(2);
//        内部使用的adapter
        internalPagerAdapter = new PagerAdapter() {

            @Override
            public float getPageWidth(int position) {

                float height = getMeasuredHeight();
                float width = getMeasuredWidth();
                // Converts the ratio into a fraction of the pager. For example, a 200 px height at
                // 4:3 gives a 266.7 px page; in a 400 px pager with no margin that is 0.667.
                // setPageRatio needs a nonzero heightRatio before measuring.
                width = widthRatio * height / heightRatio / (width - getPageMargin());
                // Pages that would nearly fill the pager take its full width instead of leaving a
                // sliver of the next page.
                if(width > 0.9f){
                    width = 1.0f;
                }
                Log.i("Quillan", "getPageWidth " + width + " pos " + position);
                return width;
            }

            /**
             * Return the number of views available.
             */
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            /**
             * Determines whether a page View is associated with a specific key object
             * as returned by instantiateItem(ViewGroup, int). This method is required
             * for a PagerAdapter to function properly.
             *
             * @param view   Page View to check for association with <code>object</code>
             * @param object Object to check for association with <code>view</code>
             * @return true if <code>view</code> is associated with the key object <code>object</code>
             */
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return pagerAdapter.isViewFromObject(view, object);
            }

            /**
             * Create the page for the given position.  The adapter is responsible
             * for adding the view to the container given here, although it only
             * must ensure this is done by the time it returns from
             * {@link #finishUpdate(ViewGroup)}.
             *
             * @param container The containing View in which the page will be shown.
             * @param position  The page position to be instantiated.
             * @return Returns an Object representing the new page.  This does not
             * need to be a View, but can be some other container of the page.
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return pagerAdapter.instantiateItem(container, position);
            }

            /**
             * Remove a page for the given position.  The adapter is responsible
             * for removing the view from its container, although it only must ensure
             * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
             *
             * @param container The containing View from which the page will be removed.
             * @param position  The page position to be removed.
             * @param object    The same object that was returned by
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                pagerAdapter.destroyItem(container, position, object);
            }

            /**
             * Called when the a change in the shown pages has been completed.  At this
             * point you must ensure that all of the pages have actually been added or
             * removed from the container as appropriate.
             *
             * @param container The containing View which is displaying this adapter's
             *                  page views.
             */
            @Override
            public void finishUpdate(ViewGroup container) {
                pagerAdapter.finishUpdate(container);
            }

            /**
             * Restore any instance state associated with this adapter and its pages
             * that was previously saved by {@link #saveState()}. This includes
             * depending on the PagerAdapter implementation, the Fragments that are active
             * if a FragmentPagerAdapter is used, or the View hierarchy of the individual
             * views if a PagerAdapter using regular Views is used.
             *
             * @param state State previously saved by a call to {@link #saveState()} or null
             * @param loader A ClassLoader that should be used to instantiate any restored objects
             */
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
                pagerAdapter.restoreState(state, loader);
            }

            /**
             * Save any instance state associated with this adapter and its pages
             * that should be restored if the current UI state needs to be reconstructed.
             * This includes depending on the PagerAdapter implementation,
             * the Fragments that are active if a FragmentPagerAdapter is used,
             * or the View hierarchy of the individual views if a PagerAdapter using
             * regular Views is used.
             *
             * @return Parcelable state to be restored or null if no state is associated.
             * @see #restoreState(Parcelable, ClassLoader)
             */
            @Override
            public Parcelable saveState() {
                return pagerAdapter.saveState();
            }

            /**
             * Called when a change in the shown pages is going to start being made.
             *
             * @param container The containing View which is displaying this adapter's
             *                  page views.
             */
            @Override
            public void startUpdate(ViewGroup container) {
                pagerAdapter.startUpdate(container);
            }

            /**
             * This method should be called by the application if the data backing this adapter has changed
             * and associated views should update.
             */
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }

            /**
             * Called to inform the adapter of which item is currently considered to
             * be the primary one shown to the user.
             *
             * @param container The containing View which is displaying this adapter's
             *                  page views.
             * @param position The item position that is now the primary.
             * @param object The same object that was returned by
             *               {@link #instantiateItem(ViewGroup, int)}.
             */
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                pagerAdapter.setPrimaryItem(container, position, object);
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Re-attaching the adapter makes the ViewPager query page widths again for the new size.
        // This happens only when both dimensions are nonzero and either differs from the last
        // recorded ones.
        if(width != 0 && height != 0 && (w != width || h != height)){
            w = width;
            h = height;
            setAdapter(pagerAdapter);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Defaults to true, so a DOWN event, or any action other than MOVE, asks the parent not to
        // intercept.
        boolean handled = true;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                startX = event.getX();
                startY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:

                currentX = event.getX();
                currentY = event.getY();

                final float xDiff = Math.abs(currentX - startX);
                final float yDiffScroll = startY - currentY;
                final float yDiff = Math.abs(yDiffScroll);

                // A move is treated as vertical and released to the parent when it travels at
                // least twice the slop vertically, or no more horizontally than vertically. A slop
                // of 16 gives a threshold of 32 px.
                if (yDiff >= slop * 2 || xDiff <= yDiff) {
                    handled = false;
                } else if (xDiff > slop) {
                    // Stays true until the next DOWN, so once a horizontal drag starts, the parent
                    // stays blocked for the rest of the gesture.
                    isDragging = true;
                }
                // The start point moves with every event, so the differences above are per-event
                // steps, not distances from touch-down.
                startX = currentX;
                startY = currentY;

                break;
        }

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(handled || isDragging);
        }

        // ViewPager always receives the event, whichever way the parent was told to behave.
        return super.onTouchEvent(event);
    }

    /**
     * This does not trigger a new layout. The ratio takes effect the next time page widths are
     * queried, such as on a size change or a new adapter.
     */
    public void setPageRatio(float widthRatio, float heightRatio ){
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    @Override
    public void setAdapter(PagerAdapter pagerAdapter) {
        // Stores the caller's adapter. The ViewPager itself only ever holds the internal wrapper,
        // or null.
        if(this.pagerAdapter != null){
            this.pagerAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.pagerAdapter = pagerAdapter;
        if(this.pagerAdapter != null){
            this.pagerAdapter.registerDataSetObserver(dataObserver);
            super.setAdapter(internalPagerAdapter);
        }
        else{
            super.setAdapter(null);
        }

    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's adapter rather than the internal wrapper, so callers get back what
        // they passed in.
        return pagerAdapter;
    }
}
