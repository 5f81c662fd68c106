package com.alravik.android.news.ui.view.frontmodule.factory;

import com.alravik.android.news.ui.view.Front;

/**
 * Supplies the front module for one cell. index is the cell's place in its grouping; location
 * counts the cells of the whole front, as FrontModuleFactory hands them out.
 */
public interface FrontModuleResolver {
    Front.FrontModule getFrontModule(int index, int location);
}
