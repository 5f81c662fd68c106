package com.alravik.android.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers for null-tolerant parsing, strings, JSON maps and a few Activity tasks. Most
 * methods return null, "" or -1 instead of throwing.
 */
public class GeneralUtilities {
    private static final String LOG_TAG = GeneralUtilities.class.getSimpleName();

    /**
     * Compares two objects to determine if they are both null, or match with each other using .equals. This
     * function assumes that if one object is null, while another is populated, that they are NOT equal.
     * 
     * @param object1
     * @param object2
     * @return true if both are null, or match.
     */
    public static boolean nullSensitiveEquals(final Object object1, final Object object2) {
        // Only object1.equals is called, so the result follows that class's equals.
        return (object1 == null && object2 == null) || (object1 != null && object1.equals(object2));
    }

    /**
     * Checks additional null cases on a string.
     * 
     * @param string
     *            to check.
     * @return null if the string is null, blank, or has a trimmed value of "null", ".", "[]", "{}" or
     *         "[null]". Otherwise return the passed in string.
     */
    public static String extraNullChecker(final String string) {
        String result = string;
        if (string != null) {
            // The trim is only used for the test. A kept string is returned untrimmed, so " abc "
            // stays " abc ", while " null " becomes null.
            final String newString = string.trim();
            if (newString.equals("") || newString.equals("null") || newString.equals(".")
                    || newString.equals("[]") || newString.equals("{}") || newString.equals("[null]")) {
                result = null;
            }
        }
        return result;
    }

    /**
     * ensures that a string is not null
     * 
     * @param string
     *            to check.
     * @return an empty string if the string is null, otherwise the intact input
     */
    public static String nullToEmpty(final String string) {
        // This goes through extraNullChecker, so "null", ".", "[]", "{}" and "[null]" also become
        // "", not just null.
        String newString = extraNullChecker(string);
        if (newString == null) {
            newString = "";
        }
        return newString;
    }

    /**
     * ensures that a string is null or is not empty
     * 
     * @param string
     *            to check.
     * @return a null if the string is null or empty, otherwise the intact input
     */
    public static String emptyToNull(final String string) {
        // Unlike nullToEmpty, only null or blank counts here; a literal "null" is kept.
        return isNull(string) ? null : string;
    }

    /**
     * Safely parses a string into a boolean value. If the value is not "true" (ignoring case), then it will
     * return false.
     */
    public static Boolean safelyParseBool(final String string) {
        // Never null: Boolean.parseBoolean returns false for null, so "null" and blank input give
        // false.
        Boolean returnValue = Boolean.parseBoolean(extraNullChecker(string));
        return returnValue;
    }

    /**
     * Safely parses a string into a integer value. If the value is not a valid integer, then it will return
     * null.
     */
    public static Integer safelyParseInt(final String string) {
        Integer parsedValue = null;
        if (!isNull(string)) {
            try {
                // The value is not trimmed, so " 42" fails and gives null. For "null",
                // extraNullChecker returns null, parseInt throws NumberFormatException, and that
                // is caught.
                parsedValue = Integer.parseInt(extraNullChecker(string));
            } catch (final NumberFormatException nfe) {
                // no logging here
            }
        }
        return parsedValue;
    }

    /**
     * Safely parses a string into a long value. If the value is not a valid long, then it will return -1.
     * 
     * @param longString
     *            The long string.
     * @return The parsed out long value.
     */
    public static long safelyParseLong(final String longString) {
        // -1 is also what a valid "-1" parses to, so callers cannot tell the two apart.
        long parsedValue = -1;
        if (!isNull(longString)) {
            try {
                parsedValue = Long.parseLong(extraNullChecker(longString));
            } catch (final NumberFormatException nfe) {
                Log.d(LOG_TAG, String.format("safelyParseLong received an invalid long [%1$s]", longString));
            }
        }
        return parsedValue;
    }

