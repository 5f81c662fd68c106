/*
 * Builds front modules by asking a resolver for each index in turn, passing a location counter
 * that keeps growing across calls on the same factory.
 */
package com.alravik.android.news.ui.view.frontmodule.factory;

import com.alravik.android.news.ui.view.Front;

import java.util.ArrayList;
import java.util.List;

public class FrontModuleFactory {
  /**
   * Never reset, so a second call continues from where the first stopped: two calls with count 3
   * pass locations 0 to 2, then 3 to 5.
   */
  private int location = 0;

  public List<Front.FrontModule> getFrontModules(int count, FrontModuleResolver resolver) {
    List<Front.FrontModule> frontModuleList = new ArrayList<>();

    for (int i=0; i<count; i++) {
      frontModuleList.add(resolver.getFrontModule(i, this.location));

      this.location++;
    }

    return frontModuleList;
  }
}
