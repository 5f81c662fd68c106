package com.alravik.android.news.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtility {

	private static final String LOG_TAG = MemoryUtility.class.getSimpleName();

	private static final long BYTES_IN_MEGABYTE = 1024L * 1024; // total number of bytes in a megabyte

	/**
	 * Gets the Android system's indicated per-dalvik-vm memory cap for this app in megabytes.
	 */
	public static int getMemClass( Context context_in ) {
		return ( (ActivityManager) context_in.getSystemService( Context.ACTIVITY_SERVICE ) )
				.getMemoryClass();
	}

	public static long getMemClassInBytes( Context context_in ) {
		// The int is promoted to long before multiplying, so memory class 64 gives 67,108,864
		// bytes without overflow.
		return getMemClass( context_in ) * BYTES_IN_MEGABYTE;
	}

	/**
	 * Retrieves the actual memory cap from the VM runtime. This is used in addition to getMemClass, because the
	 * memory given to the app may not match what's indicated by the ActivityManager's memory class.
	 *
	 * @return the maximum memory the runtime will attempt to use, in bytes
	 */
	public static long getActualMaxMem() {
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * Computes, in bytes, a best approximate memory allotment cap for this device/app: the smaller of the memory
	 * class and the runtime's actual maximum.
	 */
	public static long getReasonableMem( Context context_in ) {
		long memClass = getMemClassInBytes( context_in );
		long actualMax = getActualMaxMem();
		long result = memClass < actualMax ? memClass : actualMax;
		return result;

	}

	/**
	 * Returns numA/denominatorB of the reasonable memory. It divides first, so the division
	 * truncates: 64 MB with 1/8 gives 8,388,608 bytes. A denominatorB of 0 throws
	 * ArithmeticException.
	 */
	public static long getSizeOfPortionOfMem( Context context_in, int numA, int denominatorB ) {
		long memClass = MemoryUtility.getReasonableMem( context_in );
		long mem = Math.round( memClass / denominatorB * numA );
		return mem; // the requested portion of the reasonable memory, in bytes
	}
}
