/*
 * Gives one section's snapshots, produced on request with a caller-supplied Android Context.
 */
package com.alravik.android.content.news.snapshots.entities;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * The snapshots of one section.
 */
public interface Snapshots extends Serializable {

	List<? extends Snapshot> getSnapshots(Context context);
}