    /**
     * Method safelyParseUrl.
     * 
     * @param urlString
     * @return the parsed URL, or null if the string is blank or invalid.
     */
    public static URL safelyParseUrl(final String urlString) {
        URL returnValue = null;

        if (!isNull(urlString)) {
            // Only spaces and apostrophes are escaped; every other character reaches the
            // constructor unchanged.
            String inValue = urlString;

            // convert spaces to %20
            inValue = inValue.replace(" ", "%20");

            // convert apostrophes to %27
            inValue = inValue.replace("'", "%27");

            try {
                returnValue = new URL(inValue);
            } catch (MalformedURLException e) {
                // Invalid URL, null is returned
            }
        }

        return returnValue;
    }

    /**
     * Method safelyParseUri.
     * 
     * @param urlString
     * @return the parsed URI, or null if the string is blank or invalid.
     */
    public static URI safelyParseUri(final String urlString) {
        URI returnValue = null;

        if (!isNull(urlString)) {
            String inValue = urlString;

            // convert spaces to %20
            inValue = inValue.replace(" ", "%20");

            // convert apostrophes to %27
            inValue = inValue.replace("'", "%27");

            try {
                // The URI constructor rejects raw spaces, hence the escaping above. Relative
                // references such as "a%20b.jpg" are accepted.
                returnValue = new URI(inValue);
            } catch (URISyntaxException e) {
                // Invalid URI, null is returned
            }
        }

        return returnValue;
    }

    /**
     * Method sanitizeUrlString.
     * 
     * @param urlString
     * @return the escaped URL string, or null if it cannot be parsed.
     */
    public static String sanitizeUrlString(final String urlString) {
        final URL myUrl = safelyParseUrl(urlString);
        return myUrl == null ? null : myUrl.toExternalForm();
    }

    /**
     * Method sanitizeUriString.
     * 
     * @param urlString
     * @return the escaped URI string, or null if it cannot be parsed.
     */
    public static String sanitizeUriString(final String urlString) {
        final URI myUrl = safelyParseUri(urlString);
        return myUrl == null ? null : myUrl.toString();
    }

    /**
     * Method safelySplitString.
     * 
     * @param value
     * @param regex
     * @return the split parts, or null if an input is blank or the split fails.
     */
    public static String[] safelySplitString(final String value, final String regex) {

        String[] strArray = null;

        if (!isNull(value) && !isNull(regex)) {
            try {
                // A regex that does not compile throws PatternSyntaxException, which is caught
                // below. A blank regex such as " " never gets here, because isNull trims.
                strArray = value.split(regex);
            } catch (Exception e) {
                // Do nothing
            }
        }
        return strArray;
    }

    /**
     * Returns true if the string is null, or has a zero length when trimmed.
     * 
     * @param string
     *            to check.
     * @return true if the string is null, or has a zero length when trimmed.
     */
    public static boolean isNull(final String string) {
        return string == null || "".equals(string) || "".equals(string.trim());
    }

