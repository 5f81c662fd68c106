/*
 * Feeds a view pager with one FragmentSnapshot page per snapshot of the given section. The
 * snapshot list is taken from Snapshots once, in the constructor, and getCount and getItem both
 * read that stored list, so page positions are its indices.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.snapshots.entities.Snapshot;
import com.alravik.android.content.news.snapshots.entities.Snapshots;
import com.alravik.android.news.ui.fragment.FragmentSnapshot;

import java.util.List;

/**
 * One page per snapshot of a section, each a {@link FragmentSnapshot} in page mode.
 */
public class PagerAdapterSnapshots extends FragmentStatePagerAdapter {

    private final List<? extends Snapshot> snapshots;
    private final NavModule section;

    public PagerAdapterSnapshots(FragmentManager fm, Context context, Snapshots snapshots, NavModule section) {
        super(fm);
        // getSnapshots needs a context, so the list is resolved here and kept in a final field for
        // the adapter's life.
        this.snapshots = snapshots.getSnapshots(context);
        this.section = section;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this only when it has no saved fragment for the
        // position; positions run from 0 to getCount() - 1.
        return FragmentSnapshot.newInstance(section, snapshots.get(position), null, false);
    }

    @Override
    public int getCount() {
        return snapshots.size();
    }
}
