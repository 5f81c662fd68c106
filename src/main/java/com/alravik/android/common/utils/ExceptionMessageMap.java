/*
 * Maps exception classes to user-facing messages and returns the message for the most specific
 * mapped type of a given exception. All state is static and shared across the process. The map is
 * a TreeMap whose comparator sorts subclasses ahead of their superclasses, so lookup walks the
 * entries in order and stops at the first class the exception is an instance of. The default
 * message is also stored under Exception, which sorts after its subclasses, so it acts as the last
 * fallback.
 */
package com.alravik.android.common.utils;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class ExceptionMessageMap {
	/**
	 * Keys that compare equal under ClassHierarchyComparator replace the earlier message.
	 */
	private static TreeMap<Class<? extends Exception>, String> exceptionResourceMap = new TreeMap<Class<? extends Exception>, String>(new ClassHierarchyComparator());
	private static String defaultMessage;

	/**
	 * Reads the array as flat pairs: an even index holds a fully qualified class name and the next
	 * index holds its message. Names that fail to load are skipped silently.
	 */
	public static void init(Context context, int arrayResourceId, int defaultMessageId){
		TypedArray mappingArray = context.getResources().obtainTypedArray(arrayResourceId);
		for(int mappingIndex = 0; mappingIndex < mappingArray.length(); mappingIndex+=2 ){
			String exception = mappingArray.getString(mappingIndex);
			String message = mappingArray.getString(mappingIndex + 1);
			try {
				Class<Exception> clazz = Exception.class;
				Class<?> loadClass = Class.forName(exception);
				// Classes that are not Exception subtypes are dropped, which is also what makes
				// the unchecked cast below hold.
				if (clazz.isAssignableFrom(loadClass)) {
					@SuppressWarnings("unchecked")
					Class<Exception> exceptionClazz = (Class<Exception>) loadClass;
					addExceptionMessageMapping(exceptionClazz, message);
				}
			} catch (ClassNotFoundException e) {
			}
		}
		// Must run after the loop, since the TypedArray may not be used once recycled.
		mappingArray.recycle();
		setDefaultExceptionMessage(context.getString(defaultMessageId));
	}
	
	public static void addExceptionMessageMapping(Class<? extends Exception> exceptionClass, String errorMessage){
		exceptionResourceMap.put(exceptionClass, errorMessage);
	}
	
	public static void setDefaultExceptionMessage(String errorMessage){
		defaultMessage = errorMessage;
		exceptionResourceMap.put(Exception.class, errorMessage);
	}

	public static String getErrorMessageWithException(Exception exception){
		// Returned for a null exception or when nothing matches; it stays null until a default
		// message is set.
		String result = defaultMessage;
		if(exception!=null){
			// Entries come in comparator order, so a FileNotFoundException with IOException and
			// Exception both mapped meets IOException first.
			for (Map.Entry<Class<? extends Exception>, String> entry : exceptionResourceMap.entrySet()) {
			    if(entry.getKey().isAssignableFrom(exception.getClass())){
			    	result = entry.getValue();
			    	break;
			    }
			}
		}
		return result;		
	}
	
	private static class ClassHierarchyComparator implements Comparator<Class<? extends Exception>>{
		@Override
		public int compare(Class<? extends Exception> thisObj, Class<? extends Exception> that) {
			int returnValue = 0;
			if (thisObj.equals(that)){
				returnValue = 0;
			} else if (thisObj.isAssignableFrom(that)){
				returnValue = 1;
			} else if (that.isAssignableFrom(thisObj)){
				returnValue = -1;
			} else {
				// Example: IOException has depth 3 and IllegalStateException has depth 4, so
				// compare(IOException, IllegalStateException) is 4 - 3 = 1 and
				// IllegalStateException sorts first.
				returnValue = depth(that) - depth(thisObj);
				if (returnValue == 0) {
					returnValue = thisObj.getName().compareTo(that.getName());
				}
			}
			return returnValue;
		}

		private static int depth(Class<?> clazz) {
			int depth = 0;
			for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
				depth++;
			}
			return depth;
		}
	}
}