    /**
     * Converts an input stream into a large string, read as UTF-8. The stream is closed afterwards.
     * 
     * @param is
     *            input stream.
     * @return the input string. If null was input or reading fails an empty string is returned.
     */
    public static String convertStreamToString(InputStream is) {

        if (is == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            // UnsupportedEncodingException is an IOException, so the same catch handles it.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while ((line = reader.readLine()) != null) {
                // readLine strips "\n" and "\r\n", and every line gets "\n" back. Non-empty output
                // therefore always ends with "\n", and all line endings come out as "\n".
                sb.append(line).append("\n");
            }
        } catch (final IOException e) {
            Log.e(LOG_TAG, "Error converting stream to String : " + e);
            return "";
        } finally {
            try {
                // The stream is closed on every path, including the early return in the catch.
                is.close();
            } catch (final IOException e) {
                // Ignore failures on close
            }
        }
        return sb.toString();
    }

    /**
     * Capitalize each of the words delimited by whitespace.
     * 
     * @param input
     *            A string to capitalize.
     * @return A capitalized string.
     */
    public static String capitalizeString(String input) {
        String newInput = input;

        // If this is null or blank, there is no word to capitalize;
        // just return the original string.
        if (input != null && !"".equals(input) && !"".equals(input.trim())) {
            final StringBuilder returnBuilder = new StringBuilder(input.length());
            // Splits on single whitespace characters. Runs of whitespace produce empty parts and
            // trailing whitespace is dropped, so "a  b\t" becomes "A B". Tabs and newlines between
            // words come out as single spaces.
            final String[] words = input.split("\\s");

            if (input.length() > 0) {

                for (int x = 0, l = words.length; x < l; x++) {

                    // Empty parts come from consecutive whitespace; they add nothing
                    if (words[x].isEmpty()) {
                        returnBuilder.append(words[x]);
                        continue;
                    }
                    if (x > 0)
                        returnBuilder.append(" ");

                    // Only the first character changes and the rest keep their case, so "hELLO"
                    // gives "HELLO".
                    returnBuilder.append(Character.toUpperCase(words[x].charAt(0)))
                            .append(words[x].substring(1));
                }
            }
            newInput = returnBuilder.toString();
        }
        return newInput;
    }

    /**
     * This will ensure that any "small" or "normal" sized screens are kept in portrait orientation.
     * 
     * @param activity
     */
    public static void ensureCorrectOrientation(Activity activity) {

        // SCREENLAYOUT_SIZE_MASK keeps only the size bits of screenLayout.
        final int screenSize = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        // small or normal sized screen
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // Large and xlarge screens keep whatever orientation was requested before.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Returns the number of items that are less than or equal to the integer parameter that is passed in.
     * 
     * @param collection
     *            The collection.
     * @param integer
     *            The integer.
     * @return The number of items in the collection that are less than or equal to the integer.
     */
    public static int itemsLessThanOrEqualToInt(Collection<Integer> collection, int integer) {
        // With {2, 5, 9} and 5 the count is 2. Elements must not be null, since each one is
        // unboxed.
        int count = 0;

        if (collection == null) {
            return count;
        }

        for (Integer val : collection) {
            if (val <= integer) {
                count++;
            }
        }

        return count;
    }

    /**
     * This will do some kind of inverse operation of the {@link #itemsLessThanOrEqualToInt(Collection, int)}
     * method. Basically, this will get the pager position of the article at the given position, factoring in
     * ads.
     * 
     * @param advertisementPositions
     *            The ascending positions of the advertisements in the pager.
     * @param pagerPosition
     *            The position of the article among the articles.
     * @return The position in the pager that corresponds to this article.
     */
    public static int someKindOfInverseOfItemsLessThanOrEqualToInt(List<Integer> advertisementPositions,
            int pagerPosition) {
        // Walks the pager slots one at a time, skipping ad slots, until more than pagerPosition
        // articles have been counted. With ads at [2, 5] and pagerPosition 3, slots 0, 1, 3 and 4
        // hold articles 0 to 3, so the result is 4. The positions must be ascending, because only
        // the next one is ever checked.
        int advertisementPositionToCheck = 0;
        int pagerPositionToCheckAgainstAdvertisementPositions = 0;
        int articlePositionToCheck = 0;
        while (pagerPositionToCheckAgainstAdvertisementPositions < pagerPosition + 1) {
            if (advertisementPositionToCheck < advertisementPositions.size()
                    && advertisementPositions.get(advertisementPositionToCheck) == articlePositionToCheck) {
                advertisementPositionToCheck++;
            } else {
                pagerPositionToCheckAgainstAdvertisementPositions++;
            }

            articlePositionToCheck++;
        }

        // The loop leaves the slot counter one past the last article counted.
        return articlePositionToCheck - 1;
    }

    /**
     * Generates a random view id that isn't already in use by the activity.
     * 
     * @param activity
     *            The current activity.
     * @return Returns the generated view id.
     */
    public static int generateRandomUnusedViewId(Activity activity) {
        // Starts at 0, so 0 is returned when no view has that id. Random ids fall in [0,
        // Integer.MAX_VALUE).
        int viewId = 0;

        while (activity.findViewById(viewId) != null) {
            viewId = (int) (Math.random() * Integer.MAX_VALUE);
        }

        return viewId;
    }

    /**
     * getIntParam finds the desired paramName in the source parameter string & converts it to an integer
     * 
     * @param params
     *            A JSON string of key\values
     * @param paramName
     *            Key
     * @return value as an integer of paramName if paramName exists else -1
     */
    public static int getIntParam(String params, String paramName) {
        // -1 comes back for a missing key, a non-integer value, unreadable JSON, and also for a
        // stored -1.
        int retVal = -1;
        HashMap<String, String> paramsMap = getParamsMap(params);
        if (paramsMap != null) {
            String paramVal = paramsMap.get(paramName);
            if (paramVal != null) {
                Integer parsedVal = GeneralUtilities.safelyParseInt(paramVal);
                if (parsedVal != null) {
                    retVal = parsedVal;
                }
            }
        }
        return retVal;
    }

    /**
     * getStringParam finds the desired paramName in the source
     * 
     * @param params
     *            A JSON string of key\values
     * @param paramName
     *            Key
     * @return value as a string of paramName if paramName exists else null
     */
    public static String getStringParam(String params, String paramName) {
        String retVal = null;
        HashMap<String, String> paramsMap = getParamsMap(params);
        if (paramsMap != null) {
            retVal = paramsMap.get(paramName);
        }
        return retVal;
    }

    /**
     * safelySerializeJson takes an JSONObject & returns it as a string if an exception occurs during
     * serialization, it is trapped & an empty string is returned
     * 
     * @param root
     * @return the ObjectNode in string format or empty string in an error is generated during serialization
     */
    public static String safelySerializeJson(ObjectNode root) {
        String jsonAsString = "";
        // A new mapper is built on each call. A null root is written as "null".
        final ObjectMapper mapper = new ObjectMapper();

        try {
            jsonAsString = mapper.writeValueAsString(root);
        } catch (JsonProcessingException pE) {
            pE.printStackTrace();
        }
        return jsonAsString;
    }

    /**
     * Creates an HashMap<String,String> out of a valid JSON string
     * 
     * @param paramsString
     *            JSON string
     * @return HashMap of JSON keys\values, or null if the string cannot be read
     */
    public static HashMap<String, String> getParamsMap(final String paramsString) {
        // Values must be JSON scalars. A nested object or array makes the whole read fail, and
        // null is returned.
        ObjectMapper mapper = new ObjectMapper();
        TypeFactory typeFactory = mapper.getTypeFactory();
        MapType mapType = typeFactory.constructMapType(HashMap.class, String.class, String.class);

        HashMap<String, String> paramsMap = null;

        try {
            paramsMap = mapper.readValue(paramsString, mapType);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paramsMap;
    }

    /**
     * utility method used for building ui-url string
     * 
     * @param strings
     * @return the strings joined with "/"
     */
    public static String slashDelimit(String... strings) {
        return delimit("/", strings);
    }

    /**
     * utility method used for building ui-url string
     * 
     * @param strings
     * @return the strings joined with ","
     */
    public static String commaDelimit(String... strings) {
        return delimit(",", strings);
    }

    /**
     * utility method used by slashDelimit & commaDelimit; null or empty strings after the first are skipped
     */
    private static String delimit(String delimiter, String... strings) {
        String retVal = "";
        // The first string is taken as it is; only later null or empty ones are skipped, so
        // slashDelimit("a", "", "b") gives "a/b". No arguments give "".
        if (strings.length >= 1)
            retVal = strings[0];
        if (strings.length >= 2)
            for (int i = 1; i < strings.length; i++)
                if (strings[i] != null && strings[i].length() > 0)
                    retVal += delimiter + strings[i];
        return retVal;
    }
}
