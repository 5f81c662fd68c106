/*
 * Holds public mutable static flags, grouped under nested classes, whose values last for the life
 * of the process until something reassigns them.
 */
package com.alravik.android.news.utils;

public class TestingRuntimeVariablesUtility {

    /**
     * Runtime flags that let tests bypass or force parts of the app's behaviour.
     */
    public static class ActivityNews
    {
        public static boolean bypassDisplayPushDialog = false;
    }

    public static class ContentAccessUtility
    {
        public static boolean bypassHasAccess = false;
        public static boolean hasAccess = false;
    }
    
    public static class UserEdManager
    {
        public static boolean isUserEdTest = false;
        /**
         * Defaults to -1, unlike the boolean flags, which all start false.
         */
        public static int tryDisplayUserEd = -1;       
        public static boolean bypassTryDisplayUserEd = false;
    }
    
    public static class DrawerGroupSectionClickListener
    {
        public static boolean bypassOnGroupClick = false;
        public static boolean disableAnimation = false;
        
        /**
         * Clears the flag and returns its new value, which is therefore always false.
         */
        public static boolean resetBypassOnGroupClick() 
        {
            bypassOnGroupClick = false;
            return bypassOnGroupClick;
        }
    }
}
