/*
 * Holds a list scroll position as an item index plus an offset within that item. There are no
 * setters, so the values set at construction stay fixed, and it is Serializable so it can be saved
 * and restored.
 */
package com.alravik.android.news.ui.view;

import java.io.Serializable;

public class ListViewScrollPosition implements Serializable {

    private static final long serialVersionUID = 1305332750756321306L;

    private int itemIndex;
    private int itemOffset;

    public ListViewScrollPosition(int itemIndex, int itemOffset) {
        this.itemIndex = itemIndex;
        this.itemOffset = itemOffset;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public int getItemOffset() {
        return itemOffset;
    }

    @Override
    public Object clone() {
        // Builds a new instance from the two ints instead of calling super.clone(), so the class
        // does not need to implement Cloneable.
        return new ListViewScrollPosition(itemIndex, itemOffset);
    }

}
