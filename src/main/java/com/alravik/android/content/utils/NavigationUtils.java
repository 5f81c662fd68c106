/*
 * Reads the navigation tree through NewsContent.getNavigation, then indexes or searches its
 * top-level modules; it can also build a standalone module with a name, display name and analytics
 * name. Two index methods map each top-level module to its child list, one keyed by display name
 * and one by name. The headline search uses the display-name index to look inside folders.
 */
package com.alravik.android.content.utils;

import android.content.Context;

import com.alravik.android.content.Transformer;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.nav.impl.Attributes;
import com.alravik.android.content.nav.impl.NavModuleImpl;
import com.alravik.android.content.news.articles.NewsContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationUtils {

    /**
     * The module is built in memory and is not taken from any navigation resource.
     */
    public static NavModule createDummy(String name, String displayName, String analyticsTrackingName) {
        Attributes attr = new Attributes();
        attr.setAnalyticsTrackingName(analyticsTrackingName);
        attr.setDisplay(displayName);

        NavModuleImpl impl = new NavModuleImpl();
        impl.setName(name);
        impl.setAttributes(attr);
        return impl;
    }

    public static Map<String, List<? extends NavModule>> getNavigationChildren(Context context, int resId, Transformer navigationTransformer) {
        Navigation nav = NewsContent.getNavigation(context, resId, navigationTransformer);

        // Keyed by display name; if two top-level modules share one, the later module's children
        // overwrite the earlier.
        Map<String, List<? extends NavModule>> navChildren = new HashMap<>();
        for (NavModule navMod : nav.getAllModules()) {
            navChildren.put(navMod.getDisplayName(), navMod.getChildren());
        }

        return navChildren;
    }

    public static Map<String, List<? extends NavModule>> getNavigationChildrenImproved(Context context, int resId, Transformer navigationTransformer) {
        Navigation nav = NewsContent.getNavigation(context, resId, navigationTransformer);

        // Same as getNavigationChildren but keyed by module name, with the same last-wins rule for
        // duplicates.
        Map<String, List<? extends NavModule>> navChildren = new HashMap<>();
        for (NavModule navMod : nav.getAllModules()) {
            navChildren.put(navMod.getName(), navMod.getChildren());
        }

        return navChildren;
    }

    /**
     * Returns the first HEADLINES module in top-level order: a top-level HEADLINES module itself,
     * or the first HEADLINES child of a FOLDER. Other types are skipped, and null means none was
     * found. The navigation is resolved here and again inside getNavigationChildren.
     */
    public static NavModule getFirstNavSectionHeadlines(Context context, int resId, Transformer<Navigation, Navigation> navTransformer) {
        List<? extends NavModule> mainSections = NewsContent.getNavigation(context, resId, navTransformer).getAllModules();
        Map<String, List<? extends NavModule>> navChildren = NavigationUtils.getNavigationChildren(context, resId, navTransformer);
        for (NavModule navChild : mainSections) {
            if ((navChild.getNavigationType() == NavModule.NavType.FOLDER ||
                    navChild.getNavigationType() == NavModule.NavType.HEADLINES)) {
                if (navChild.getNavigationType() == NavModule.NavType.HEADLINES) {
                    return navChild;
                } else {
                    List<? extends NavModule> children = navChildren.get(navChild.getDisplayName());
                    for (NavModule navModule : children) {
                        if (navModule.getNavigationType() == NavModule.NavType.HEADLINES) {
                            return navModule;
                        }
                    }
                }

            }
        }
        return null;
    }
}
