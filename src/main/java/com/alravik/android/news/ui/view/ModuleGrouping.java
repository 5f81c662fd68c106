/*
 * Adapts a list of front modules for FrontGroupingLayout. The layout asks for a cell by position
 * and gets back the view built by the module at that index, and the grouping type is kept for
 * callers to read.
 */
package com.alravik.android.news.ui.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ModuleGrouping implements FrontGroupingLayout.FrontLayoutAdapter {

    List<Front.FrontModule> frontModuleList;
    private GroupingType groupingType;



    public ModuleGrouping(GroupingType groupingType, List<Front.FrontModule> frontModuleList) {
        this.groupingType = groupingType;
        this.frontModuleList = frontModuleList;
    }

    @Override
    public View getCellView(int position, ViewGroup parentView) {
        // position must be a valid index into frontModuleList. The list is held by reference, so
        // later changes the caller makes to it are seen here.
        return frontModuleList.get(position).getView(parentView);
    }

    public GroupingType getGroupingType() {
        return groupingType;
    }

}
