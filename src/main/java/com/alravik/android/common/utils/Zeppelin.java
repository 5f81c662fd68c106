/*
 * Keeps one process-wide map from tags to string maps and carries it across Android intents.
 * putData and getData act on the singleton's map. persist refills that map from the incoming
 * intent's "datamap" extra only when the map is empty, then writes the map into the outgoing
 * intent under the same key.
 */
package com.alravik.android.common.utils;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Zeppelin
{
	private Map<String, Map<String, String>> dataMap = new HashMap<String, Map<String, String>>();

	public static final String DATAMAP = "datamap";

	public static void putData( String tag, Map<String, String> value )
	{
		Map<String, Map<String, String>> dataMap = getDataMap();
		dataMap.put( tag, value );
	}

	public static Map<String, String> getData( String tag )
	{
		Map<String, Map<String, String>> dataMap = getDataMap();
		return dataMap.get( tag );
	}

	public static Intent persist( Intent originalIntent, Intent intentToPersistTo )
	{
		Map<String, Map<String, String>> dataMap = getDataMap();
		// A non-empty in-memory map wins; the extras are used only to rebuild an empty one.
		if ( dataMap.isEmpty() )
		{
			dataMap.putAll( getDataMapFromExtras( originalIntent ) );
		}

		return addDataMapToExtras( intentToPersistTo, dataMap );
	}

	private static Map<String, Map<String, String>> getDataMap()
	{
		return SingletonHolder.instance.dataMap;
	}

	private static Map<String, Map<String, String>> getDataMapFromExtras( Intent intent )
	{
		Bundle bundle = intent.getExtras();
		if ( bundle == null )
		{
			// A missing extras bundle is treated like one without the key.
			bundle = new Bundle();
		}
		// Unchecked cast; a missing extra yields null, which is replaced below by an empty map.
		Map<String, Map<String, String>> dataMap = (Map<String, Map<String, String>>) bundle.getSerializable( DATAMAP );

		if ( dataMap == null )
		{
			dataMap = new HashMap<String, Map<String, String>>();
		}

		return dataMap;
	}

	private static Intent addDataMapToExtras( Intent intent, Map<String, Map<String, String>> dataMap )
	{
		if ( dataMap != null )
		{
			Bundle bundle = new Bundle();
			// The singleton's own HashMap, which is Serializable, is the object handed to the
			// bundle.
			bundle.putSerializable( DATAMAP, (Serializable) dataMap );
			intent.putExtras( bundle );
		}

		return intent;
	}

	/**
	 * Holder idiom: the instance is created when getDataMap first touches this class.
	 */
	private static class SingletonHolder
	{
		private static final Zeppelin instance = new Zeppelin();
	}
}
