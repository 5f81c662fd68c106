/*
 * Contract for an adapter that takes a view width and refreshes its data.
 */
package com.alravik.android.news.adapter;

public interface ViewWidthAdapter {
    public void notifyDataSetChanged();

    public void setViewWidth(int viewWidth);
}
