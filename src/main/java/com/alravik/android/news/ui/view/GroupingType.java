package com.alravik.android.news.ui.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alravik.android.news.R;

/**
 * The kinds of row a front is made of. Each one's layout holds as many ModuleCells as its cell
 * count; the id doubles as the RecyclerView view type, so ids are unique.
 */
public enum GroupingType {
    SINGLE(1, R.layout.front_grouping_single, 1),
    PAIR(2, R.layout.front_grouping_pair, 2),
    TRIPLE(3, R.layout.front_grouping_triple, 3);

    private final int id;
    private final int layoutResId;
    private final int cellCount;

    GroupingType(int id, int layoutResId, int cellCount) {
        this.id = id;
        this.layoutResId = layoutResId;
        this.cellCount = cellCount;
    }

    public int getId() {
        return id;
    }

    public int getCellCount() {
        return cellCount;
    }

    public static GroupingType getById(int id) {
        for (GroupingType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("no grouping type " + id);
    }

    /**
     * The grouping with exactly this many cells, or null.
     */
    public static GroupingType getByCellCount(int cellCount) {
        for (GroupingType type : values()) {
            if (type.cellCount == cellCount) {
                return type;
            }
        }
        return null;
    }

    /**
     * The grouping a feed's layout name names (case ignored), or null when it names none.
     */
    public static GroupingType getByLayoutName(String layout) {
        for (GroupingType type : values()) {
            if (type.name().equalsIgnoreCase(layout)) {
                return type;
            }
        }
        return null;
    }

    public FrontGroupingLayout getGroupingLayout(ViewGroup parent) {
        return (FrontGroupingLayout) LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }
}
